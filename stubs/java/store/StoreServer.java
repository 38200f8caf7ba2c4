package store;

import com.jalretia.mobile.media.Id3Header;
import com.jalretia.mobile.util.GHex;
import com.jalretia.mobile.util.Variable;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import unnamed.Catalog;
import unnamed.Encoder;
import unnamed.UriUtils;

/**
 * Stand-in for the store server the app talks to (request_service.cgi, sync_service.cgi, the media
 * and text files, the song identification upload), on localhost. It works on the catalog in
 * catalog.txt beside it: store pages, searches, previews, registration (a plain sign-in stand-in
 * that signs in whoever asks), playlist sync and song identification. Billing is not rebuilt: a
 * purchase is answered "unpaid", and only a test's own call to grant() lets a device have a song,
 * which is then served encrypted for that device; grants live in memory only. The registered
 * devices are kept in a state file.
 *
 * Start: java store.StoreServer <port> <data folder> <state file>
 * A capture sample (the opening seconds of a track): java store.StoreServer --sample <track key> <file>
 */
public final class StoreServer {

    private static final int BYTES_PER_SECOND = 4000; // the 32 kbit/s the app asks for
    private static final int FRAME = 4096;
    private static final int PREVIEW_SECONDS = 30;
    private static final int SAMPLE_SECONDS = 5;
    private static final String TRACK_KEY_SECRET_1 = "ENCODER_SECRET_1_PLACEHOLDER";
    private static final String TRACK_KEY_SECRET_2 = "ENCODER_SECRET_2_PLACEHOLDER";

    /** A track of the catalog. */
    static final class Track {
        String key, title, artist, album, genre;
        int seconds;
        boolean featured;
    }

    /** A playlist as a device last sent it: item transaction ids, or file names. */
    static final class SyncedPlaylist {
        String name;
        List<String[]> items = new ArrayList<>();
    }

    private final File dataDir;
    private final File stateFile;
    private final Map<String, Track> tracks = new LinkedHashMap<>();
    private final Map<String, String[]> infoPages = new LinkedHashMap<>();
    private final Properties state = new Properties();
    private final Set<String> grants = new HashSet<>();
    private final Map<String, Map<String, SyncedPlaylist>> playlists = new HashMap<>();
    private final Map<String, Set<String>> removedTracks = new HashMap<>();
    private final List<String> log = new ArrayList<>();
    private final HttpServer server;
    private String latestVersion = "0";
    private String updatePath = "";

