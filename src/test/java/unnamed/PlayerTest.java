/*
 * Drives the music player through its screens in an emulated phone: each test opens a page address
 * with Phone, presses keys and runs commands, then checks the rows shown, the .m3u files behind
 * them, or the player's private state. playlist() writes a playlist file straight into
 * Phone.music, and entries() reads it back without its # lines so that only song lines are
 * compared. field() and playing() read the state of the MainScreens instance by reflection, so
 * they work only while a session exists. The songs made in phone() are there for every test, and
 * stopPlaying() releases any session left running after each test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The player jobs on songs in MY_MUSIC: the playlist browser, the four tabs of a playlist, playing,
 * creating, renaming, deleting, reordering and editing playlists, deleting songs, and the licence.
 */
public class PlayerTest {

    /**
     * Runs once before any test, starting the phone before the songs are made. Alpha and beta
     * share an artist, an album and a genre, so each tab shows two groups, and the group of gamma
     * holds gamma alone; the tab tests rely on that.
     */
    @BeforeClass
    public static void phone() throws Exception {
        Phone.start();
        Phone.mp3("alpha.mp3", "Alpha", "Ann Artist", "First Album", "Rock", 2);
        Phone.mp3("beta.mp3", "Beta", "Ann Artist", "First Album", "Rock", 2);
        Phone.mp3("gamma.mp3", "Gamma", "Ben Band", "Other Album", "Swing", 60);
    }

    /**
     * Address of the AllMyMusic.m3u playlist under MY_MUSIC, URI-encoded in the same way the tests
     * encode file URLs before putting them in a page address.
     */
    private static String myMusic() throws Exception {
        return UriUtils.encodeUri(com.jalretia.mobile.SubMIDletGroove.MY_MUSIC + "AllMyMusic.m3u");
    }

    /**
     * Writes an .m3u file in the music folder: a fresh #guid line, #changeflag=0, then one entry
     * per line, with a newline at the end. The tests show underscores in the file name listed as
     * spaces, for example Browse_Me appears as Browse Me.
     */
    private static File playlist(String name, String... entries) throws Exception {
        File file = new File(Phone.music, name + ".m3u");
        Files.write(file.toPath(), ("#guid=" + Registration.generateUuid() + "\n#changeflag=0\n" + String.join("\n", entries) + "\n").getBytes("UTF-8"));
        return file;
    }

    /**
     * Reads the file as UTF-8 and removes each # and the rest of its line, newline included. A
     * file holding #guid, #changeflag and alpha.mp3 gives "alpha.mp3\n", and a file with no
     * entries gives the empty string.
     */
    private static String entries(File playlist) throws Exception {
        return new String(Files.readAllBytes(playlist.toPath()), "UTF-8").replaceAll("#[^\n]*\n", "");
    }

    /**
     * Releases the session a test left playing so that its player does not run on into the next
     * test; when there is no session, instance is null and nothing is done.
     */
    @After
    public void stopPlaying() {
        if (MainScreens.instance != null) {
            MainScreens.instance.release();
        }
    }

    @Test
    public void theBrowserListsThePlaylistsAndOpensOneOnItsSongs() throws Exception {
        playlist("Browse_Me", "beta.mp3", "alpha.mp3");
        Phone.open("0:MM", "Browse Me");
        // The browser lists All My Music beside the playlists found in the folder.
        assertTrue(Phone.rowText().contains("All My Music"));
        Phone.select("Browse Me");
        Phone.waitFor(() -> Phone.current() instanceof PlaylistScreen);
        // The songs keep their file order, beta before alpha, and each row reads title - artist.
        assertEquals("Beta - Ann Artist\nAlpha - Ann Artist\n", Phone.rowText());
    }

    @Test
    public void theTabsGroupAPlaylistByArtistGenreAndAlbum() throws Exception {
        // RIGHT moves from the playlist to the artist, genre and album tabs in turn, and each tab
        // is recognised by the class of the current screen. In every tab, selecting the group that
        // holds only gamma plays gamma, and Back returns to the same tab.
        File list = playlist("Tabs", "alpha.mp3", "gamma.mp3");
        Phone.open("PlaylistEditor:" + UriUtils.encodeUri(Phone.url(list)), "Gamma - Ben Band");
        Phone.press(Canvas.RIGHT);
        Phone.waitFor(() -> Phone.current() instanceof CatalogScreen && Phone.rowText().contains("Ann Artist"));
        // Row text carries markup codes, so the group's name is matched together with the \B code
        // that comes before it.
        Phone.select("\\BBen Band");
        Phone.waitFor(() -> Phone.current() == MainScreens.screen && playing().equals("Gamma"));
        Phone.command("Back");
        Phone.waitFor(() -> Phone.current() instanceof CatalogScreen);
        Phone.press(Canvas.RIGHT);
        Phone.waitFor(() -> Phone.current() instanceof PlayerCanvas && Phone.rowText().contains("Swing"));
        Phone.select("\\BSwing");
        Phone.waitFor(() -> Phone.current() == MainScreens.screen && playing().equals("Gamma"));
        Phone.command("Back");
        Phone.waitFor(() -> Phone.current() instanceof PlayerCanvas);
        Phone.press(Canvas.RIGHT);
        Phone.waitFor(() -> Phone.current() instanceof AnimatedAlert && Phone.rowText().contains("Other Album"));
        Phone.select("\\BOther Album");
        Phone.waitFor(() -> Phone.current() == MainScreens.screen && playing().equals("Gamma"));
    }

