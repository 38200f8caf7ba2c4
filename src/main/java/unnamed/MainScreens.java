/*
 * Runs a single playback session over a list of tracks taken from a Playback URL and draws its
 * now-playing screen. The constructor builds the track list and a play order, publishes the
 * session in static fields and, unless asked to start paused, opens the first player. play() is
 * the one place a player is opened and stopAndCleanup() the one place it is closed. playerUpdate
 * only flags the end of a track, and tick() acts on that flag by repeating, advancing or ending
 * the session. The inner canvas reads the session's fields to draw and calls its private methods
 * for keys and commands.
 */
package unnamed;

import com.jalretia.mobile.GDebug;
import com.jalretia.mobile.GrooveEventListener;
import com.jalretia.mobile.GrooveEventManager;
import com.jalretia.mobile.Skin;
import com.jalretia.mobile.SubMIDletGroove;
import com.jalretia.mobile.media.GPlayer;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * The player: one playback session for the tracks of a Playback URL, and the now-playing screen.
 * Koz files play through KozPlayer (and its licence check), other files and streams through the
 * platform's player. The session lasts until it is released; SubMIDletGroove's timer ticks it.
 *
 * Playback URL state: ";mediaTime=" where the first track starts (microseconds), ";shuffled=1",
 * ";paused=1" (opened but not started), ";background=1" (the screen is not shown), and for a
 * stream ";SONGTITLE=" and ";streamDuration=" (seconds).
 */
public final class MainScreens implements PlayerListener, GrooveEventListener
{
    /**
     * instance and current are set together by the constructor and cleared together by release,
     * and only by the session they point to.
     */
    public static MainScreens instance = null;
    public static MainScreens current = null;
    public static Displayable screen = null;

    // the screen for the external display while the flip is closed
    public Displayable playerScreen;

    /**
     * songs keeps the URL's order; order maps a play position to an index in songs, and
     * track.position is a play position, so shuffling only rearranges order.
     */
    private final Song[] songs;
    private int[] order;
    private final BoundedCounter track;
    private final NowPlayingCanvas canvas;
    private final VolumeBar volumeOverlay = new VolumeBar();
    /**
     * Measures in 500 ms steps how long LEFT or RIGHT has been held; it is reset on each press,
     * and seek uses it to lengthen its jump.
     */
    private final IntervalCounter seekCounter = new IntervalCounter(500);
    private final String streamTitle;
    /**
     * Seconds from ";streamDuration=", or -1 when absent; it is shown as a stream's duration when
     * the player reports none.
     */
    private final int streamDuration;

    private Player player = null;
    private FileConnection connection = null;
    private InputStream stream = null;
    private VolumeControl volumeControl = null;
    private TrackLabel label;
    /**
     * Position in microseconds to start from when a player is next opened; position() also returns
     * it while no player is open.
     */
    private long resumeTime = 0;
    private boolean paused = false;
    /**
     * Set by playerUpdate at the end of media and consumed by tick.
     */
    private boolean ended = false;
    private boolean repeat = false;
    private boolean shuffled = false;

