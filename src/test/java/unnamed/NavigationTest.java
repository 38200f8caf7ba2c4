/*
 * JUnit tests that drive the one emulated phone through start-up, deep links, back and exit, pause
 * and resume, carrier events and memory-card changes. Phone.start returns at once after its first
 * call, so these tests share the running MIDlet, its history, its settings and its music folder
 * with the other test classes. Several tests open the home page again at their end, so the next
 * test, in whatever order JUnit runs them, starts from a normal page.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalretia.mobile.SubMIDletGroove;

import java.io.File;
import java.lang.reflect.Field;

import javax.microedition.io.file.FileSystemListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Start, deep links, history, exit, pause and resume, carrier events and memory card changes.
 */
public class NavigationTest {

    /**
     * Runs once for the class; on later classes Phone.start finds the store already running and
     * does nothing.
     */
    @BeforeClass
    public static void phone() throws Exception {
        Phone.start();
    }

    /** A line of the carrier's events, as typed into ./start. */
    private static void carrierEvent(String name, String value) throws Exception {
        // The pipe written here is the standard input that Phone.start installed, so ("a.b",
        // "OPEN") reaches the application as the line "a.b OPEN". The flush wakes the reading side
        // right away.
        Phone.events.write((name + " " + value + "\n").getBytes("UTF-8"));
        Phone.events.flush();
    }

    @Test
    public void startRegistersWithTheStoreAndShowsItsHome() throws Exception {
        // The MDN, NAI and ESN in the log are the system properties Phone.start set before the
        // MIDlet ran.
        assertTrue(Phone.log().contains("register2 MDN 5555550100 NAI tester ESN 0123456789: C"));
        assertTrue(Phone.open("0:HOME", "Featured").entries.length > 5);
    }

    @Test
    public void aNewMugletOpensTheLinkOrKeyItCarries() throws Exception {
        Phone.open("0:HOME", "Featured");
        System.setProperty("sprint.muglet.uri", "midlet:groove?URL=0%3AJSFAQ");
        carrierEvent("sprint.device.interrupt.muglet", "NEW_MUGLET");
        Phone.waitFor(() -> Phone.rowText().contains("How do I buy"));
        System.setProperty("sprint.muglet.uri", "midlet:groove?URL=0%3ATS%3BtextValue%3Dcaf%C3%A9%20au%20lait");
        carrierEvent("sprint.device.interrupt.muglet", "NEW_MUGLET");
        Phone.waitFor(() -> Phone.current() instanceof SearchBrowserForm);
        assertEquals("caf\u00e9 au lait", ((TextField) ((Form) Phone.current()).get(0)).getString());
        // A link that carries a bare key rather than URL= opens the player's library page,
        // recognised by its Create Playlist row.
        System.setProperty("sprint.muglet.uri", "midlet:groove?GrooveMCAPlayer");
        carrierEvent("sprint.device.interrupt.muglet", "NEW_MUGLET");
        Phone.waitFor(() -> Phone.rowText().contains("Create Playlist..."));
        // Cleared so that no later event reopens an old link.
        System.clearProperty("sprint.muglet.uri");
    }

    @Test
    public void backReturnsToThePageBeforeAndExitEndsTheApplication() throws Exception {
        Phone.open("0:HOME", "Featured");
        Phone.select("Rock");
        Phone.waitFor(() -> Phone.rowText().contains("Paper Boats"));
        Phone.command("Back");
        Phone.waitFor(() -> Phone.rowText().contains("Featured"));

        // Kept so that restarted can wait until a different MIDlet instance is running.
        SubMIDletGroove running = SubMIDletGroove.m_instanceStatic;
        // as from a soft key: on a thread of the phone's, not the test's
        Thread key = new Thread(() -> Phone.go("0:exit"));
        key.start();
        // The join makes sure exit has finished before its effects on the timer and the history
        // are checked.
        key.join();
        assertNull(running.timer);
        assertTrue(UrlManager.getInstance().history.isEmpty());
        // The test ended the MIDlet, so it must be started again for later tests.
        Phone.restarted(running);
    }