    /**
     * Reads a private field of the current MainScreens instance by name. When instance is null,
     * getting an instance field throws, so callers need a running session.
     */
    private static Object field(String name) throws Exception {
        java.lang.reflect.Field f = MainScreens.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(MainScreens.instance);
    }

    /**
     * Title of the song now playing: track.position indexes order, and order maps to an index in
     * songs. For example, position 2 with order {0, 1, 2} gives songs[2].
     */
    private static String playing() throws Exception {
        Song[] songs = (Song[]) field("songs");
        int[] order = (int[]) field("order");
        return songs[order[((BoundedCounter) field("track")).position]].title;
    }

    @Test
    public void aPlaylistPlaysSongAfterSongUnderTheKeysAndIsRememberedAsLastPlayed() throws Exception {
        playlist("Two_Songs", "alpha.mp3", "beta.mp3", "gamma.mp3");
        Phone.open("0:MM", "Two Songs");
        Phone.focus("Two Songs");
        Phone.command("Play");
        // Play starts at the first song, alpha, and the session screen becomes the current screen.
        Phone.waitFor(() -> MainScreens.instance != null && Phone.current() == MainScreens.screen && playing().equals("Alpha"));
        String beta = UriUtils.encodeUri(Phone.url(new File(Phone.music, "beta.mp3")));
        // Alpha gives way to beta with no key pressed, and LASTPLAYED is then stored beginning
        // with beta's encoded URL.
        Phone.waitFor(() -> playing().equals("Beta") && Settings.getValue("LASTPLAYED").startsWith(beta));

        // Pause sets the paused field and FIRE clears it again; RIGHT then skips to gamma.
        Phone.command("Pause");
        assertTrue((Boolean) field("paused"));
        Phone.press(Canvas.FIRE);
        assertFalse((Boolean) field("paused"));
        Phone.press(Canvas.RIGHT);
        Phone.waitFor(() -> playing().equals("Gamma"));
        // Each DOWN or UP press moves the volume by 10, here from 100 down to 90 and back.
        Phone.press(Canvas.DOWN);
        assertEquals(90, VolumeBar.getCurrentLevel());
        Phone.press(Canvas.UP);
        assertEquals(100, VolumeBar.getCurrentLevel());
        // The held LEFT leaves the track unchanged, while the plain press that follows goes back
        // one song, from gamma to beta.
        Phone.key(Canvas.LEFT, "keyPressed", "keyRepeated", "keyReleased"); // held, it seeks
        assertEquals("Gamma", playing());
        Phone.press(Canvas.LEFT);
        assertEquals("Beta", playing());

        Phone.command("Repeat Song");
        // getMediaTime is in microseconds, so this waits for 1.5 s of beta. Under Repeat Song,
        // beta is still the song playing 1.5 s later.
        Phone.waitFor(() -> ((javax.microedition.media.Player) field("player")).getMediaTime() > 1500000);
        Thread.sleep(1500);
        assertEquals("Beta", playing());

        // Back leaves the session running, and the list then offers Now Playing, which brings back
        // that same session screen.
        Phone.command("Back");
        Phone.waitFor(() -> Phone.rowText().contains("Now Playing"));
        Phone.select("Now Playing");
        Phone.waitFor(() -> Phone.current() == MainScreens.screen);
        // With the session released, the browser's Last Played row names beta, the last song
        // played.
        stopPlaying();
        Phone.open("0:MM", "Last Played:  Beta - Ann Artist");
    }

    /** Types the name into the form's field and presses its button. */
    private static void submit(String name, javax.microedition.lcdui.Command button) throws Exception {
        Phone.waitFor(() -> Phone.current() instanceof PlaylistForm);
        PlaylistForm form = (PlaylistForm) Phone.current();
        // The text is set on nameField directly, then commandAction is called with the given
        // button and submitButton as the item, in place of a key press on the form. The wait above
        // is needed because the form has to be current first.
        form.nameField.setString(name);
        ((javax.microedition.lcdui.ItemCommandListener) form).commandAction(button, form.submitButton);
    }