    public MainScreens(String url) throws Exception
    {
        GDebug.out.println("MainScreens " + url);
        // The track list is parsed before any running session is released, so a URL with no
        // playable track throws here and leaves the current session playing.
        songs = Song.fromPlaybackUrl(UriUtils.trimAtNextKey(url));
        if (songs == null) {
            throw new TextEntryIoException(null, Skin.m_skin.playErrorPage(null, "no playable track: " + url));
        }
        streamTitle = UriUtils.getStringParam(url, ";SONGTITLE=", null);
        streamDuration = UriUtils.getIntParam(url, ";streamDuration=", -1);
        order = new int[songs.length];
        for (int i = 0; i < order.length; i++) {
            order[i] = i;
        }
        track = new BoundedCounter(songs.length, 0);
        // Shuffling runs with track.position at 0, so the first listed track stays first and only
        // the ones after it are reordered.
        if (UriUtils.getIntParam(url, ";shuffled=", 0) != 0) {
            shuffle();
        }

        // one session at a time
        if (instance != null) {
            // The old session saves its place and closes its player; since it is still instance,
            // release also clears the static fields that are set again just below.
            instance.release();
        }
        canvas = new NowPlayingCanvas();
        playerScreen = canvas;
        instance = this;
        current = this;
        screen = canvas;
        GrooveEventManager.addGrooveEventListener(this);

        // resumeTime is set only after the old session is released, and play uses it as the start
        // point of the first track.
        resumeTime = UriUtils.getLongParam(url, ";mediaTime=", 0);
        paused = UriUtils.getIntParam(url, ";paused=", 0) != 0;
        // With ";background=1" the canvas is built and published but not shown.
        if (UriUtils.getIntParam(url, ";background=", 0) == 0) {
            SubMIDletGroove.m_instanceStatic.setCurrentDisplayable(canvas);
        }
        label = labelFor(song());
        if (!paused) {
            try {
                play();
            } catch (Exception e) {
                // A failed start releases this session so the static fields do not keep pointing
                // at a session without a player; the error then reaches the caller.
                release();
                throw e;
            }
        }
    }

    // session

    /**
     * Called every 500 ms while the session lasts: goes on to the next track at the end of one.
     */
    public void tick()
    {
        try {
            // The flag is cleared first so an ended track is handled only once, even if play below
            // throws.
            if (ended) {
                ended = false;
                if (repeat) {
                    resumeTime = 0;
                    play();
                } else if (track.moveNext()) {
                    resumeTime = 0;
                    play();
                } else {
                    // end of the list: the session ends, and its screen is left
                    release();
                    // The page goes back only when the player's screen is the one shown; in the
                    // background the session just ends.
                    if (SubMIDletGroove.m_instanceStatic.getDisplay().getCurrent() == canvas) {
                        UrlManager.getInstance().backUrl();
                    }
                }
            }
            // the pause or resume command follows the player, whoever started or stopped it
            canvas.updateCommands();
        } catch (Exception e) {
            // An error while changing track leaves the session paused with no player, so a later
            // togglePause reopens the track at resumeTime.
            stopAndCleanup();
            paused = true;
            SubMIDletGroove.m_instanceStatic.handleException(e, "MainScreens.tick");
        }
    }

    /**
     * Pauses for the application pause: the player is closed, and the session is opened again,
     * paused where it was, before the next page (UrlManager.pendingUrl).
     */
    public void pausePlayback()
    {
        // The position is read while the player is still open.
        resumeTime = position();
        stopAndCleanup();
        paused = true;
        // playbackUrl lists the current track first, so ";mediaTime=" applies to it when the URL
        // is opened again. Example: order {2,0,1} at position 1 gives songs 0, 1, 2. With
        // ";shuffled=1" the reopened session shuffles the tracks after the first again.
        String playback = playbackUrl();
        saveLastPlayed();
        UrlManager.getInstance().pendingUrl = playback + ";mediaTime=" + resumeTime + ";paused=1;background=1"
                                              + (shuffled ? ";shuffled=1" : "");
    }

    /**
     * Stops and closes the player, keeping the session and the position.
     */
    public void stopAndCleanup()
    {
        // position() falls back to resumeTime when no player exists, so only an open player
        // updates it.
        if (player != null) {
            resumeTime = position();
        }
        Player p = player;
        // The fields are cleared before closing, so position() and the canvas see no player from
        // here on even if close throws.
        player = null;
        volumeControl = null;
        if (p != null) {
            try {
                p.close();
            } catch (Exception e) {
            }
        }
        // Each resource is closed in its own try, so a failure closing one does not keep the
        // others open.
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (Exception e) {
        }
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (Exception e) {
        }
        stream = null;
        connection = null;
        // Keeping the display awake ends with the player; play and togglePause turn it on again.
        DeviceProfile.disableKeepAwake();
    }