    @Test
    public void aResumeRebuildsTheScreenThatWasPaused() throws Exception {
        Phone.go("0:TS");
        Phone.waitFor(() -> Phone.current() instanceof SearchBrowserForm);
        Form search = (Form) Phone.current();
        ((TextField) search.get(0)).setString("rain");
        // Pausing and starting the same manager is a full resume; the wait below expects a new
        // form instance that still holds "rain".
        SubMIDletGroove.m_instanceStatic.m_manager.pauseApp();
        SubMIDletGroove.m_instanceStatic.m_manager.startApp();
        Phone.waitFor(() -> Phone.current() instanceof SearchBrowserForm && Phone.current() != search);
        assertEquals("rain", ((TextField) ((Form) Phone.current()).get(0)).getString());

        // a paused session whose song is gone by the resume: its error once, then pages again
        File song = Phone.mp3("gone.mp3", "Gone", "Away", "Lost", "Pop", 60);
        Phone.go("Playback:" + UriUtils.encodeUri(Phone.url(song)));
        Phone.waitFor(() -> MainScreens.instance != null && Phone.current() == MainScreens.screen);
        SubMIDletGroove.m_instanceStatic.m_manager.pauseApp();
        // Deleting the file and invalidating the cache while paused means the resume cannot find
        // the song, which gives the "no playable track" row.
        song.delete();
        SongCache.getInstance().invalidateSongs();
        SubMIDletGroove.m_instanceStatic.m_manager.startApp();
        Phone.waitFor(() -> Phone.rowText().contains("no playable track"));
        // Shows that normal pages work again after the error, and leaves the home page for the
        // next test.
        Phone.open("0:HOME", "Featured");
    }

    @Test
    public void theFlipAndHeadsetKeysReachThePlayer() throws Exception {
        File song = Phone.mp3("flip.mp3", "Flip Song", "Hinge", "Closed", "Pop", 120);
        Phone.go("Playback:" + UriUtils.encodeUri(Phone.url(song)));
        Phone.waitFor(() -> MainScreens.instance != null && Phone.current() == MainScreens.screen);
        BaseScreen home = Phone.open("0:HOME", "Featured");

        // Closing the phone switches to the player screen; opening it brings back the page shown
        // before, here the home page.
        carrierEvent("sprint.device.formfactor", "CLOSED");
        Phone.waitFor(() -> Phone.current() == MainScreens.instance.playerScreen);
        carrierEvent("sprint.device.formfactor", "OPEN");
        Phone.waitFor(() -> Phone.current() == home);

        MainScreens player = MainScreens.instance;
        // The pause state is private, so it is read by reflection to see the effect of the headset
        // keys.
        Field paused = MainScreens.class.getDeclaredField("paused");
        paused.setAccessible(true);
        Phone.go("NowPlaying:");
        Phone.waitFor(() -> Phone.current() == MainScreens.screen);
        carrierEvent("sprint.device.bluetooth.key", "PAUSE");
        Phone.waitFor(() -> paused.getBoolean(player));
        carrierEvent("sprint.device.bluetooth.key", "PLAY");
        Phone.waitFor(() -> !paused.getBoolean(player));
        // Frees the player so that no playback carries into later tests.
        player.release();
    }

    @Test
    public void aChangedMemoryCardIsScannedAgain() throws Exception {
        // The first scan builds the cache before the file is added.
        SongCache.getInstance().getAllSongs();
        File song = new File(Phone.music, "card.mp3");
        java.nio.file.Files.copy(Phone.mp3("card-source.mp3", "Card Song", "Reader", "Slots", "Pop", 1).toPath(), song.toPath());
        SongCache.getInstance().getAllSongs();
        song.renameTo(new File(Phone.music, "card2.mp3"));
        // The rename happens after the last scan, so the cached list still lacks the new name.
        assertFalse(titles().contains("card2.mp3"));

        Field listener = SubMIDletGroove.class.getDeclaredField("fileSystemListener");
        listener.setAccessible(true);
        ((FileSystemListener) listener.get(SubMIDletGroove.m_instanceStatic)).rootChanged(FileSystemListener.ROOT_ADDED, "phone/");
        // A ROOT_ADDED event for "phone/" resets the music directory and causes a rescan, after
        // which the renamed file is listed.
        assertEquals("file:///phone/Music/", SubMIDletGroove.MY_MUSIC);
        assertTrue(titles().contains("card2.mp3"));
    }

    /**
     * Song paths one per line, so contains() can match a file name.
     */
    private static String titles() throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Song s : SongCache.getInstance().getAllSongs()) {
            sb.append(s.path).append('\n');
        }
        return sb.toString();
    }
}