    @Test
    public void playlistsAreCreatedByNameAndWithASongAnArtistAGenreAndAnAlbum() throws Exception {
        // Create Playlist... makes an empty file whose name has its spaces turned into
        // underscores: Road Mix becomes Road_Mix.m3u.
        Phone.open("0:MM", "Create Playlist...");
        Phone.select("Create Playlist...");
        submit("Road Mix", PlaylistForm.sendCommand);
        Phone.waitFor(() -> Phone.rowText().contains("Road Mix"));
        assertTrue(new File(Phone.music, "Road_Mix.m3u").exists());

        // For a single song, Add to Playlist... followed by New Playlist... creates a playlist
        // that holds just that song, then returns to the playlist screen.
        Phone.open("PlaylistEditor:" + myMusic(), "Alpha - Ann Artist");
        Phone.focus("Alpha - Ann Artist");
        Phone.command("Add to Playlist...");
        Phone.waitFor(() -> Phone.rowText().contains("Select the Playlist to add the song to:"));
        Phone.select("New Playlist...");
        submit("With Song", PlaylistForm.sendCommand);
        Phone.waitFor(() -> Phone.current() instanceof PlaylistScreen);
        assertEquals("alpha.mp3\n", entries(new File(Phone.music, "With_Song.m3u")));

        // with a genre, an artist and an album, from their tabs: tab, group, playlist, the tab's screen
        Object[][] groups = { { "ViewGenresFromPlaylist:", "Swing", "Swing Only", PlayerCanvas.class },
                              { "ViewArtistsFromPlaylist:", "Ben Band", "By Ben", CatalogScreen.class },
                              { "ViewAlbumsFromPlaylist:", "Other Album", "Other", AnimatedAlert.class } };
        // Each row of groups gives a tab's address prefix, the group to pick, the name of the new
        // playlist and the screen class expected afterwards. Every one of these groups holds only
        // gamma, so each new file has the single entry gamma.mp3. The prompt for a group says
        // "songs", where the prompt for one song says "song".
        for (Object[] group : groups) {
            Phone.open(group[0] + myMusic(), (String) group[1]);
            Phone.focus("\\B" + group[1]);
            Phone.command("Add to Playlist...");
            Phone.waitFor(() -> Phone.rowText().contains("Select the Playlist to add the songs to:"));
            Phone.select("New Playlist...");
            submit((String) group[2], PlaylistForm.sendCommand);
            File list = new File(Phone.music, ((String) group[2]).replace(' ', '_') + ".m3u");
            Phone.waitFor(() -> list.exists() && ((Class<?>) group[3]).isInstance(Phone.current()));
            assertEquals("gamma.mp3\n", entries(list));
        }
    }

    @Test
    public void aPlaylistIsRenamedAndDeleted() throws Exception {
        playlist("Old_Name", "alpha.mp3");
        Phone.open("0:MM", "Old Name");
        Phone.focus("Old Name");
        Phone.command("Rename");
        // A rename is submitted with renameCommand, not sendCommand. Afterwards the file under the
        // old name is gone and the list shows the new name.
        submit("New Name", PlaylistForm.renameCommand);
        Phone.waitFor(() -> Phone.rowText().contains("New Name"));
        assertFalse(new File(Phone.music, "Old_Name.m3u").exists());

        Phone.focus("New Name");
        Phone.command("Delete");
        Phone.waitFor(() -> Phone.rowText().contains("Are you sure you want to delete your playlist"));
        // The confirmation row is matched with its \* code. Yes removes both the row and the file.
        Phone.select("\\*Yes");
        Phone.waitFor(() -> Phone.rowText().contains("All My Music") && !Phone.rowText().contains("New Name"));
        assertFalse(new File(Phone.music, "New_Name.m3u").exists());
    }

    @Test
    public void aSongIsMovedWithinItsPlaylist() throws Exception {
        File list = playlist("Order", "alpha.mp3", "beta.mp3", "gamma.mp3");
        Phone.open("PlaylistEditor:" + UriUtils.encodeUri(Phone.url(list)), "Gamma - Ben Band");
        Phone.focus("Gamma - Ben Band");
        Phone.command("Move Song");
        Phone.waitFor(() -> Phone.current() instanceof PlaylistModifyScreen);
        // In PlaylistModifyScreen, two UP presses move gamma from third place to first. Select
        // writes the new order to the file and returns to the playlist screen.
        Phone.press(Canvas.UP);
        Phone.press(Canvas.UP);
        Phone.command("Select");
        Phone.waitFor(() -> entries(list).equals("gamma.mp3\nalpha.mp3\nbeta.mp3\n"));
        Phone.waitFor(() -> Phone.current() instanceof PlaylistScreen);
    }