    /**
     * Ends the session.
     */
    public void release()
    {
        GDebug.out.println("MainScreens.release");
        // LASTPLAYED is written here only while a player is open; otherwise the value last saved
        // by play or pausePlayback stays.
        if (player != null) {
            resumeTime = position();
            saveLastPlayed();
        }
        stopAndCleanup();
        GrooveEventManager.removeGrooveEventListener(this);
        // A session released after another has replaced it leaves the newer session's static
        // fields alone.
        if (instance == this) {
            instance = null;
            current = null;
            screen = null;
        }
    }

    // playback

    private Song song()
    {
        return songs[order[track.position]];
    }

    private void play() throws Exception
    {
        // The start point is taken before stopAndCleanup, which would overwrite resumeTime with
        // the old player's position; callers set resumeTime to 0 to start a track from its
        // beginning.
        long start = resumeTime;
        stopAndCleanup();
        Song song = song();
        label = labelFor(song);
        // Koz and kzi files go through KozPlayer with the song's hash; RTSP streams are opened by
        // URL; other paths are read through a file connection, whose connection and stream are
        // kept so stopAndCleanup can close them.
        if (Song.isKozFile(song.path) || Song.isKziFile(song.path)) {
            player = new KozPlayer(song.path, song.hash);
        } else if (Song.isRtsp(song.path)) {
            player = Manager.createPlayer(song.path);
        } else {
            connection = FileUtil.openConnection(song.path, Connector.READ);
            stream = connection.openInputStream();
            player = Manager.createPlayer(stream, mimeType(song.path));
        }
        player.addPlayerListener(this);
        // realize and prefetch come before getControl and setMediaTime, which need a realized
        // player.
        player.realize();
        player.prefetch();
        volumeControl = (VolumeControl) ((Controllable) player).getControl("VolumeControl");
        // A stored level of -1 leaves the player's own volume; otherwise the level set on the
        // volume bar carries over from track to track.
        if (volumeControl != null && VolumeBar.getCurrentLevel() != -1) {
            volumeControl.setLevel(VolumeBar.getCurrentLevel());
        }
        if (start > 0) {
            player.setMediaTime(start);
        }
        // ended is reset so a flag left by the previous track cannot skip this one.
        ended = false;
        paused = false;
        player.start();
        DeviceProfile.enableKeepAwake();
        saveLastPlayed();
    }

    private static String mimeType(String path)
    {
        // Suffixes are matched without regard to case: ".mp3" gives audio/mpeg, ".aac" the
        // device's audio type, and anything else is treated as audio/mp4.
        return path.toLowerCase().endsWith(".mp3") ? "audio/mpeg" : path.toLowerCase().endsWith(".aac") ? DeviceProfile.getAudioMimeType() : "audio/mp4";
    }

    private TrackLabel labelFor(Song song)
    {
        if (Song.isRtsp(song.path)) {
            // A stream shows ";SONGTITLE=" or else its file name, and an absent duration of -1
            // becomes 0.
            return new TrackLabel(streamTitle != null ? streamTitle : song.fileName, "", "", Math.max(streamDuration, 0));
        }
        // An empty title falls back to the file name.
        return new TrackLabel(song.title.length() > 0 ? song.title : song.fileName, song.artist, song.album, 0);
    }

    private long position()
    {
        // Negative media times, such as Player.TIME_UNKNOWN, count as 0.
        return player != null ? Math.max(GPlayer.getMediaTimeInMicroSeconds(player), 0) : resumeTime;
    }

    private void togglePause() throws Exception
    {
        // With no player, play reopens the track at resumeTime, as after pausePlayback or a failed
        // tick.
        if (player == null) {
            play();
        } else if (paused) {
            player.start();
            paused = false;
            DeviceProfile.enableKeepAwake();
        } else {
            player.stop();
            paused = true;
            // The position is kept so that a close followed by play resumes where playback was
            // paused.
            resumeTime = position();
            DeviceProfile.disableKeepAwake();
        }
    }