    public StoreServer(int port, File dataDir, File stateFile) throws IOException {
        this.dataDir = dataDir;
        this.stateFile = stateFile;
        readCatalog();
        if (stateFile != null && stateFile.exists()) {
            try (InputStream in = new FileInputStream(stateFile)) {
                state.load(in);
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
        System.out.println("StoreServer: listening on http://localhost:" + port() + "/");
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /**
     * Lets the device of this CUID have the song. Billing is not rebuilt: only a test calls this.
     */
    public synchronized void grant(String cuid, String key) {
        grants.add(cuid + "." + key);
    }

    /** The newest version of the app; vercheck2 asks an older one to update. */
    public synchronized void setLatestVersion(String version) {
        latestVersion = version;
    }

    /** What the server did, one line a request. */
    public synchronized List<String> log() {
        return new ArrayList<>(log);
    }

    public static void main(String[] args) throws Exception {
        if (args.length > 0 && args[0].equals("--sample")) {
            StoreServer store = new StoreServer(0, new File("stubs/store"), null);
            Files.write(new File(args[2]).toPath(), java.util.Arrays.copyOf(store.audio(store.tracks.get(args[1])), SAMPLE_SECONDS * BYTES_PER_SECOND));
            return;
        }
        new StoreServer(Integer.parseInt(args[0]), new File(args[1]), new File(args[2])).start();
    }

    // data

    private void readCatalog() throws IOException {
        for (String line : Files.readAllLines(new File(dataDir, "catalog.txt").toPath(), java.nio.charset.StandardCharsets.UTF_8)) {
            if (line.startsWith("#") || line.trim().isEmpty()) {
                continue;
            }
            String[] f = line.split("\t");
            if (f[0].equals("track")) {
                Track t = new Track();
                t.key = f[1];
                t.title = f[2];
                t.artist = f[3];
                t.album = f[4];
                t.genre = f[5];
                t.seconds = Integer.parseInt(f[6]);
                t.featured = f.length > 7 && f[7].equals("1");
                tracks.put(t.key, t);
            } else if (f[0].equals("version")) {
                latestVersion = f[1];
                updatePath = f[2];
            } else if (f[0].equals("info")) {
                String[] page = new String[f.length - 2];
                System.arraycopy(f, 2, page, 0, page.length);
                infoPages.put(f[1], page);
            }
        }
    }

    private synchronized void saveState() throws IOException {
        if (stateFile != null) {
            try (OutputStream out = new FileOutputStream(stateFile)) {
                state.store(out, "store stand-in: registered devices");
            }
        }
    }

    private synchronized void log(String line) {
        log.add(line);
        System.out.println("StoreServer: " + line);
    }

    // HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = parseForm(ex.getRequestURI().getRawQuery());
            String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
            if (path.equals("/request_service.cgi")) {
                reply(ex, 200, request(q, base).getBytes("UTF-8"));
            } else if (path.equals("/sync_service.cgi")) {
                if (ex.getRequestMethod().equals("POST")) {
                    q = parseForm(new String(readAll(ex.getRequestBody()), "ISO-8859-1"));
                }
                reply(ex, 200, sync(q).getBytes("UTF-8"));
            } else if (path.equals("/identify")) {
                reply(ex, 200, identify(readAll(ex.getRequestBody())).getBytes("UTF-8"));
            } else if (path.startsWith("/media/")) {
                media(ex, path);
            } else if (path.startsWith("/text/") && path.endsWith(".txt") && path.indexOf("..") < 0) {
                File file = new File(dataDir, path.substring(1));
                if (file.isFile()) {
                    reply(ex, 200, Files.readAllBytes(file.toPath()));
                } else {
                    reply(ex, 404, new byte[0]);
                }
            } else {
                reply(ex, 404, new byte[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, 500, new byte[0]);
        }
    }

    private static void reply(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            ex.getResponseBody().write(body);
        }
        ex.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1;) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parseForm(String raw) throws IOException {
        Map<String, String> form = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return form;
    }

    // request_service.cgi

    private String request(Map<String, String> q, String base) throws Exception {
        String action = q.get("ACTION");
        if ("register2".equals(action)) {
            return register(q);
        }
        String cuid = q.get("CUID");
        String sskp = cuid == null ? null : state.getProperty("sskp." + cuid);
        if (sskp == null) {
            log(action + ": unknown device " + cuid);
            return "<PRE>\nUNREGISTER=\t1\n</PRE>\n";
        }
        String media = q.get("MEDIAID");
        if ("vercheck2".equals(action)) {
            String[] latest = latestVersion.split("\\.");
            int code = (Integer.parseInt(latest[0]) << 16) | (latest.length > 1 ? Integer.parseInt(latest[1]) : 0);
            boolean old = Integer.parseInt(q.get("VERSION")) < code;
            log("vercheck2 " + cuid + (old ? ": update to " + latestVersion : ""));
            return old ? "<PRE>\nUPDATEURL=\t" + base + updatePath + "\n</PRE>\n" : "<PRE>\n</PRE>\n";
        } else if ("search".equals(action)) {
            String name = q.get("CATALOG");
            log("search " + name);
            Catalog page = page(name, base);
            if (page == null) {
                return "<PRE>\nERRNUM=\t404\nERROR=\tNo such page: " + name.replace('\t', ' ').replace('\n', ' ') + "\n</PRE>\n";
            }
            return "<PRE>\nEXPIRES=\t300\n" + page + "</PRE>\n";
        } else if ("purchase".equals(action) && media != null && media.startsWith("P") && tracks.containsKey(media.substring(1))) {
            Track t = tracks.get(media.substring(1));
            log("preview " + t.key);
            return "<PRE>\n" + new Variable("MEDIAURL", base + "media/preview/" + t.key + ".koz")
                   + new Variable("SONGDURATION", "" + t.seconds)
                   + new Variable("FLYOUTSTRING", t.title + " by " + t.artist)
                   + new Variable("FLYOUTSTRINGURL", "2:S" + t.key) + "</PRE>\n";
        } else if ("purchase".equals(action) || "geturl".equals(action)) {
            Track t = "geturl".equals(action) ? trackOfTransaction(sskp, q.get("XID"))
                      : media != null && media.startsWith("S") ? tracks.get(media.substring(1)) : null;
            if (t == null || !grants.contains(cuid + "." + t.key)) {
                log(action + " " + (media != null ? media : q.get("XID")) + ": unpaid");
                return unpaid();
            }
            log(action + " " + t.key + ": granted");
            return "<PRE>\n" + new Variable("MEDIAURL", base + "media/song/" + cuid + "/" + t.key + ".koz")
                   + new Variable("MEDIAID", "S" + t.key)
                   + new Variable("DOWNLOADMARQUEE", t.title + " - " + t.artist) + "</PRE>\n";
        } else if ("purchasedone".equals(action)) {
            Track t = trackOfTransaction(sskp, q.get("XID"));
            log("purchasedone " + media + " " + (t != null ? "delivered " + t.key + " to " + q.get("FILELOC") : "unknown transaction"));
            return "<PRE>\n</PRE>\n";
        } else if ("recommend".equals(action)) {
            String mdn = q.get("MDN") == null ? "" : q.get("MDN").replaceAll("[^0-9]", "");
            if (!tracks.containsKey(String.valueOf(media)) || mdn.length() < 10) {
                return "<PRE>\nERRNUM=\t400\nERROR=\tThe recommendation cannot be delivered\n</PRE>\n";
            }
            log("recommend " + media + " to " + mdn + ": " + q.get("MESSAGE"));
            return "<PRE>\n</PRE>\n";
        }
        return "<PRE>\nERRNUM=\t400\nERROR=\tUnknown action " + action + "\n</PRE>\n";
    }

    private synchronized String register(Map<String, String> q) throws IOException {
        SecureRandom random = new SecureRandom();
        byte[] id = new byte[6];
        byte[] key = new byte[16];
        random.nextBytes(id);
        random.nextBytes(key);
        String cuid = "C" + GHex.encode(id, false);
        String sskp = GHex.encode(key, false);
        state.setProperty("sskp." + cuid, sskp);
        saveState();
        log("register2 MDN " + Encoder.encode(q.get("MDN")) + " NAI " + Encoder.encode(q.get("NAI")) + " ESN " + Encoder.encode(q.get("ESN")) + ": " + cuid);
        return "<PRE>\n" + new Variable("CUID", cuid) + new Variable("SSKP", sskp) + "</PRE>\n";
    }

    private static String unpaid() {
        return "<PRE>\nSSTATUS=\tunpaid\n" + new Catalog("UNPAID", new Variable[] { new Variable("PAGETITLE", "Purchase") }, new String[][] {
            { "5", "\\BPurchase not completed\\b" },
            { "5", "This song has not been paid for. Billing is not available." },
            { "10" },
            { "0", "\\*Back", "back" },
            { "0", "\\*Store Home", "HOME" } }) + "</PRE>\n";
    }

    /**
     * The store page of a link: HOME, the info pages, genre (G), artist (A) and album (L) pages,
     * and the searches Ts<field>s-<count>-<offset>-<words>, field x (both), a (artists) or t (titles):
     * the tracks whose title and artist hold every word.
     */
    private Catalog page(String name, String base) throws IOException {
        List<String[]> rows = new ArrayList<>();
        List<Variable> vars = new ArrayList<>();
        if (name.equals("HOME")) {
            vars.add(new Variable("PAGETITLE", "Store"));
            vars.add(new Variable("NOBACK", "t"));
            vars.add(new Variable("SOFTKEY0", "Search", "0:TS"));
            vars.add(new Variable("SOFTKEY1", "Help", "0:JSFAQ"));
            vars.add(new Variable("TABS", "Store", "Player"));
            vars.add(new Variable("ACTIVETAB", "0"));
            vars.add(new Variable("RIGHT", "0:MM"));
            vars.add(new Variable("TABURLS", "0:HOME", "0:MM"));
            rows.add(new String[] { "5", "\\BFeatured\\b" });
            for (Track t : tracks.values()) {
                if (t.featured) {
                    rows.add(trackRow(t));
                }
            }
            rows.add(new String[] { "10", "4" });
            rows.add(new String[] { "9", "Search", "Tsxs-20-0-${SRCH}", "TEXT_ENTRY_SEARCH=", "SRCH",
                "SOFTKEY5=", "Search Artists", "0:Tsas-20-0-${SRCH}", "SOFTKEY6=", "Search Titles", "0:Tsts-20-0-${SRCH}" });
            rows.add(new String[] { "10", "4" });
            rows.add(new String[] { "5", "\\BGenres\\b" });
            for (String genre : distinct("genre")) {
                rows.add(new String[] { "0", genre, UriUtils.encodeUri("G" + genre) });
            }
            rows.add(new String[] { "10", "4" });
            rows.add(new String[] { "11", "\\*Identify a song", base + "identify" });
            rows.add(new String[] { "13", "\\*Sync my playlists", "sync" });
            rows.add(new String[] { "7", "\\*Terms of use", base + "text/terms.txt" });
            rows.add(new String[] { "0", "\\*License info", "JSLicenseInfo" });
        } else if (infoPages.containsKey(name)) {
            String[] page = infoPages.get(name);
            vars.add(new Variable("PAGETITLE", page[0]));
            for (int i = 1; i < page.length; i++) {
                rows.add(new String[] { "5", page[i] });
            }
            rows.add(new String[] { "10", "4" });
            rows.add(new String[] { "0", "\\*Store Home", "HOME" });
        } else if (name.length() > 1 && "GAL".indexOf(name.charAt(0)) >= 0) {
            String field = name.charAt(0) == 'G' ? "genre" : name.charAt(0) == 'A' ? "artist" : "album";
            String value = name.substring(1);
            vars.add(new Variable("PAGETITLE", value));
            for (Track t : tracks.values()) {
                if (value.equals(field(t, field))) {
                    rows.add(trackRow(t));
                }
            }
            if (rows.isEmpty()) {
                return null;
            }
            if (!field.equals("album")) {
                rows.add(new String[] { "10", "4" });
                for (Track t : tracks.values()) {
                    if (value.equals(field(t, field))) {
                        String link = field.equals("genre") ? "A" + t.artist : "L" + t.album;
                        String[] row = { "0", "\\*" + link.substring(1), UriUtils.encodeUri(link) };
                        if (!containsRow(rows, row)) {
                            rows.add(row);
                        }
                    }
                }
            }
        } else if (name.matches("Ts[xat]s-\\d+-\\d+-.*")) {
            String[] parts = name.split("-", 4);
            char field = name.charAt(2);
            int count = Integer.parseInt(parts[1]);
            int offset = Integer.parseInt(parts[2]);
            String[] words = parts[3].toLowerCase().trim().split(" +");
            List<Track> found = new ArrayList<>();
            for (Track t : tracks.values()) {
                String text = (field != 'a' ? t.title + " " : "") + (field != 't' ? t.artist : "");
                boolean all = words[0].length() > 0;
                for (String word : words) {
                    all &= text.toLowerCase().contains(word);
                }
                if (all) {
                    found.add(t);
                }
            }
            vars.add(new Variable("PAGETITLE", "Search: " + parts[3]));
            rows.add(new String[] { "5", "\\B" + found.size() + " results\\b" });
            for (int i = offset; i < found.size() && i < offset + count; i++) {
                rows.add(trackRow(found.get(i)));
            }
            if (offset + count < found.size()) {
                rows.add(new String[] { "10", "4" });
                rows.add(new String[] { "0", "\\*More results",
                    UriUtils.encodeUri("Ts" + field + "s-" + count + "-" + (offset + count) + "-" + parts[3]) });
            }
        } else {
            return null;
        }
        return new Catalog(name, vars.toArray(new Variable[0]), rows.toArray(new String[0][]));
    }

    private String[] trackRow(Track t) throws IOException {
        return new String[] { "0", t.title + " - " + t.artist, "S" + t.key,
            "SOFTKEY2=", "Tell a Friend", "8:" + t.key + ";" + UriUtils.encodeUri(t.title) };
    }

    private static boolean containsRow(List<String[]> rows, String[] row) {
        for (String[] r : rows) {
            if (java.util.Arrays.equals(r, row)) {
                return true;
            }
        }
        return false;
    }

    private Set<String> distinct(String field) {
        Set<String> values = new LinkedHashSet<>();
        for (Track t : tracks.values()) {
            values.add(field(t, field));
        }
        return values;
    }

    private static String field(Track t, String field) {
        return field.equals("genre") ? t.genre : field.equals("artist") ? t.artist : t.album;
    }

    // media

    private void media(HttpExchange ex, String path) throws Exception {
        byte[] file;
        String[] p = path.substring(1, path.length() - ".koz".length()).split("/");
        if (p.length == 3 && p[1].equals("preview") && tracks.containsKey(p[2])) {
            file = koz(tracks.get(p[2]), null, null);
        } else if (p.length == 4 && p[1].equals("song") && tracks.containsKey(p[3])
                   && grants.contains(p[2] + "." + p[3])) {
            String sskp = state.getProperty("sskp." + p[2]);
            file = koz(tracks.get(p[3]), sskp, trackKey(sskp, p[3]));
        } else {
            reply(ex, 404, new byte[0]);
            return;
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
            int from = Integer.parseInt(range.substring(6, range.length() - 1));
            if (from >= file.length) {
                reply(ex, 416, new byte[0]);
                return;
            }
            log("media " + path + " from " + from);
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (file.length - 1) + "/" + file.length);
            byte[] rest = new byte[file.length - from];
            System.arraycopy(file, from, rest, 0, rest.length);
            reply(ex, 206, rest);
        } else {
            log("media " + path);
            reply(ex, 200, file);
        }
    }

    /**
     * A .koz file: the ID3 tag, the koz header and the audio. A preview is the first 30 seconds,
     * in the clear; a song is all of it, encrypted for the device's SSKP (the key the app stores,
     * Encoder.encode of it) and the track key in its KTID frame. Every frame is ciphered on its
     * own, a last piece shorter than a frame is left as it is.
     */
    private byte[] koz(Track t, String sskp, String tskp) throws IOException {
        Id3Header id3 = new Id3Header();
        id3.addFrame("TIT2", t.title);
        id3.addFrame("TPE1", t.artist);
        id3.addFrame("TALB", t.album);
        id3.addFrame("TCON", t.genre);
        id3.addFrame("TLEN", "" + t.seconds * 1000);
        id3.addFrame("KMID", t.key);
        byte[] plain = audio(t);
        if (tskp == null) {
            plain = java.util.Arrays.copyOf(plain, Math.min(plain.length, PREVIEW_SECONDS * BYTES_PER_SECOND));
        } else {
            byte[] ktid = new Encoder(true, 2, TRACK_KEY_SECRET_1, TRACK_KEY_SECRET_2, null).encodeBytes(tskp.getBytes("UTF-8"));
            id3.addFrame("KTID", GHex.encode(ktid, false));
        }
        byte[] stored = plain.clone();
        if (tskp != null) {
            Encoder cipher = new Encoder(true, 2, Encoder.encode(sskp), tskp, null);
            for (int off = 0; off + FRAME <= stored.length; off += FRAME) {
                cipher.decrypt(plain, off, stored, off, FRAME);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        id3.write(out);
        // the 19 byte koz header: "koz", version 101 (AAC in MP4) .0, frame length, one channel,
        // encryption type, checksum of the first frame in the clear and as stored
        DataOutputStream header = new DataOutputStream(out);
        header.writeBytes("koz");
        header.writeByte(101);
        header.writeByte(0);
        header.writeInt(FRAME);
        header.writeByte(1);
        header.writeByte(tskp == null ? 0 : 2);
        header.writeInt(checksum(plain));
        header.writeInt(tskp == null ? 0 : checksum(stored));
        out.write(stored);
        return out.toByteArray();
    }

    private static int checksum(byte[] b) {
        int sum = 0;
        for (int i = 0; i < FRAME && i < b.length; i++) {
            sum += b[i] & 0xFF;
        }
        return sum;
    }

    /** The audio of a track: its length at 32 kbit/s, the same bytes every time. */
    byte[] audio(Track t) {
        byte[] audio = new byte[t.seconds * BYTES_PER_SECOND];
        long seed = t.key.hashCode();
        for (int i = 0; i < audio.length; i++) {
            seed = seed * 6364136223846793005L + 1442695040888963407L;
            audio[i] = (byte) (seed >>> 56);
        }
        return audio;
    }

    /** The track key of a song for a device, the same every time. */
    private static String trackKey(String sskp, String key) throws IOException {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest((sskp + ":" + key).getBytes("UTF-8"));
            return GHex.encode(java.util.Arrays.copyOf(digest, 16), false);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    /** The granted or catalog track whose transaction id (Encoder.encode of its track key) this is. */
    private Track trackOfTransaction(String sskp, String xid) throws IOException {
        for (Track t : tracks.values()) {
            if (Encoder.encode(trackKey(sskp, t.key)).equals(xid)) {
                return t;
            }
        }
        return null;
    }

    // song identification

    private String identify(byte[] recording) {
        if (recording.length >= 1000) {
            for (Track t : tracks.values()) {
                byte[] audio = audio(t);
                if (recording.length <= audio.length && java.util.Arrays.equals(recording, java.util.Arrays.copyOf(audio, recording.length))) {
                    log("identify: " + t.key);
                    return "<MATCH><ARTIST>" + t.artist + "</ARTIST><TRACK_TITLE>" + t.title + "</TRACK_TITLE><ALBUM>" + t.album + "</ALBUM></MATCH>";
                }
            }
        }
        log("identify: no match in " + recording.length + " bytes");
        return "<NOMATCH/>";
    }

    // sync_service.cgi

    /**
     * Keeps each device's library and playlists, and answers with the changes only: the granted
     * songs that are not on the phone (the phone makes a stub for each, to download), and the
     * playlists the store holds that the phone has lost.
     */
    private synchronized String sync(Map<String, String> q) throws Exception {
        String cuid = q.get("CUID");
        String sskp = cuid == null ? null : state.getProperty("sskp." + cuid);
        if (sskp == null) {
            return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><code>401</code><msg>unknown device</msg></Error>";
        }
        if ("SyncComplete".equals(q.get("ACTION"))) {
            log("SyncComplete " + cuid);
            return "<SyncComplete/>";
        }
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new ByteArrayInputStream(q.get("XML").getBytes("UTF-8"))).getDocumentElement();
        Map<String, SyncedPlaylist> known = playlists.computeIfAbsent(cuid, k -> new LinkedHashMap<>());
        Set<String> removed = removedTracks.computeIfAbsent(cuid, k -> new LinkedHashSet<>());
        Set<String> onPhone = new LinkedHashSet<>();
        Set<String> sent = new LinkedHashSet<>();
        String reservedGuid = null;
        NodeList lists = root.getElementsByTagName("playlist");
        for (int i = 0; i < lists.getLength(); i++) {
            Element list = (Element) lists.item(i);
            String guid = text(list, "guid");
            String name = text(list, "name");
            NodeList items = list.getElementsByTagName("item");
            if ("RESERVEDPHONELIST".equals(name)) {
                reservedGuid = guid;
                for (int k = 0; k < items.getLength(); k++) {
                    String tid = text((Element) items.item(k), "transactionid");
                    if (tid != null) {
                        ("1".equals(text((Element) items.item(k), "deleteflag")) ? removed : onPhone).add(tid);
                    }
                }
            } else if ("1".equals(text(list, "deleteflag"))) {
                known.remove(guid);
            } else {
                SyncedPlaylist p = new SyncedPlaylist();
                p.name = name;
                for (int k = 0; k < items.getLength(); k++) {
                    Element item = (Element) items.item(k);
                    p.items.add(new String[] { text(item, "transactionid"), text(item, "trackfilename") });
                }
                known.put(guid, p);
                sent.add(guid);
            }
        }
        removed.removeAll(onPhone);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><PlaylistMods><version>1.0</version>");
        xml.append("<playlist><guid>").append(escape(reservedGuid)).append("</guid><name>RESERVEDPHONELIST</name>")
           .append("<changeflag>1</changeflag><deleteflag>0</deleteflag>");
        int added = 0;
        for (Track t : tracks.values()) {
            String tid = Encoder.encode(trackKey(sskp, t.key));
            if (grants.contains(cuid + "." + t.key) && !onPhone.contains(tid) && !removed.contains(tid)) {
                xml.append("<item><transactionid>").append(escape(tid)).append("</transactionid><trackname>").append(escape(t.title))
                   .append("</trackname><artistname>").append(escape(t.artist)).append("</artistname><albumname>").append(escape(t.album))
                   .append("</albumname><duration>").append(t.seconds * 1000).append("</duration><changeflag>1</changeflag><deleteflag>0</deleteflag></item>");
                added++;
            }
        }
        xml.append("</playlist>");
        int restored = 0;
        for (Map.Entry<String, SyncedPlaylist> e : known.entrySet()) {
            if (!sent.contains(e.getKey())) {
                xml.append("<playlist><guid>").append(escape(e.getKey())).append("</guid><name>").append(escape(e.getValue().name))
                   .append("</name><changeflag>1</changeflag><deleteflag>0</deleteflag>");
                for (String[] item : e.getValue().items) {
                    xml.append("<item>");
                    if (item[0] != null) {
                        xml.append("<transactionid>").append(escape(item[0])).append("</transactionid>");
                    }
                    if (item[1] != null) {
                        xml.append("<trackfilename>").append(escape(item[1])).append("</trackfilename>");
                    }
                    xml.append("</item>");
                }
                xml.append("</playlist>");
                restored++;
            }
        }
        log("SyncRequest " + cuid + ": " + onPhone.size() + " songs, " + sent.size() + " playlists; sent " + added + " songs, " + restored + " playlists");
        return xml.append("</PlaylistMods>").toString();
    }

    private static String text(Element parent, String name) {
        NodeList nodes = parent.getElementsByTagName(name);
        String value = nodes.getLength() > 0 ? nodes.item(0).getTextContent() : null;
        return value == null || value.isEmpty() ? null : value;
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }
}