    @Test
    public void songsAndArtistsAreAddedToAndRemovedFromAPlaylist() throws Exception {
        File target = playlist("Target", "gamma.mp3");
        Phone.open("PlaylistEditor:" + myMusic(), "Beta - Ann Artist");
        Phone.focus("Beta - Ann Artist");
        Phone.command("Add to Playlist...");
        Phone.waitFor(() -> Phone.rowText().contains("Target"));
        Phone.select("Target");
        // A song added to a playlist goes after the entries already there: gamma, then beta.
        Phone.waitFor(() -> entries(target).equals("gamma.mp3\nbeta.mp3\n"));

        // Adding an artist's group adds that artist's songs; only alpha's arrival is checked,
        // because beta is already in the file.
        Phone.open("ViewArtistsFromPlaylist:" + myMusic(), "Ann Artist");
        Phone.focus("\\BAnn Artist");
        Phone.command("Add to Playlist...");
        Phone.waitFor(() -> Phone.rowText().contains("Target"));
        Phone.select("Target");
        Phone.waitFor(() -> entries(target).contains("alpha.mp3"));

        Phone.open("PlaylistEditor:" + UriUtils.encodeUri(Phone.url(target)), "Gamma - Ben Band");
        Phone.focus("Gamma - Ben Band");
        Phone.command("Remove");
        // Remove on a song row deletes that song's line.
        Phone.waitFor(() -> !entries(target).contains("gamma.mp3"));
        Phone.open("ViewArtistsFromPlaylist:" + UriUtils.encodeUri(Phone.url(target)), "Ann Artist");
        Phone.focus("\\BAnn Artist");
        // Remove on an artist's group deletes every song of that artist, here alpha and beta,
        // which leaves no entry lines.
        Phone.command("Remove");
        Phone.waitFor(() -> entries(target).isEmpty());
    }

    @Test
    public void aShuffledSessionResumesOnItsTrack() throws Exception {
        String gamma = UriUtils.encodeUri(Phone.url(new File(Phone.music, "gamma.mp3")));
        // A Playback address holds song URLs joined by ";", here fifty copies of gamma, so each
        // entry is the same song at a different position.
        Phone.go("Playback:" + String.join(";", java.util.Collections.nCopies(50, gamma)));
        Phone.waitFor(() -> MainScreens.instance != null && Phone.current() == MainScreens.screen);
        Phone.command("Shuffle Order");
        MainScreens shuffled = MainScreens.instance;
        // pauseApp followed by startApp on the running application's manager replaces the
        // MainScreens instance. The new session must still be shuffled and still be on entry 0,
        // the one that was playing.
        com.jalretia.mobile.SubMIDletGroove.m_instanceStatic.m_manager.pauseApp();
        com.jalretia.mobile.SubMIDletGroove.m_instanceStatic.m_manager.startApp();
        Phone.waitFor(() -> MainScreens.instance != shuffled && MainScreens.instance != null);
        assertTrue((Boolean) field("shuffled"));
        assertEquals(0, ((int[]) field("order"))[((BoundedCounter) field("track")).position]);
    }

    @Test
    public void aSongIsDeletedFromThePhone() throws Exception {
        File doomed = Phone.mp3("doomed.mp3", "Doomed", "Gone", "Nowhere", "Pop", 1);
        // played to the end of its list, the session ends and no longer blocks deleting
        Phone.go("Playback:" + UriUtils.encodeUri(Phone.url(doomed)));
        // Waiting for the session to appear first keeps the null check below from passing before
        // playback has begun.
        Phone.waitFor(() -> MainScreens.instance != null);
        Phone.waitFor(() -> MainScreens.instance == null);
        Phone.open("PlaylistEditor:" + myMusic(), "Doomed - Gone");
        Phone.focus("Doomed - Gone");
        Phone.command("Delete");
        Phone.waitFor(() -> Phone.rowText().contains("Are you sure you want to delete"));
        // Confirming removes the MP3 file itself from the music folder.
        Phone.select("Yes, delete the song");
        Phone.waitFor(() -> !new File(Phone.music, "doomed.mp3").exists());
    }

    @Test
    public void aSongWithoutThisPhonesLicenceShowsTheLicencePage() throws Exception {
        File song = Phone.koz("Locked.koz", "Locked", "Keeper", "0123456789ABCDEF0123456789ABCDEF", "another phone's key");
        // The koz file is made for another key, so the address opens the licence page and no
        // session is created.
        Phone.open("Playback:" + UriUtils.encodeUri(Phone.url(song)), "Your phone does not have the proper license to play");
        assertTrue(MainScreens.instance == null);
    }
}