    private void next() throws Exception
    {
        // When moveNext reports no next track, the current one goes on playing.
        if (track.moveNext()) {
            resumeTime = 0;
            play();
        }
    }

    /**
     * Within the first 5 seconds of a track goes to the one before, else to the start of this one.
     */
    private void previous() throws Exception
    {
        if (player == null || GPlayer.isFirst5(player)) {
            track.movePrevious();
        }
        // Either way the track starts from its beginning.
        resumeTime = 0;
        play();
    }

    private void seek(int step) throws Exception
    {
        if (player != null) {
            // The jump grows with how long the key has been held: if elapsedIntervals returns 2,
            // each repeat moves 5 × 3 = 15 seconds.
            long seconds = 5L * (1 + seekCounter.elapsedIntervals());
            // Backward seeks stop at 0; forward ones are not limited here.
            player.setMediaTime(Math.max(0, position() + step * seconds * 1000000L));
        }
    }

    private void changeVolume(int step)
    {
        if (volumeControl != null) {
            volumeControl.setLevel(volumeControl.getLevel() + step);
            // The level is read back after setting it, so VolumeBar keeps what the control
            // accepted rather than a value past its range.
            VolumeBar.setCurrentLevel(volumeControl.getLevel());
            volumeOverlay.setVisible(true);
        }
    }

    /**
     * The tracks still to come are played in a random order.
     */
    private void shuffle()
    {
        Random random = new Random();
        // Only positions after the current one are shuffled, so the track playing and those
        // already played keep their places.
        int from = track.position + 1;
        for (int i = order.length - 1; i > from; i--) {
            // j falls between from and i inclusive. Example: 5 tracks at position 1 give from 2,
            // and i runs 4 then 3; position 2 takes whatever is left.
            int j = from + Math.abs(random.nextInt() % (i - from + 1));
            int t = order[i];
            order[i] = order[j];
            order[j] = t;
        }
        shuffled = true;
    }

    /**
     * The tracks from the current one on, as a Playback URL.
     */
    private String playbackUrl()
    {
        StringBuffer sb = new StringBuffer("Playback:");
        try {
            for (int i = 0; i < order.length; i++) {
                if (i > 0) {
                    sb.append(';');
                }
                // Position i counts from the current track and wraps: with 4 tracks at position 2
                // the positions come out 2, 3, 0, 1.
                sb.append(UriUtils.encodeUri(songs[order[(track.position + i) % order.length]].path));
            }
        } catch (Exception e) {
        }
        // If encoding fails, the URL holds only the tracks appended before the failure.
        return sb.toString();
    }

    /**
     * LASTPLAYED holds what follows "Playback:", the current track first.
     */
    private void saveLastPlayed()
    {
        try {
            // The stored value is the track list without its "Playback:" prefix, followed by the
            // position in microseconds.
            Settings.setValue("LASTPLAYED", playbackUrl().substring("Playback:".length()) + ";mediaTime=" + position());
        } catch (Exception e) {
            GDebug.out.println("MainScreens.saveLastPlayed " + e);
        }
    }

    // events

    public void playerUpdate(Player p, String event, Object data)
    {
        // A GPlayer's events may come from the player it wraps, so that one counts as current too;
        // events from a player already replaced are ignored.
        boolean currentPlayer = p == player || (player instanceof GPlayer && p == ((GPlayer) player).player);
        if (currentPlayer && event == PlayerListener.END_OF_MEDIA) {
            // Only the flag is set here; the track change happens in tick.
            ended = true;
        }
    }

