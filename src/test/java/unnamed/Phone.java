package unnamed;

import com.jalretia.mobile.SubMIDletGroove;
import com.jalretia.mobile.media.Id3Header;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

import store.StoreServer;

/**
 * The phone the tests drive: JukeBox started once in MicroEmulator (headless, in this JVM) from
 * its JAD, against the store stand-in on a free port, with a temporary file-system root holding a
 * "phone" folder, removed at the end. The carrier extension is on (sprint.extensions.version 2.1)
 * and takes its events from standard input, as under ./start: lines written to events.
 */
final class Phone {

    static StoreServer store;
    static File music;
    static PipedOutputStream events;
    private static Common emulator;

    static synchronized void start() throws Exception {
        // Only the first call starts anything. Every later call reuses the same store, emulator
        // and folder.
        if (store != null) {
            return;
        }
        File home = Files.createTempDirectory("jukebox-phone").toFile();
        // Deletes the temporary root at JVM exit, deepest paths first so each folder is empty by
        // the time it is removed.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                Files.walk(home.toPath()).sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }));
        music = new File(home, ".microemulator/filesystem/phone/Music");
        music.mkdirs();
        // Must be set before the emulator starts, so its file system lands in the temporary
        // folder.
        System.setProperty("user.home", home.getPath());
        System.setProperty("sprint.extensions.version", "2.1");
        System.setProperty("sprint.user.mdn", "5555550100");
        System.setProperty("sprint.user.nai", "tester");
        System.setProperty("sprint.device.esn", "0123456789");
        // Events are read from standard input, which the next two lines replace with a pipe that
        // events feeds.
        System.setProperty("sprint.events", "stdin");
        events = new PipedOutputStream();
        System.setIn(new PipedInputStream(events));
        // A free port, read back by base(). The store keeps its state in the temporary folder.
        store = new StoreServer(0, new File("stubs/store"), new File(home, "store-state.properties"));
        store.start();
        // Rewrites the store address in the JAD to this run's port.
        String jad = new String(Files.readAllBytes(new File("src/main/jad/JukeBox.jad").toPath()), StandardCharsets.UTF_8)
            .replaceAll("Store-Server-URL: .*", "Store-Server-URL: " + base());
        File jadFile = new File(home, "JukeBox.jad");
        Files.write(jadFile.toPath(), jad.getBytes(StandardCharsets.UTF_8));
        // The headless launcher keeps its emulator private. It is taken by reflection so the
        // MIDlet runs in this JVM.
        Field field = Headless.class.getDeclaredField("emulator");
        field.setAccessible(true);
        emulator = (Common) field.get(new Headless());
        // RMS in memory, so nothing persists between runs. The system class loader makes the tests
        // and the MIDlet share classes and statics such as m_instanceStatic.
        String[] args = { "--rms", "memory", "--usesystemclassloader", "--propertiesjad", jadFile.getPath(), "unnamed.JukeBox" };
        emulator.initParams(new Vector(Arrays.asList(args)),
                            new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                            J2SEDevice.class);
        emulator.initMIDlet(true);
        // The Featured row on the home page marks the start as finished.
        waitFor(() -> rowText().contains("Featured"));
    }

    /**
     * Starts the MIDlet ended by exit again, as the phone's menu does, and waits for its home page.
     * MicroEmulator stops the threads of an ended MIDlet only after a grace period, so the new start
     * waits for that; and it may give the new MIDlet a second display after the first screen is
     * shown there, in which case the home page is asked for again.
     */
    static void restarted(SubMIDletGroove ended) throws Exception {
        Thread.sleep(org.microemu.app.util.MIDletThread.graceTerminationPeriod + 1000);
        // On its own thread, as the phone's menu would run it. join waits for the launch call to
        // return.
        Thread menu = new Thread(() -> emulator.initMIDlet(true));
        menu.start();
        menu.join();
        // A new instance shows the MIDlet has started again.
        waitFor(() -> SubMIDletGroove.m_instanceStatic != ended);
        // Leaves time for a second display to appear, if one does, before the home page is
        // checked.
        Thread.sleep(2000);
        if (!rowText().contains("Featured")) {
            go("0:HOME");
        }
        waitFor(() -> rowText().contains("Featured"));
    }

