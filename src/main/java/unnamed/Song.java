/*
 * Represents one playable track, built either by reading tags from a file path or by restoring a
 * record that toBytes produced. The path constructor picks a branch by file extension. Encoded
 * .koz/.kzi files get ID3 plus KozHeader data and a hash-derived url, plain audio gets ID3 or MP4
 * tags, and anything else gets empty metadata. Both constructors then derive nameHash, shortName
 * and displayName from fileName, artist and title by the same rules. Static helpers classify and
 * rename paths by suffix, and fromPlaybackUrl resolves a playback URL into Songs through
 * SongCache.
 */
package unnamed;

import com.jalretia.mobile.GDebug;
import com.jalretia.mobile.Skin;
import com.jalretia.mobile.media.Id3Header;
import com.jalretia.mobile.media.KozHeader;
import com.jalretia.mobile.media.Mpeg4Reader;
import com.jalretia.mobile.media.WindowsMediaReader;
import com.jalretia.mobile.util.GUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class Song {
    /**
     * Suffixes accepted by isAudioFile, compared ignoring case; .koz and .kzi are tested by their
     * own helpers, not here.
     */
    private static final String[] audioExtensions = { ".mp3", ".mp4", ".m4a", ".aac" };
    /**
     * Stays -1 for songs built from a path; only the byte-array constructor sets it, and toBytes
     * does not write it.
     */
    public int index = -1;
    public final String hash;
    public final String artist;
    public final String title;
    public final String album;
    public final String[] genres;
    public final String path;
    /**
     * Holds the text after the first dash of the decoded tag, or null when tag is empty.
     */
    public String extra;
    /**
     * Encoded string persisted by toBytes; the byte-array constructor decodes it into isPlayed and
     * extra.
     */
    public String tag;
    public final String url;
    public int playCount;
    public boolean isPlayed;
    public final boolean isKoz;
    public final boolean isKzi;
    public final String fileName;
    public final int nameHash;        // case-insensitive hash of fileName
    public final String shortName;
    public final String displayName;

    public Song(String path) {
        this.path = path;
        // For encoded files the ID3 header is read first and the KozHeader straight after it from
        // the same stream, so the order of these two reads matters.
        if (isKozFile(path) || isKziFile(path)) {
            boolean kozFlag = false;
            boolean kziFlag = false;
            String hashValue = "";
            String urlValue = null;
            String artistValue = "";
            String titleValue = "";
            String albumValue = "";
            String[] genreList = new String[0];
            FileConnection conn = null;
            InputStream is = null;
            // A failure at any step keeps the defaults for that step and every later one; the
            // flags are set only after the hash and url, so a header that cannot be read leaves
            // both false.
            try {
                conn = FileUtil.openConnection(this.path, Connector.READ_WRITE);
                is = conn.openInputStream();
                final Id3Header id3Head = new Id3Header(is, true);
                final KozHeader kozHead = new KozHeader(is);
                hashValue = Encoder.computeHash(id3Head, kozHead);
                urlValue = Encoder.hashToUrl(hashValue);
                kozFlag = isKozFile(path);
                kziFlag = isKziFile(path);
                artistValue = id3Head.getArtist("");
                titleValue = id3Head.getTitle("");
                albumValue = id3Head.getAlbum("");
                genreList = id3Head.getGenres(new String[0]);
            } catch (Exception ex) {
            } finally {
                // Closing is attempted even when opening failed, and the resulting exceptions are
                // swallowed so a failed open does not escape from here.
                try { is.close(); } catch (Exception ex2) { }
                try { conn.close(); } catch (Exception ex3) { }
            }
            isKoz = kozFlag;
            isKzi = kziFlag;
            hash = hashValue;
            url = urlValue;
            artist = artistValue;
            title = titleValue;
            album = albumValue;
            genres = genreList;
        } else if (isAudioFile(path)) {
            boolean bool = false;
            String urlValue = null;
            String c = "";
            String d = "";
            String e = "";
            String[] g = new String[0];
            FileConnection conn = null;
            InputStream is = null;

            // Get metadata using ID3
            Id3Header tag = null;
            try {
                conn = FileUtil.openConnection(this.path, Connector.READ_WRITE);
                is = conn.openInputStream();
                bool = true;
                // A null tag after this block means opening the file or the ID3 parse threw, which
                // sends control to the container-specific fallbacks below.
                tag = new Id3Header(is, false);
            } catch (Exception ex) {
            } finally {
                try { is.close(); } catch (Exception ex) { }
                try { conn.close(); } catch (Exception ex) { }
            }

            if (tag != null) {
                c = tag.getArtist("");
                d = tag.getTitle("");
                e = tag.getAlbum("");
                g = tag.getGenres(new String[0]);
            } else if (GUtil.endsWithIgnoreCase(this.path, ".wma")) {
                conn = null;
                is = null;            
                try {
                    conn = FileUtil.openConnection(this.path, Connector.READ_WRITE);
                    is = conn.openInputStream();            
                    WindowsMediaReader mp4 = new WindowsMediaReader(is);
                    d = mp4.m_title != null ? mp4.m_title : d;
                    c = mp4.m_artist != null ? mp4.m_artist : c;
                    e = mp4.m_album != null ? mp4.m_album : e;
                    g = mp4.m_genres != null ? mp4.m_genres : g;
                } catch (Exception ex) {
                } finally {
                    try { is.close(); } catch (Exception ex) { }
                    try { conn.close(); } catch (Exception ex) { }
                }
            } else if (!GUtil.endsWithIgnoreCase(this.path, ".mp3")) {
                conn = null;
                is = null;            
                try {
                    conn = FileUtil.openConnection(this.path, Connector.READ_WRITE);
                    is = conn.openInputStream();            
                    Mpeg4Reader mp4 = new Mpeg4Reader(is);
                    d = mp4.m_title != null ? mp4.m_title : d;
                    c = mp4.m_artist != null ? mp4.m_artist : c;
                    e = mp4.m_album != null ? mp4.m_album : e;
                    g = mp4.m_genres != null ? mp4.m_genres : g;
                } catch (Exception ex) {
                } finally {
                    try { is.close(); } catch (Exception ex) { }
                    try { conn.close(); } catch (Exception ex) { }
                }
            }

            isKoz = bool;
            isKzi = false;
            hash = "";
            url = urlValue;
            artist = c;
            title = d;
            album = e;
            genres = g;
        } else {
            isKoz = false;
            isKzi = false;
            hash = "";
            url = null;
            artist = "";
            title = "";
            album = "";
            genres = new String[0];
        }
        playCount = 0;
        // The block-local tag declared above is out of scope here, so this assigns the field.
        tag = "";
        fileName = FileUtil.getFileNameNormalized(this.path);
        nameHash = hash(fileName, 0);
        // Falls back to the file name only when artist and title are both empty; title "Intro"
        // with an empty artist still gives "Intro-".
        shortName = artist.length() > 0 || title.length() > 0 ? title + '-' + artist : fileName;
        displayName = artist.length() > 0 || title.length() > 0 ? title + " - " + artist : fileName;
        isPlayed = false;
        extra = null;
    }

    /**
     * Reads fields in exactly the order toBytes writes them; a truncated array makes the
     * DataInputStream throw EOFException.
     */
    public Song(int index, byte[] bytes) throws IOException {
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bytes));
        this.index = index;
        playCount = dis.readInt();
        tag = dis.readUTF();
        hash = dis.readUTF();
        artist = dis.readUTF();
        title = dis.readUTF();
        album = dis.readUTF();
        genres = new String[dis.readInt()];
        for (int i = 0; i < genres.length; i ++) {
            genres[i] = dis.readUTF();
        }
        path = dis.readUTF();
        fileName = FileUtil.getFileName(path);
        nameHash = hash(fileName, 0);
        shortName = artist.length() > 0 || title.length() > 0 ? title + '-' + artist : fileName;
        displayName = artist.length() > 0 || title.length() > 0 ? title + " - " + artist : fileName;
        // The file kind is not stored, so it is rebuilt: a non-empty hash plus a .kzi name means
        // kzi, and every other record, even one with no hash, is marked koz.
        isKzi = hash.length() > 0 && isKziFile(fileName);
        isKoz = !isKzi;
        url = hash.length() > 0 ? Encoder.hashToUrl(hash) : null;
        // The decoded tag must look like "<count>-<extra>": "3-abc" gives isPlayed true and extra
        // "abc", while "0-" gives false and "". Without a dash, substring(0, -1) throws, and a
        // non-numeric count throws NumberFormatException.
        if (tag.length() > 0) {
            String decoded = Encoder.decode(tag);
            int dash = decoded.indexOf("-");
            isPlayed = Integer.parseInt(decoded.substring(0, dash)) > 0;
            extra = decoded.substring(dash + 1);
        } else {
            isPlayed = false;
            extra = null;
        }
    }

    /**
     * Hashes characters from the last index down to start and lower-cases only ASCII A-Z, so case
     * is ignored for plain letters. Int overflow wraps silently. For "Ab" from 0, 'b' gives 98,
     * then 16807*98+97 = 1647183. An empty string or a start past the end returns 0.
     */
    public static int hash(String str, int start) {
        int r = 0;
        for (int i = str.length() - 1; i >= start; i --) {
            char c = str.charAt(i);
            if ('A' <= c && c <= 'Z') {
                c += 'a' - 'A';
            }
            r = 16807 * r + c;
        }
        return r;
    }

    public static boolean isKziFile(String path) {
        return path != null && GUtil.endsWithIgnoreCase(path, ".kzi");
    }

    public static boolean isKozFile(String path) {
        return path != null && GUtil.endsWithIgnoreCase(path, ".koz");
    }

    public static boolean isRtsp(String path) {
        return path != null && path.startsWith("rtsp://");
    }

    public static String toKziName(String fileName) {
        return fileName + ".kzi";
    }

    public static String toKozName(String fileName) {
        return fileName + ".koz";
    }

    /**
     * Assumes a four-character suffix such as ".koz", so "song.koz" becomes "song.kzi"; a name
     * shorter than four characters throws.
     */
    public static String kozToKzi(String fileName) {
        return fileName.substring(0, fileName.length() - 4) + ".kzi";
    }

    public static String kziToKoz(String fileName) {
        return fileName.substring(0, fileName.length() - 4) + ".koz";
    }

    public static boolean isAudioFile(String name) {
        for(int i = 0; i < audioExtensions.length; i++) {
            if (GUtil.endsWithIgnoreCase(name, audioExtensions[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts .koz and the audio suffixes but not .kzi.
     */
    public static boolean isPlayable(String fileName) {
        return isKozFile(fileName) || isAudioFile(fileName);
    }

    /**
     * Only URLs starting with "Playback" are parsed, and each parameter is looked up in SongCache.
     * An rtsp parameter is also wrapped in a new path-built Song, so one parameter can add two
     * entries. Returns null when nothing was found, logging only when the prefix does not match.
     */
    public static Song[] fromPlaybackUrl(String url) throws Exception {
        if (url != null && url.startsWith("Playback")) {
            Vector v = new Vector();
            String[] to = UriUtils.getParams(UriUtils.getScheme(url), url, -1);
            for (int i = 0; i < to.length; i ++) {
                Song s = SongCache.getInstance().findSong(to[i]);
                if (s != null) {
                    v.addElement(s);
                }
                if (to[i].startsWith("rtsp://")) {
                    v.addElement(new Song(to[i]));
                }
            }
            if (v.size() > 0) {
                Song[] songs = new Song[v.size()];
                v.copyInto(songs);
                return songs;
            }
        } else {
            GDebug.out.println("Song.getSongsFromPlaybackUrl returning null.  url = " + url);
        }
        return null;
    }

    public final String decorate(String str) {
        // Unplayed koz songs are returned unchanged. Played koz songs get the selected markers,
        // kzi songs the playing and empty markers, and everything else the warning markers.
        if (!isKoz || isPlayed) {
            if (isKoz) {
                return Skin.selectedMarkerStart() + str + Skin.selectedMarkerEnd();
            } else if (isKzi) {
                return Skin.playingMarker() + str + Skin.emptyMarker();
            } else {
                return Skin.warningMarkerStart() + str + Skin.warningMarkerEnd();
            }
        } else {
            return str;
        }
    }

    /**
     * Hashes that are equal ignoring case match. Otherwise characters 2-3 must agree, and then
     * characters 24-31 decide. regionMatches returns false when either string is too short for a
     * region.
     */
    public final boolean matchesHash(String h) throws IOException {
        if (hash.equalsIgnoreCase(h)) {
            return true;
        } else if (hash.regionMatches(true, 2, h, 2, 2)) {
            return hash.regionMatches(true, 24, h, 24, 8);
        }
        return false;
    }

    /**
     * This layout must stay in step with the byte-array constructor; writeUTF throws
     * UTFDataFormatException for any string whose encoding exceeds 65535 bytes.
     */
    public final byte[] toBytes() throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        dos.writeInt(playCount);
        dos.writeUTF(tag);
        dos.writeUTF(hash);
        dos.writeUTF(artist);
        dos.writeUTF(title);
        dos.writeUTF(album);
        dos.writeInt(genres.length);
        for (int i = 0; i < genres.length; i++) {
            dos.writeUTF(genres[i]);
        }
        dos.writeUTF(path);
        return bos.toByteArray();
    }
}