    /**
     * Headset keys: play/pause, next, previous and stop.
     */
    public void bluetoothKeyEvent(String keyName, String keyCode)
    {
        try {
            // Name and code are joined and upper-cased so either may carry the word.
            String key = (keyName + " " + keyCode).toUpperCase();
            // The tests run in this order, so a key naming both NEXT and PLAY counts as next, and
            // STOP is checked before PLAY and PAUSE.
            if (key.indexOf("NEXT") >= 0 || key.indexOf("FORWARD") >= 0) {
                next();
            } else if (key.indexOf("PREV") >= 0 || key.indexOf("REWIND") >= 0) {
                previous();
            } else if (key.indexOf("STOP") >= 0) {
                // Stop only pauses; it never resumes a paused track.
                if (!paused) {
                    togglePause();
                }
            } else if (key.indexOf("PLAY") >= 0 || key.indexOf("PAUSE") >= 0) {
                togglePause();
            }
        } catch (Exception e) {
            SubMIDletGroove.m_instanceStatic.handleException(e, "MainScreens.bluetoothKeyEvent");
        }
    }

    /**
     * The now-playing screen: the track, its place in the list, the time played, the repeat and
     * shuffle state and the volume. Fire pauses and resumes, left and right go to the track
     * before and after (held, they seek), up and down set the volume.
     */
    public final class NowPlayingCanvas extends BaseCanvas
    {
        /**
         * Each pair of commands with equal priority stands for one toggle; updateCommands adds
         * only the one that fits the current state.
         */
        private final Command backCommand = new Command(Skin.m_skin.backLabel(), Command.BACK, 0);
        private final Command pauseCommand = new Command(Skin.m_skin.pauseLabel(), Command.SCREEN, 1);
        private final Command resumeCommand = new Command(Skin.m_skin.getResumeLabel(), Command.SCREEN, 1);
        private final Command repeatCommand = new Command(Skin.m_skin.repeatOnText(), Command.SCREEN, 2);
        private final Command noRepeatCommand = new Command(Skin.m_skin.repeatOffText(), Command.SCREEN, 2);
        private final Command shuffleCommand = new Command(Skin.m_skin.shuffleOnText(), Command.SCREEN, 3);
        private final Command noShuffleCommand = new Command(Skin.m_skin.shuffleOffText(), Command.SCREEN, 3);
        /**
         * Flips on each paint while paused, so the time blinks; it stays on while playing.
         */
        private boolean blinkOn = true;
        // LEFT or RIGHT while pressed and not yet held: the track changes when it is released
        private int tapped = 0;

        NowPlayingCanvas()
        {
            setCommandListener(this);
            updateCommands();
        }

        private void updateCommands()
        {
            menu.setCommand(backCommand, "0:back");
            // Resume shows whenever no player is open, as well as when paused.
            menu.add(paused || player == null ? resumeCommand : pauseCommand, null);
            menu.add(repeat ? noRepeatCommand : repeatCommand, null);
            menu.add(shuffled ? noShuffleCommand : shuffleCommand, null);
            menu.refresh();
        }

        public final void paint(Graphics g)
        {
            int w = getWidth(), h = getHeight();
            g.setColor(backgroundColor);
            g.fillRect(0, 0, w, h);
            int y = drawText(g, "\\B" + Skin.m_skin.nowPlayingTitle(), 0, 0, w, 1, Graphics.HCENTER);
            y += margin;
            if (label != null) {
                y = drawText(g, label.boldLabel, margin, y, w - 2 * margin, 2);
                y = drawText(g, label.formattedLine, margin, y, w - 2 * margin, 1);
            }
            y = drawText(g, (track.position + 1) + " / " + songs.length
                         + (repeat ? "  " + Skin.m_skin.repeatOnText() : "")
                         + (shuffled ? "  " + Skin.m_skin.shuffleOnText() : ""), margin, y + margin, w - 2 * margin, 1);
            // When the player gives no duration, a stream's ";streamDuration=" is used: 240
            // seconds gives 240,000,000 microseconds.
            long duration = player != null ? GPlayer.getDurationInMicroSeconds(player) : Player.TIME_UNKNOWN;
            if (duration == Player.TIME_UNKNOWN && streamDuration > 0) {
                duration = streamDuration * 1000000L;
            }
            progressBar.drawTime(g, null, margin, h - lineHeight - margin, w, lineHeight, blinkOn, paused,
                                 GPlayer.getSeconds(position(), 0), GPlayer.getSeconds(duration, -1),
                                 Skin.m_skin.getInactiveGradient(), Skin.m_skin.getActiveGradient(), Skin.m_skin.darkGradient());
            blinkOn = paused ? !blinkOn : true;
            if (volumeControl != null) {
                // The volume bar covers the middle third of the width, from an eighth of the
                // height down to seven eighths.
                volumeOverlay.paint(g, w / 3, h / 8, w / 3, 3 * h / 4, true, Skin.m_skin.getActiveGradient()[1], volumeControl);
            }
        }