    static String base() {
        return "http://localhost:" + store.port() + "/";
    }

    static Displayable current() {
        return SubMIDletGroove.m_instanceStatic.getDisplay().getCurrent();
    }

    /** The current page, once a page is showing. */
    static BaseScreen page() throws Exception {
        waitFor(() -> current() instanceof BaseScreen);
        return (BaseScreen) current();
    }

    /** The texts of the current page's rows, one a line. */
    static String rowText() {
        Displayable d = current();
        // Empty for anything that is not a page, such as the wait screen or a form. Contains
        // checks therefore fail until a page shows.
        if (!(d instanceof BaseScreen)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (BaseScreen.Line line : ((BaseScreen) d).entries) {
            // Column 1 holds a row's text. A row without it gives an empty line, so lines stay one
            // per row.
            sb.append(line.values.length > 1 ? line.values[1] : "").append('\n');
        }
        return sb.toString();
    }

    static void go(String url) {
        UrlManager.getInstance().gotoUrl(null, url);
    }

    /** Waits until the screen has stayed the same, and not the wait screen, for a moment. */
    static void settle() throws Exception {
        // One-element arrays because the lambda can capture only effectively final locals.
        Displayable[] seen = { null };
        long[] since = { 0 };
        waitFor(() -> {
            Displayable now = current();
            if (now != seen[0]) {
                seen[0] = now;
                since[0] = System.currentTimeMillis();
            }
            // The same displayable for over 400 ms, and not the wait screen.
            return !(now instanceof WaitScreen) && System.currentTimeMillis() - since[0] > 400;
        });
    }

    /** Goes to the url and waits until a page with this text shows. */
    static BaseScreen open(String url, String text) throws Exception {
        // Settles first so before is the screen this url leaves, not one still passing.
        settle();
        Displayable before = current();
        go(url);
        // The screen must differ. An old page that already held the text does not count.
        waitFor(() -> current() != before && rowText().contains(text));
        return page();
    }

    static void press(int gameAction) {
        key(gameAction, "keyPressed", "keyReleased");
    }

    /** Sends the key's events ("keyPressed", "keyRepeated", "keyReleased") to the current canvas. */
    static void key(int gameAction, String... events) {
        Canvas canvas = (Canvas) current();
        // Key codes vary by device, so they are looked up from the game action.
        int code = canvas.getKeyCode(gameAction);
        try {
            for (String event : events) {
                // These key methods are protected in Canvas, so they are called by reflection.
                Method method = Canvas.class.getDeclaredMethod(event, int.class);
                method.setAccessible(true);
                method.invoke(canvas, code);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Moves the focus to the row holding the text and presses fire. */
    static void select(String text) throws Exception {
        focus(text);
        press(Canvas.FIRE);
    }

    /** Moves the focus to the row holding the text. */
    static void focus(String text) throws Exception {
        settle();
        BaseScreen page = page();
        int target = -1;
        // The first row holding the text wins.
        for (int i = 0; i < page.entries.length && target < 0; i++) {
            if (page.entries[i].values.length > 1 && page.entries[i].values[1].contains(text)) {
                target = i;
            }
        }
        if (target < 0) {
            throw new AssertionError("no row " + text + " in\n" + rowText());
        }
        // Stops after 100 presses even if the row is not reached, so an unreachable row cannot
        // loop forever.
        for (int tries = 0; page.selectedIndex != target && tries < 100; tries++) {
            press(page.selectedIndex < target ? Canvas.DOWN : Canvas.UP);
        }
    }

    /** Fires the current screen's command with this label. */
    static void command(String label) throws Exception {
        settle();
        Displayable d = current();
        // Displayable keeps its commands and listener out of reach, so both are read by
        // reflection.
        Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
        Method getListener = Displayable.class.getDeclaredMethod("getCommandListener");
        getCommands.setAccessible(true);
        getListener.setAccessible(true);
        // The first command with the label fires on the calling thread, as if it had been chosen.
        for (Object c : (Vector) getCommands.invoke(d)) {
            if (((Command) c).getLabel().equals(label)) {
                ((CommandListener) getListener.invoke(d)).commandAction((Command) c, d);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + d);
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 15 seconds, polled every 50 ms. A timeout reports the screen and its rows.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; showing " + current() + "\n" + rowText());
            }
            Thread.sleep(50);
        }
    }

    static String log() {
        return String.join("\n", store.log());
    }

    /** The CUID the store gave the phone (the phone keeps it encoded). */
    static String cuid() {
        return Encoder.encode(Settings.getValue("CUID"));
    }

    // songs on the phone

    /** An .mp3 file with a tag, its audio `seconds` long for the stand-in player. */
    static File mp3(String name, String title, String artist, String album, String genre, int seconds) throws Exception {
        Id3Header tag = new Id3Header();
        tag.addFrame("TIT2", title);
        tag.addFrame("TPE1", artist);
        tag.addFrame("TALB", album);
        tag.addFrame("TCON", genre);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        tag.write(out);
        // 4000 zero bytes for each second of audio, after the tag: 60 seconds add 240000 bytes.
        out.write(new byte[seconds * 4000]);
        return write(name, out.toByteArray());
    }

    /**
     * A .koz file in MY_MUSIC: two 4096 byte frames, clear or encrypted for the SSKP the phone
     * stores with the track key of its KTID frame.
     */
    static File koz(String name, String title, String artist, String tskp, String storedSskp) throws Exception {
        Id3Header tag = new Id3Header();
        tag.addFrame("TIT2", title);
        tag.addFrame("TPE1", artist);
        tag.addFrame("TALB", "Test Album");
        // 8192 bytes, exactly two 4096-byte frames, in a pattern that repeats every 256 bytes.
        byte[] plain = new byte[8192];
        for (int i = 0; i < plain.length; i++) {
            plain[i] = (byte) (i * 7);
        }
        return write(name, koz(tag, plain, tskp, storedSskp));
    }

    /**
     * A koz file's bytes: the tag, the header of version 102 (MP3) and the audio in 4096 byte
     * frames, encrypted for the SSKP with the track key of a KTID frame when a track key is given.
     */
    static byte[] koz(Id3Header tag, byte[] plain, String tskp, String sskp) throws Exception {
        byte[] stored = plain.clone();
        if (tskp != null) {
            // The KTID frame holds the track key, encoded with the fixed secrets and written in
            // hex.
            byte[] ktid = new Encoder(true, 2, "ENCODER_SECRET_1_PLACEHOLDER", "ENCODER_SECRET_2_PLACEHOLDER", null).encodeBytes(tskp.getBytes("UTF-8"));
            tag.addFrame("KTID", com.jalretia.mobile.util.GHex.encode(ktid, false));
            Encoder cipher = new Encoder(true, 2, sskp, tskp, null);
            // Whole 4096-byte frames only. A tail shorter than a frame stays as in plain.
            for (int off = 0; off + 4096 <= plain.length; off += 4096) {
                cipher.decrypt(plain, off, stored, off, 4096);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        tag.write(out);
        DataOutputStream koz = new DataOutputStream(out);
        // Header: "koz", version 102, a zero byte, the frame size 4096, a 1, the cipher kind (0
        // clear, 2 encrypted), then the checksums of the first plain frame and the first stored
        // frame.
        koz.writeBytes("koz");
        koz.writeByte(102);
        koz.writeByte(0);
        koz.writeInt(4096);
        koz.writeByte(1);
        koz.writeByte(tskp == null ? 0 : 2);
        koz.writeInt(com.jalretia.mobile.media.KozHeader.nComputeChecksum(plain, 0, 4096));
        // The stored checksum is 0 when the audio is clear.
        koz.writeInt(tskp == null ? 0 : com.jalretia.mobile.media.KozHeader.nComputeChecksum(stored, 0, 4096));
        koz.write(stored);
        return out.toByteArray();
    }

    private static File write(String name, byte[] bytes) throws Exception {
        File file = new File(music, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        // Dropped so the next listing rescans the folder and sees the new file.
        SongCache.getInstance().invalidateSongs();
        return file;
    }

    static String url(File file) {
        // Only for files directly in music, which the phone sees under this root.
        return "file:///phone/Music/" + file.getName();
    }
}
