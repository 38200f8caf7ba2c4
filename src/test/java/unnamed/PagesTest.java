/*
 * JUnit tests for skins, the about page, the debug and demo pages and the error pages, run on the
 * shared emulated phone. The skin test exits and restarts the MIDlet, then sets the blue skin
 * back, so later tests see the usual skin.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalretia.mobile.GDebug;
import com.jalretia.mobile.Skin;
import com.jalretia.mobile.SubMIDletGroove;

import java.io.IOException;
import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Skins, the about page, the debug and demo pages and the error pages.
 */
public class PagesTest {

    @BeforeClass
    public static void phone() throws Exception {
        Phone.start();
    }

    @Test
    public void aChosenSkinIsStoredAndComesBackAfterARestart() throws Exception {
        Phone.open("0:HOME", "Featured");
        Phone.go("SkinChange");
        Phone.waitFor(() -> Phone.rowText().contains("\\*PINK"));
        Phone.select("\\*PINK");
        Phone.waitFor(() -> Skin.m_skin instanceof PinkSkin);
        // The skin choice is kept under the key SKIN in the settings record store.
        assertEquals("SprintEnglishVoguePinkSkin", Settings.getValue("SKIN"));

        SubMIDletGroove running = SubMIDletGroove.m_instanceStatic;
        Thread exit = new Thread(() -> Phone.go("0:exit"));
        exit.start();
        exit.join();
        // Setting the blue skin and nulling Settings' cache makes load() read the record store
        // again. The pink skin can then only come back from what was stored, not from memory.
        Skin.m_skin = new BlueSkin();
        Field cache = Settings.class.getDeclaredField("values");
        cache.setAccessible(true);
        cache.set(null, null);
        Phone.restarted(running);
        assertTrue(Skin.m_skin instanceof PinkSkin);
        // Puts the blue skin back for the other tests.
        Skin.setSkin("ChangeSkin:SprintEnglishVogueBlueSkin");
    }

    @Test
    public void theAboutPageShowsTheApplicationsVersion() throws Exception {
        Phone.open("0:JSABOUT", "Version: 2.1");
        assertTrue(Phone.rowText().contains("Server: " + Phone.base()));
    }

    @Test
    public void theDebugMenuSwitchesTheLog() throws Exception {
        java.io.PrintStream before = GDebug.out;
        Phone.open("GDebug:menu", "Log to BitBucket");
        Phone.select("Log to System.out");
        Phone.waitFor(() -> GDebug.out != before && !Phone.rowText().contains("Log to BitBucket"));
    }

    @Test
    public void theDemoPagesOpenEachOther() throws Exception {
        Phone.open("DemoHome", "Exclusive On Nimbus");
        Phone.open("DemoRadio", "Nimbus TV");
        Phone.select("Nimbus TV");
        Phone.waitFor(() -> Phone.rowText().contains("MUSIC CHOICE"));
    }

    @Test
    public void failuresShowTheirErrorPages() throws Exception {
        Phone.open("Bogus:", "Error M508: Application Error.");
        Phone.open("0:NoSuchPage", "Error M501: Unable to Connect to Store.");
        Phone.open("7:http://localhost:1/nothing.txt", "No Network Coverage Available");
        // With no music directory, opening My Music fails with M505; the finally block restores
        // the directory even when the wait fails.
        SubMIDletGroove.MY_MUSIC = null;
        try {
            Phone.open("0:MM", "Error M505: Unable to Read Memory Card.");
        } finally {
            SubMIDletGroove.setMusicDirectory();
        }
        // A PageException passed straight to handleException shows the fatal-error page.
        SubMIDletGroove.m_instanceStatic.handleException(new PageException(), "test");
        Phone.waitFor(() -> Phone.rowText().contains("A fatal error has occurred."));
    }
}