        public final void keyPressed(int keyCode)
        {
            try {
                switch (getGameAction(keyCode)) {
                    case FIRE:
                        togglePause();
                        break;
                    case RIGHT:
                    case LEFT:
                        // LEFT and RIGHT only start a press here: a release changes the track, a
                        // repeat seeks, and the seek jump is measured from this moment.
                        seekCounter.reset();
                        tapped = getGameAction(keyCode);
                        break;
                    case UP:
                        changeVolume(10);
                        break;
                    case DOWN:
                        changeVolume(-10);
                        break;
                    default:
                        // Other keys return without updating commands or repainting.
                        return;
                }
            } catch (Exception e) {
                SubMIDletGroove.m_instanceStatic.handleException(e, "MainScreens.keyPressed " + keyCode);
            }
            // Runs after errors as well, so the commands and screen follow whatever state the
            // failed action left.
            updateCommands();
            repaint();
        }

        public final void keyRepeated(int keyCode)
        {
            try {
                int action = getGameAction(keyCode);
                if (action == RIGHT || action == LEFT) {
                    // Once the key repeats, the press becomes a seek and the later release no
                    // longer changes the track.
                    tapped = 0;
                    seek(action == RIGHT ? 1 : -1);
                } else if (action == UP || action == DOWN) {
                    // Held UP or DOWN steps the volume again through keyPressed.
                    keyPressed(keyCode);
                }
            } catch (Exception e) {
                SubMIDletGroove.m_instanceStatic.handleException(e, "MainScreens.keyRepeated " + keyCode);
            }
        }

        public final void keyReleased(int keyCode)
        {
            int action = getGameAction(keyCode);
            // A release counts only for the direction that was pressed and not held.
            if (tapped == 0 || action != tapped) {
                return;
            }
            tapped = 0;
            try {
                if (action == RIGHT) {
                    next();
                } else {
                    previous();
                }
            } catch (Exception e) {
                SubMIDletGroove.m_instanceStatic.handleException(e, "MainScreens.keyReleased " + keyCode);
            }
            updateCommands();
            repaint();
        }

        public final void commandAction(Command c, Displayable d)
        {
            try {
                if (c == backCommand) {
                    // Going back leaves the session playing; only release ends it.
                    UrlManager.getInstance().gotoUrl(null, menu.getUrl(c));
                    return;
                }
                if (c == pauseCommand || c == resumeCommand) {
                    togglePause();
                } else if (c == repeatCommand || c == noRepeatCommand) {
                    repeat = !repeat;
                } else if (c == shuffleCommand) {
                    shuffle();
                } else if (c == noShuffleCommand) {
                    // back to the list's order, on the same track
                    track.position = order[track.position];
                    // The position now holds the song's index in the list: order {0,3,1,2} at
                    // position 1 plays song 3, so position becomes 3 and stays on that song once
                    // order is the identity again.
                    for (int i = 0; i < order.length; i++) {
                        order[i] = i;
                    }
                    shuffled = false;
                }
            } catch (Exception e) {
                SubMIDletGroove.m_instanceStatic.handleException(e, "MainScreens.commandAction " + c.getLabel());
            }
            updateCommands();
            repaint();
        }

        /**
         * A resume shows the player again.
         */
        public final void pauseApplication()
        {
            // The history gets "NowPlaying:" so a restart returns to the player screen.
            UrlManager.getInstance().pushUrl("NowPlaying:");
        }
    }
}
