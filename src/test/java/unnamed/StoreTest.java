/*
 * Runs the store side of the application against the server reached through Phone.store. Each test
 * opens a page address, follows rows and commands, and checks the rows shown, the files in the
 * music folder, or the lines the server logs for each request. count() tallies log lines equal to
 * a given text, so a test can tell whether an action reached the server again; the cache check and
 * sync() rely on that. Tests that change a system property or the latest version put it back in a
 * finally block.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The store jobs against the store stand-in: pages, search, preview, buy, resume, registration,
 * version check, text, tell a friend, song identification, sync and platform requests.
 */
public class StoreTest {

    @BeforeClass
    public static void phone() throws Exception {
        Phone.start();
    }

    /**
     * Number of log lines exactly equal to text. Comparing a count taken before an action with one
     * taken after shows how many requests the action made.
     */
    private static int count(String text) {
        int n = 0;
        for (String line : Phone.store.log()) {
            n += line.equals(text) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void storePagesFollowTheirLinksAndComeFromTheCacheTheSecondTime() throws Exception {
        Phone.open("0:HOME", "Featured");
        Phone.select("Jazz");
        Phone.waitFor(() -> Phone.rowText().contains("Small Hours - Marta Vale"));
        Phone.select("\\*Marta Vale");
        Phone.waitFor(() -> Phone.rowText().contains("Late Set"));
        // The search count after the first visit must not grow when Back returns to the Jazz page,
        // since that page comes from the cache.
        int fetched = count("search GJazz");
        Phone.command("Back");
        Phone.waitFor(() -> Phone.rowText().contains("\\*Marta Vale"));
        assertEquals(fetched, count("search GJazz"));

        Phone.open("0:HOME", "Featured");
        // RIGHT on the home page moves to the next tab, which offers Create Playlist....
        Phone.press(Canvas.RIGHT);
        Phone.waitFor(() -> Phone.rowText().contains("Create Playlist..."));

        // the text above a page's only link comes into view a line at a time, and stays
        BaseScreen help = Phone.open("0:JSFAQ", "How do I buy");
        // Painting onto an off-screen image of the screen's size lays the page out. It starts with
        // windowStart above 0, and twenty UP presses bring it back to 0 without it moving on
        // again.
        Graphics screen = Image.createImage(help.getWidth(), help.getHeight()).getGraphics();
        help.paint(screen);
        assertTrue(help.windowStart > 0);
        for (int i = 0; i < 20; i++) {
            Phone.press(Canvas.UP);
            help.paint(screen);
        }
        assertEquals(0, help.windowStart);
    }

    @Test
    public void searchFindsArtistsAndTheSearchRowTakesText() throws Exception {
        Phone.open("0:HOME", "Featured");
        Phone.command("Search");
        Phone.waitFor(() -> Phone.current() instanceof SearchBrowserForm);
        Phone.command("Cancel");
        Phone.waitFor(() -> Phone.rowText().contains("Featured"));
        Phone.command("Search");
        Phone.waitFor(() -> Phone.current() instanceof SearchBrowserForm);
        SearchBrowserForm form = (SearchBrowserForm) Phone.current();
        ((TextField) form.get(0)).setString("marta");
        // searchArtistsCommand is a private static field, so it is read by reflection and applied
        // with the form's second item, running an artist search for marta.
        Field searchArtists = SearchBrowserForm.class.getDeclaredField("searchArtistsCommand");
        searchArtists.setAccessible(true);
        form.commandAction((Command) searchArtists.get(null), form.get(1));
        Phone.waitFor(() -> Phone.rowText().contains("3 results") && Phone.rowText().contains("Night Shift - Marta Vale"));

        // the on-screen keypad of the SPH-M620: a first press inserts the key's first character
        System.setProperty("sprint.device.model", "SPH-M620");
        // The model property is cleared in finally, so it affects only this opening of the search
        // page. A new SearchBrowserForm has to appear, not the earlier one.
        try {
            Phone.go("0:TS");
            Phone.waitFor(() -> Phone.current() instanceof SearchBrowserForm && Phone.current() != form);
        } finally {
            System.clearProperty("sprint.device.model");
        }
        SearchBrowserForm again = (SearchBrowserForm) Phone.current();
        ((TextField) again.get(0)).setString("ab");
        Phone.command("Keypad");
        Phone.waitFor(() -> Phone.current() instanceof KeypadScreen);
        KeypadScreen keypad = (KeypadScreen) Phone.current();
        // On the keypad, LEFT, DOWN and FIRE insert a, turning ab into aab.
        Phone.press(Canvas.LEFT);
        Phone.press(Canvas.DOWN);
        Phone.press(Canvas.FIRE);
        assertEquals("aab", keypad.getString());
        Phone.press(Canvas.RIGHT);
        Phone.press(Canvas.RIGHT);
        // After setMaxSize(2) and key code -8, the string is a. A string longer than the keypad
        // takes is refused with IllegalArgumentException.
        keypad.setMaxSize(2);
        keypad.keyPressed(-8);
        assertEquals("a", keypad.getString());
        try {
            keypad.setString("abcdefghijklmnopqrstuvwxyz");
            fail("longer than the keypad takes");
        } catch (IllegalArgumentException expected) {
        }
        // setKeys replaces the keys, and painting must then succeed with three of them. Select
        // returns to the same form with the keypad's text a placed in its field.
        keypad.setKeys(new String[] { "abc", "def", "ghi" });
        keypad.paint(Image.createImage(keypad.getWidth(), keypad.getHeight()).getGraphics());
        Phone.command("Select");
        Phone.waitFor(() -> Phone.current() == again && ((TextField) again.get(0)).getString().equals("a"));

        Phone.open("0:HOME", "Featured");
        Phone.select("Search");
        // The Search row of the home page asks for its text in a TextBox, and OK searches for it.
        Phone.waitFor(() -> Phone.current() instanceof javax.microedition.lcdui.TextBox);
        ((javax.microedition.lcdui.TextBox) Phone.current()).setString("pulse");
        Phone.command("OK");
        Phone.waitFor(() -> Phone.rowText().contains("1 results") && Phone.rowText().contains("Pulse - Circuit Nine"));
    }

    @Test
    public void aPreviewPlaysAndPausesItsClip() throws Exception {
        Phone.go("0:S1004");
        Phone.waitFor(() -> Phone.current() instanceof PreviewManager && Phone.rowText().contains("\\*Preview"));
        assertTrue(Phone.rowText().contains("\\T2\\BSlow River\\b"));
        // Each FIRE on the row switches it between Preview and Pause, and the server logs the clip
        // request for song 1006's neighbour 1004.
        Phone.press(Canvas.FIRE);
        Phone.waitFor(() -> Phone.rowText().contains("\\*Pause"));
        Phone.press(Canvas.FIRE);
        Phone.waitFor(() -> Phone.rowText().contains("\\*Preview"));
        assertTrue(Phone.log().contains("preview 1004"));
    }

    @Test
    public void aPurchaseIsUnpaidUntilGrantedThenDownloadsAndPlays() throws Exception {
        // Before a grant, the purchase page reports the purchase as unfinished and no .koz file
        // appears.
        Phone.open("2:S1006", "Purchase not completed");
        assertFalse(new File(Phone.music, "NorthboundOpenRoadKMID1006.koz").exists());

        // Once the song is granted for this phone's identity, the same address downloads the .koz
        // and the server logs its delivery.
        Phone.store.grant(Phone.cuid(), "1006");
        Phone.open("2:S1006", "Download Complete");
        File song = new File(Phone.music, "NorthboundOpenRoadKMID1006.koz");
        assertTrue(song.exists());
        assertTrue(Phone.log().contains("purchasedone S1006 delivered 1006"));
        Phone.select("Play this Song");
        Phone.waitFor(() -> MainScreens.instance != null && Phone.current() == MainScreens.screen);
        // The session started by Play this Song is released here, so no playback outlives the
        // test.
        MainScreens.instance.release();
    }

    @Test
    public void aPartialDownloadIsResumedWhereItStopped() throws Exception {
        Phone.store.grant(Phone.cuid(), "1010");
        byte[] full;
        // The whole file is fetched straight from the server. Its first 50000 bytes are saved as a
        // .kzi file, and resuming requests only the bytes from 50000 on, leaving a .koz equal to
        // the full file.
        try (InputStream in = new URL(Phone.base() + "media/song/" + Phone.cuid() + "/1010.koz").openStream()) {
            full = readAll(in);
        }
        File partial = new File(Phone.music, "MartaValeSmallHoursKMID1010.kzi");
        Files.write(partial.toPath(), Arrays.copyOf(full, 50000));
        Phone.open("ResumeDownload:" + UriUtils.encodeUri(Phone.url(partial)), "Download Complete");
        File done = new File(Phone.music, "MartaValeSmallHoursKMID1010.koz");
        assertTrue(Arrays.equals(full, Files.readAllBytes(done.toPath())));
        assertTrue(Phone.log().contains("media /media/song/" + Phone.cuid() + "/1010.koz from 50000"));
    }

    @Test
    public void registeringAgainGetsANewIdentityAndGoesHome() throws Exception {
        String before = Phone.cuid();
        // With a new number in the phone's property, registering again gives a different cuid and
        // logs exactly one registration with that number and the new identity.
        System.setProperty("sprint.user.mdn", "5555550199"); // a new number in the phone
        Phone.open("0:reg2:&TOS=1", "Featured");
        assertFalse(before.equals(Phone.cuid()));
        assertEquals(1, count("register2 MDN 5555550199 NAI tester ESN 0123456789: " + Phone.cuid()));
    }

    @Test
    public void anOldVersionIsAskedToUpdate() throws Exception {
        Field registered = Registration.class.getDeclaredField("registered");
        registered.setAccessible(true);
        // registered is cleared by reflection so that the version check runs. With 2.2 as the
        // latest version, the page offers an update whose second-to-last entry holds 6 as its
        // first value.
        registered.setBoolean(null, false);
        Phone.store.setLatestVersion("2.2");
        try {
            Phone.open("0:JSPCDownloadInfo", "Would you like to download this free update?");
            assertEquals("6", Phone.page().entries[Phone.page().entries.length - 2].values[0]);
        } finally {
            Phone.store.setLatestVersion("2.1");
        }
        // Once 2.1 is restored, the same page points to the PC download instead, and registered is
        // set again.
        Phone.open("0:JSPCDownloadInfo", "downloaded to your PC");
        assertTrue(registered.getBoolean(null));
    }

    @Test
    public void aTextFileIsShownLineByLine() throws Exception {
        BaseScreen page = Phone.open("7:" + Phone.base() + "text/terms.txt", "Terms of Use");
        // Each line of the text file becomes an entry; the fourth entry holds this line in its
        // second value.
        assertEquals("Previews are 30 seconds long.", page.entries[3].values[1]);
    }

    @Test
    public void tellAFriendRefusesABadNumberAndSendsToAGoodOne() throws Exception {
        Phone.open("0:HOME", "Featured");
        Phone.focus("Morning Light");
        Phone.command("Tell a Friend");
        Phone.waitFor(() -> Phone.current() instanceof RecommendationForm);
        Form form = (Form) Phone.current();
        ((TextField) form.get(0)).setString("12345");
        Phone.command("Send");
        Phone.waitFor(() -> Phone.current() instanceof Alert && ((Alert) Phone.current()).getString().equals("Invalid phone number"));
        Phone.waitFor(() -> Phone.current() == form);
        ((TextField) form.get(0)).setString("555 123 4567");
        Phone.command("Send");
        Phone.waitFor(() -> Phone.current() instanceof Alert
                            && ((Alert) Phone.current()).getString().equals("Your Recommendation Morning Light has been sent to 555 123 4567"));
        assertTrue(Phone.log().contains("recommend 1001 to 5551234567: This song Rocks."));
        Phone.waitFor(() -> Phone.rowText().contains("Featured"));
    }

    @Test
    public void aRecordedSongIsIdentifiedAndSearchedFor() throws Exception {
        File sample = File.createTempFile("recording", ".raw");
        sample.deleteOnExit();
        // StoreServer.main with --sample writes a recording of song 1007 into the temporary file,
        // and the capture property names that file. FIRE then identifies the song, shows its
        // search result, and the server logs the identification.
        store.StoreServer.main(new String[] { "--sample", "1007", sample.getPath() });
        System.setProperty("standin.capture.file", sample.getPath());
        Phone.go("11:" + Phone.base() + "identify");
        Phone.waitFor(() -> Phone.current() instanceof AudioCapture);
        Phone.press(Canvas.FIRE);
        Phone.waitFor(() -> Phone.rowText().contains("Dust and Rain - Northbound"));
        assertTrue(Phone.log().contains("identify: 1007"));
    }

    @Test
    public void syncSendsGrantedSongsAndRestoresLostPlaylists() throws Exception {
        Phone.store.grant(Phone.cuid(), "1002");
        File playlist = new File(Phone.music, "Road_Trip.m3u");
        // A playlist marked changeflag=1 is written before the first sync. Along with granted song
        // 1002, that sync leaves exactly one .kzi file for the song in the music folder.
        Files.write(playlist.toPath(), "#guid=2d0f5b11-7d3b-11db-0000-000000000000\n#changeflag=1\nflip.mp3\n".getBytes("UTF-8"));
        sync();
        String[] stub = Phone.music.list((dir, name) -> name.contains("PaperBoat") && name.endsWith(".kzi"));
        assertEquals(1, stub.length);

        // After the playlist file is deleted, a second sync writes it back with its flip.mp3
        // entry.
        playlist.delete();
        sync();
        assertTrue(new String(Files.readAllBytes(playlist.toPath()), "UTF-8").contains("flip.mp3"));
    }

    private static void sync() throws Exception {
        // Counting SyncComplete lines before starting lets the wait end only on a new one, once
        // the home page is back as well.
        int done = count("SyncComplete " + Phone.cuid());
        Phone.open("0:HOME", "Featured");
        Phone.select("Sync my playlists");
        Phone.waitFor(() -> count("SyncComplete " + Phone.cuid()) > done && Phone.rowText().contains("Featured"));
    }

    @Test
    public void aPlatformRequestGoesToThePhoneAndEndsTheApplication() throws Exception {
        java.util.List<String> asked = new java.util.Vector<>();
        // The listener collects the text of each message the emulator shows. Opening the URL stops
        // the running application, whose timer becomes null, and a message asks the device to
        // handle that URL.
        org.microemu.app.ui.Message.addListener((level, title, text, thrown) -> asked.add(text));
        com.jalretia.mobile.SubMIDletGroove running = com.jalretia.mobile.SubMIDletGroove.m_instanceStatic;
        Phone.go("6:http://localhost/update.jad");
        Phone.waitFor(() -> running.timer == null);
        Phone.waitFor(() -> asked.contains("MIDlet requests that the device handle the following URL: http://localhost/update.jad"));
        Phone.restarted(running);
    }

    /**
     * Reads to the end of the stream into one array, stopping as soon as read returns 0 or less.
     */
    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0;) {
            out.write(b, 0, n);
        }
        return out.toByteArray();
    }
}
