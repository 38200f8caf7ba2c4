/*
 * Fetches a song's preview details, builds a song-info page from them, then downloads and plays
 * the preview audio on that page. startPreview asks the service for the song's plist, reads the
 * audio file's ID3 header to label the page and pick its buttons, and hands everything to the
 * private constructor. The constructor downloads the whole file into memory and waits until
 * downloadComplete is set, which only the FIRE handler does. It then wraps the bytes in a
 * KozInputStream and starts an MMAPI Player. Key, command and player events toggle pause and
 * volume. stopAndCleanup closes the player and interrupts the constructing thread when the screen
 * is left or the application pauses.
 */
package unnamed;

import com.jalretia.mobile.GDebug;
import com.jalretia.mobile.Skin;
import com.jalretia.mobile.SubMIDletGroove;
import com.jalretia.mobile.media.GPlayer;
import com.jalretia.mobile.media.Id3Header;
import com.jalretia.mobile.media.KozHeader;
import com.jalretia.mobile.util.GVector;
import com.jalretia.mobile.util.InterruptableThread;
import com.jalretia.mobile.util.Variable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class PreviewManager extends BaseScreen implements PlayerListener
{
	/**
	 * Passed to getArtistPicture as its default; paintContent skips drawing when artwork is null.
	 */
	private static final javax.microedition.lcdui.Image defaultArtwork = null;
	
	/**
	 * Shown by the volume keys or a VOLUME_CHANGED event, and hidden by the next key or command.
	 */
	private final VolumeBar volumeOverlay = new VolumeBar();
	
	private Thread playerThread = null; // constructing thread, interrupted on cleanup
	private final javax.microedition.lcdui.Image artwork;
	private ArtworkView artworkView = null;
	private Player player = null;
	private VolumeControl volumeControl = null;
	/**
	 * Last buffer percentage reported by the DownloadStream during the download loop, drawn as the
	 * buffering bar.
	 */
	private int bufferPercent = 0;
	/**
	 * downloadComplete is the start gate the constructor spins on. started turns true on the
	 * player's STARTED event. blink_on flips on each paint while paused. Once volumeAdjusted is
	 * set, VOLUME_CHANGED events no longer show the overlay.
	 */
	private boolean downloadComplete = false, paused = false, started = false, blink_on = true, volumeAdjusted = false;
	private final String sourceUrl;
	/**
	 * First and last selectable entries. currentIndex is the first selectable one, and its
	 * values[1] carries the play/pause label.
	 */
	private final int firstIndex, currentIndex, lastIndex;
	
	public static void startPreview(String url) throws Exception
	{
		WaitScreen wait_ui = UrlManager.getInstance().waitScreen;
		if (wait_ui != null)
		{
			wait_ui.showCommands(false);
			wait_ui.message = Skin.m_skin.getGettingPreviewMessage();
		}
		// Drops the three-character prefix and adds "P", so "0:S123" becomes "P123" before the
		// purchase URL is built.
		final PlistResponse song_details = new PlistResponse(ServiceUrls.buildPurchaseUrl("P" + url.substring("0:S".length() )), null);
		// A response that carries catalogs is shown as an ordinary catalog screen instead of a
		// preview.
		if (song_details.catalogs.length > 0)
		{
			new BaseScreen(null, song_details.catalogs[0]);
			return;
		}
		final String file_url = song_details.getMediaUrl();
		final String flyout_string = song_details.getFlyoutString(), flyout_string_url = song_details.getFlyoutStringUrl(), explicit = song_details.getExplicit(), duration = song_details.getSongDuration(), bundle = song_details.getBundle(), bundle_url = song_details.getBundleUrl();
		final boolean has_bundle = (bundle != null) && (bundle_url != null);
		// This stream is parsed by Id3Header here and then drained by the constructor's download
		// loop.
		final DownloadStream file = new DownloadStream(file_url, null, 0);
		final Id3Header header = new Id3Header(file, true);
		final String simple_title = header.getTitle("");
		// A non-empty explicit marker is prefixed to the title, unless the title is null.
		final String title = (explicit != null) && (explicit.length() > 0) && (simple_title != null) ? (explicit + simple_title) : simple_title;
		// duration is parsed as a decimal int, so a non-numeric value throws NumberFormatException
		// out of startPreview; a missing one gives 0.
		final TrackLabel label = new TrackLabel(title, header.getArtist(""), header.getAlbum(""), (duration != null) ? Integer.parseInt(duration) : 0);
		final Image artwork = header.getArtistPicture(defaultArtwork);
		final String path = SongCache.getInstance().getPathForHeader(header);
		// The cached file's type picks the action row: a Koz file offers Playback, a Kzi file
		// ResumeDownload, and anything else the buy rows.
		final boolean koz = Song.isKziFile(path), coz = Song.isKozFile(path);
		
		final GVector variables = new GVector();
		variables.addElement(new Variable("PAGETITLE", Skin.m_skin.getSongInfoTitle() ));
		variables.addElement(new Variable("ROWWIDTH", "1" ));
		variables.addElement(new Variable("SOFTKEY1", Skin.m_skin.getLicenseInfoLabel(), "0:JSLicenseInfo" ));
		variables.addElement(new Variable("SOFTKEY8", Skin.m_skin.getGoToStoreLabel(), "0:HOME" ));
		variables.addElement(new Variable("SOFTKEY9", Skin.m_skin.getGoToPlayerLabel(), "0:MM" ));
		if (DeviceProfile.isPpcDevice())
			variables.addElement(new Variable("SOFTKEY10", Skin.m_skin.getExitLabel(), "0:exit" ));
		// Service-supplied variables are appended after the fixed soft keys.
		for (int i=0; i<song_details.variables.length; i++)
			variables.addElement(song_details.variables[i]);
		
		final GVector rows = new GVector();
		rows.addElement(new String[] { "5", "\\T2" + label.boldLabel });
		rows.addElement(new String[] { "0", label.formattedLine });
		rows.addElement(new String[] { "0", Skin.m_skin.getPreviewButtonLabel(), "" }); // play/pause status
		if (coz)
			rows.addElement(new String[] { "Playback", Skin.m_skin.getPlayButtonLabel(), UriUtils.encodeUri(path) });
		else if (koz)
			rows.addElement(new String[] { "ResumeDownload", Skin.m_skin.getDownloadButtonLabel(), UriUtils.encodeUri(path) });
		else
		{
			// With no flyout string the plain buy label is used. One starting with backslash-star
			// is used as given. Otherwise the flyout goes between \F and \f after the buy label.
			final String flyout_label = (flyout_string == null) ? Skin.m_skin.getBuySongButtonLabel() : flyout_string.startsWith("\\*") ? flyout_string : (Skin.m_skin.getBuySongButtonLabel() + "\\F" + flyout_string + "\\f");
			// Without a flyout URL, the text from two characters past the first '-' up to the last
			// '-' is used, so "a-X42-b" gives "S42". With a flyout URL, its "2:" prefix is
			// dropped.
			final String flyout_url = (flyout_string_url != null) ? flyout_string_url.substring("2:".length() ) : ("S" + file_url.substring((file_url.indexOf('-') + 2), file_url.lastIndexOf('-') ) );
			rows.addElement(new String[] { "2", flyout_label, flyout_url });
			if (has_bundle)
				rows.addElement(new String[] { "2", bundle, bundle_url.substring("2:".length() ) });
		}
		
		new PreviewManager(url, new Catalog("PREVIEWMANAGER", variables.toVariableArray(), rows.toStringArrayArray() ), file, header, title, artwork);
	}
	
	private PreviewManager(String url, Catalog current, DownloadStream file, Id3Header header, String title, javax.microedition.lcdui.Image artwork) throws Exception
	{
		super(url, current);
		InputStream input = null;
		playerThread = Thread.currentThread();
		// If no entry is selectable, first and current fall back to 0 and last to the final entry.
		int first_entry = 0, current_entry = 0, last_entry = entries.length - 1;
		for ( ; first_entry<entries.length; first_entry++) // find first selectable line
			if (entries[first_entry].selectable)
			{
				current_entry = first_entry;
				break;
			}
		firstIndex = current_entry;
		currentIndex = current_entry;
		for (int i=entries.length-1; i>=0; i--)
			if (entries[i].selectable)
			{
				last_entry = i;
				break;
			}
		lastIndex = last_entry;
		sourceUrl = url;
		this.artwork = artwork;
		try
		{
			// stopAndCleanup on another thread interrupts this thread, and these allowInterrupt
			// calls are where the constructor checks for that.
			InterruptableThread.allowInterrupt();
			
			// download
			final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			// The download lands in buffer through the stream's outputStream. The read loop below
			// only drives it and records progress.
			file.outputStream = buffer;
			final byte[] data = new byte[1024];
			for (int bytes=0; (bytes = file.read(data)) != -1; )
				bufferPercent = file.getBufferPercent();
			// file is nulled after closing so the finally block does not close it again.
			file.close();
			file = null;
			System.gc();
			// Playback waits here, polling every 100 ms, until the FIRE handler sets
			// downloadComplete.
			while (!downloadComplete)
			{
				Thread.sleep(100);
				InterruptableThread.allowInterrupt();
			}
			
			// create player, set up
			final byte[] bytes = buffer.toByteArray();
			final InputStream bas = new ByteArrayInputStream(bytes, 0, bytes.length);
			input = bas;
			
			// The Koz header's major version picks the MIME type: 100 uses the device's audio
			// type, 101 uses audio/mp4, and any other version ends the preview with an error page.
			final KozHeader koz_header = new KozHeader(bas);
			String mime_type;
			if (koz_header.m_versionMajor == 100)
			{
				// input now names the wrapper, so the finally block closes the wrapper rather than
				// bas.
				input = new KozInputStream(bas, header, koz_header, title, null);
				mime_type = DeviceProfile.getAudioMimeType();
			}
			else if (koz_header.m_versionMajor == 101)
			{
				input = new KozInputStream(bas, header, koz_header, title, null);
				mime_type = "audio/mp4";
			}
			else
				throw new TextEntryIoException(null, Skin.m_skin.previewErrorPage(title, "PreviewManager.start unknown Koz file version " + koz_header.m_versionMajor));
			
			player = Manager.createPlayer(input, mime_type);
			// A cleanup that ran before the player existed has left only its interrupt request.
			InterruptableThread.allowInterrupt();
			Runtime.getRuntime().gc();
			// The listener is registered before start, so the STARTED event reaches playerUpdate.
			player.realize();
			player.addPlayerListener(this);
			player.prefetch();
			// The cast result may be null. Every volume path below checks volumeControl first.
			volumeControl = (VolumeControl )((Controllable )player).getControl("VolumeControl");
			player.start();
			
			DeviceProfile.enableKeepAwake();
			
			// A saved level of -1 means none is stored. Otherwise the saved level is reapplied to
			// this player.
			if ((volumeControl != null) && (VolumeBar.getCurrentLevel() != -1) )
			{
				final int level = VolumeBar.getCurrentLevel();
				volumeControl.setLevel(level);
				VolumeBar.setCurrentLevel(level);
				volumeAdjusted = true;
				volumeOverlay.setVisible(false);
			}
			repaint();
		}
		catch (Exception e)
		{
			// Any failure closes the player and clears commands before the exception goes on to
			// startPreview's caller.
			stopAndCleanup();
			throw e;
		}
		finally
		{
			// Closes whatever is still open on both success and failure; close errors are ignored.
			if (file != null)
				try { file.close(); }
					catch (Exception e) { } // bury
			
			if (input != null)
				try { input.close(); }
					catch (Exception e) { } // bury
		}
	}
	
	/**
	 * Stops playback and releases the player before the base screen pauses.
	 */
	public final void pauseApplication()
	{
		GDebug.out.println("PreviewManager.pauseApplication");
		try
			{ stopAndCleanup(); }
		catch (Exception e)
			{ SubMIDletGroove.m_instanceStatic.handleException(e, "PreviewManager.pauseApplication"); }
		
		super.pauseApplication();
	}
	
	public final void commandAction(Command command, Displayable displayable)
	{
		GDebug.out.println("PreviewManager.commandAction " + command.getLabel() );
		try
		{
			String action = commands.actionFor(command);
			if (action != null)
			{
				// While the volume overlay is up, a command only hides it; the next command
				// navigates.
				if (volumeOverlay.isVisible())
				{
					volumeOverlay.setVisible(false);
					repaint();
				}
				else
					navigate(null, action);
				return;
			}
			action = commands.backActionFor(command);
			if (action != null)
				navigate(sourceUrl, action);
		}
		catch (Exception e)
			{ SubMIDletGroove.m_instanceStatic.handleException(e, "PreviewManager.commandAction " + command.getLabel() ); }
	}
	
	public final void playerUpdate(javax.microedition.media.Player player, String event, Object object)
	{
		GDebug.out.println("PreviewManager.playerUpdate " + player + " Event=" + event + " Object=" + object);
		try
		{
			if (event == PlayerListener.STARTED)
			{
				started = true;
				updatePending = false;
				entries[currentIndex].values[1] = Skin.m_skin.getPauseButtonLabel();
			}
			if (event == PlayerListener.END_OF_MEDIA)
			{
				repaint();
				togglePause();
				entries[currentIndex].values[1] = Skin.m_skin.getPreviewButtonLabel();
				updatePending = false;
			}
			// Volume changes show the overlay, unless a saved level was applied at start.
			if ((event == PlayerListener.VOLUME_CHANGED) && (volumeControl != null) && ! volumeAdjusted)
			{
				volumeOverlay.setVisible(true);
				repaint();
			}
		}
		catch (Exception e)
			{ SubMIDletGroove.m_instanceStatic.handleException(e, "PreviewManager.playerUpdate event=" + event); }
	}
	
	public final void paint(Graphics g) { super.paint(g); }
	
	public final void keyRepeated(int keyCode) { super.keyRepeated(keyCode); }
	
	public final void keyPressed(int keyCode)
	{
		GDebug.out.println("PreviewManager.keyPressed " + keyCode);
		try
		{
			// Any key first only hides a visible overlay.
			if (volumeOverlay.isVisible())
			{ volumeOverlay.setVisible(false); repaint(); }
			else if ((DeviceProfile.getPpc6800KeyCode() != 0) && (keyCode == DeviceProfile.getPpc6800KeyCode()) )
			{
				if (volumeControl != null)
				{
					volumeControl.setLevel(volumeControl.getLevel() + 5);
					VolumeBar.setCurrentLevel(volumeControl.getLevel());
					volumeOverlay.setVisible(true);
					repaint();
				}
			}
			else if ((DeviceProfile.getPpc6800AltKeyCode() != 0) && (keyCode == DeviceProfile.getPpc6800AltKeyCode() ) )
			{
				if (volumeControl != null)
				{
					volumeControl.setLevel(volumeControl.getLevel() - 5);
					VolumeBar.setCurrentLevel(volumeControl.getLevel());
					volumeOverlay.setVisible(true);
					repaint();
				}
			}
			else
			{
				switch (getGameAction(keyCode))
				{
				case Canvas.FIRE:
					// FIRE on the play row first stops the music player, or releases the manager's
					// player when no music is playing.
					if (super.selectedIndex == currentIndex)
					{
						if (SubMIDletGroove.nowPlaying())
						{
							MainScreens.current.stopAndCleanup(); // stop music player
							repaint();
						}
						else
							SubMIDletGroove.m_instanceStatic.m_manager.releasePlayer();
						
						// After STARTED, FIRE pauses or resumes. Before it, FIRE flips
						// downloadComplete, which releases the constructor's wait loop, and the
						// label follows that state.
						if (started)
						{
							togglePause();
							entries[currentIndex].values[1] = paused ? Skin.m_skin.getPreviewButtonLabel() : Skin.m_skin.getPauseButtonLabel();
							updatePending = false;
						}
						else
						{
							downloadComplete = ! downloadComplete; // Toggle
							updatePending = false;
							entries[currentIndex].values[1] =  downloadComplete ? Skin.m_skin.getPauseButtonLabel() : Skin.m_skin.getPreviewButtonLabel();
						}
					}
					else
						navigate(null, super.entries[super.selectedIndex].getAction() );
					break;
				default:
					super.keyPressed(keyCode);
				}
			}
		}
		catch (Exception e)
			{ SubMIDletGroove.m_instanceStatic.handleException(e, "PreviewManager.keyPressed " + keyCode); }
	}
	
	public final int paintContent(Graphics g, int Y)
	{
		// Example: a 240x320 canvas with a 16-pixel font puts the bar at y=299, 230 wide and 16
		// high.
		final int canvasHeight = getHeight(), canvasWidth = getWidth(), fontHeight	= g.getFont().getHeight(), progressBarWidth = (canvasWidth - 10), progressBarMinY = (canvasHeight - fontHeight - 5), progressBarHeight = fontHeight;
		
		// Paint Artwork (if necessary)
		if (super.artworkVisible && (artwork != null))
		{
			// screenTop walks up from Y by the heights of the selectable rows, and screenWidth
			// takes the widest of them. The artwork is fitted right of those rows and above the
			// bar, with 5-pixel margins.
			int screenTop = Y, screenWidth = 0;
			for (int i=firstIndex; i<=lastIndex; i++)
			{
				screenTop -= entries[i].height;
				screenWidth = (entries[i].width > screenWidth) ? entries[i].width : screenWidth;
			}
			artworkView = ArtworkView.fit(artworkView, artwork, (canvasWidth - screenWidth - 10), (progressBarMinY - screenTop - 10));
			artworkView.draw(g, (canvasWidth - artworkView.getWidth() - 5), (screenTop + 5), true);
		}
		
		// Progress Bar (if necessary)
		if (downloadComplete)
		{
			// The buffering bar shows only after FIRE has set downloadComplete and while the
			// download figure is below 100.
			if (bufferPercent < 100)
				progressBar.drawProgress(g, 5, progressBarMinY, progressBarWidth, progressBarHeight, bufferPercent, "Buffering", Skin.m_skin.getInactiveGradient(), Skin.m_skin.getActiveGradient() );
		}
		
		// Time Bar (if necessary)
		if ((player != null) && started)
		{
			final long mediaTime = GPlayer.getMediaTimeInMicroSeconds(player), durationTime = GPlayer.getDurationInMicroSeconds(player);
			final int duration = GPlayer.getSeconds(durationTime, -1), position = GPlayer.getSeconds(mediaTime, -1);
			final int title_width = 5;
			// When the media time equals the duration, the position shows as 0, so a finished
			// preview reads from the start.
			progressBar.drawTime(g, null, title_width, progressBarMinY, canvasWidth, progressBarHeight,
				blink_on, paused, (position >= 0) && (mediaTime == durationTime) ? 0 : position, duration,
				Skin.m_skin.getInactiveGradient(), Skin.m_skin.getActiveGradient(), Skin.m_skin.darkGradient());
			// While paused, the time display blinks by toggling on every repaint.
			blink_on = paused ? ! blink_on : blink_on;
		}
		if (volumeControl != null)
			volumeOverlay.paint(g, (canvasWidth / 3), (canvasHeight / 8), (canvasWidth / 3), (3 * canvasHeight / 4), true, Skin.m_skin.getActiveGradient()[1], volumeControl);
		// Returns the bottom edge of the bar, which is canvasHeight - 5.
		return progressBarMinY + progressBarHeight;
	}
	
	private void navigate(String source_url, String destination_url)
	{
		// The player is closed before leaving, so audio stops before the next screen opens.
		stopAndCleanup();
		UrlManager.getInstance().gotoUrl(source_url, destination_url);
	}
	
	/**
	 * Flips paused and stops or restarts the player to match, with keep-awake following playback.
	 */
	private void togglePause() throws javax.microedition.media.MediaException
	{
		paused	= (paused) ? false : true;
		if (paused)
		{
			player.stop();
			DeviceProfile.disableKeepAwake();
		}
		else
		{
			player.start();
			DeviceProfile.enableKeepAwake();
		}
	}
	
	private void stopAndCleanup()
	{
		GDebug.out.println("PreviewManager.stop_and_cleanup");
		commands.clear();
		volumeControl = null;
		volumeOverlay.setVisible(false);
		// Interrupts the constructing thread only when cleanup runs on another thread, so a
		// constructor still downloading or waiting for FIRE is stopped. From the constructor
		// itself, or on a second call, this is skipped.
		if ((playerThread != null) && (playerThread != Thread.currentThread() ) )
		{
			playerThread.interrupt();
			playerThread = null;
		}
		// Nulling the player stops the time bar from painting and lets repeated calls skip the
		// close.
		if (player != null)
		{
			player.close();
			player = null;
		}
		DeviceProfile.disableKeepAwake();
	}
}
