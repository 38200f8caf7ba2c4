/*
 * Records up to ten seconds of microphone audio, posts it to a server and acts on the reply, all
 * inside the constructor, which blocks until the reply is handled or an exception is thrown. The
 * recording sits in an in-memory buffer and is sent as the body of an HTTP POST to the given URL.
 * The same buffer then collects the reply text, which is kept in status and passed to
 * parseResponse. parseResponse either flags that nothing matched, or pulls artist and title from
 * tagged text and navigates to a search built from them. While the constructor polls, keyPressed
 * can end recording early by moving the shared deadline, and paint reads that same deadline to
 * draw progress and the seconds left.
 */
package unnamed;

import com.jalretia.mobile.GDebug;
import com.jalretia.mobile.Skin;
import com.jalretia.mobile.SubMIDletGroove;
import com.jalretia.mobile.util.InterruptableThread;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.RecordControl;

public final class AudioCapture extends BaseCanvas
{
	/**
	 * Loaded once for the class; paint checks it for null and skips the indicator in that case.
	 */
	private final static Image microphoneImage = ArtworkView.loadImage("/com/jalretia/mobile/img/microphone.PNG");
	/**
	 * One shared instance, because commandAction recognises it by reference.
	 */
	private final static Command backCommand = new Command(Skin.m_skin.getBackLabel(), Command.BACK, 0);
	private final String url;
	private Player player;
	private RecordControl recordControl;
	/**
	 * Kept between paint calls: ArtworkView.place receives the previous value and returns the one
	 * to draw.
	 */
	private ArtworkView waveform = null;
	/**
	 * Holds the recorded audio first; after the upload it is reset and refilled with the reply
	 * body.
	 */
	private ByteArrayOutputStream audioBuffer;
	/**
	 * Absolute end of recording in milliseconds. The constructor sets it, keyPressed may pull it
	 * forward, and both the polling loop and paint read it, hence volatile.
	 */
	private volatile long deadline;
	/**
	 * Becomes the raw reply text after the upload, and parseResponse replaces it with a message
	 * when nothing matched.
	 */
	public String status = "IDLE";
	/**
	 * Set only by parseResponse; it switches paint to showing just the status text.
	 */
	private boolean noMatches = false;

	public AudioCapture(String url) throws Exception
	{
		this.url = url;

		// call prior to blocking calls
		//
		InterruptableThread.allowInterrupt();

		// Soft keys, listener and current screen are set up before the blocking work, so this
		// canvas is visible and Back is offered while recording.
		super.softKeys.setCommand(backCommand, null);
		super.softKeys.show();
		this.setCommandListener(this);

		SubMIDletGroove.m_instanceStatic.setCurrentDisplayable(this);

		// These start as null so the finally block closes only what was actually opened.
		HttpConnection connection = null;
		OutputStream outputStream = null;
		InputStream responseStream = null;

		// initialize record control
		//
		try
		{
			// get media manager, player
			this.player = Manager.createPlayer("capture://audio");
			// Controls are fetched from a realized player, so realize comes before getControl.
			this.player.realize();

			// get record control
			this.recordControl = (RecordControl)((Controllable)this.player).getControl("RecordControl");

			this.audioBuffer = new ByteArrayOutputStream();
			// The target stream is set before startRecord; player.start then begins the capture
			// itself.
			this.recordControl.setRecordStream(this.audioBuffer);
			this.recordControl.startRecord();
			this.player.start();

			// record for 10 seconds
			//
			this.deadline = System.currentTimeMillis() + 10000;
			// Polls every 100 ms instead of sleeping ten seconds at once, so a deadline moved by
			// keyPressed ends recording within about 100 ms.
			while (this.deadline > System.currentTimeMillis())
			{
				Thread.sleep(100);
				InterruptableThread.allowInterrupt();
			}
			// commit finishes the recording so the captured data is in audioBuffer before it is
			// uploaded.
			this.recordControl.commit();

			connection = (HttpConnection)Connector.open(this.url);
			InterruptableThread.allowInterrupt();

			connection.setRequestMethod(HttpConnection.POST);
			// Headers go on before openOutputStream, since the request can no longer be changed
			// once its body is being written.
			Registration.addRegistrationHeaders(connection);
			outputStream = ((OutputConnection)connection).openOutputStream();
			// The whole recording becomes the POST body in one write.
			outputStream.write(this.audioBuffer.toByteArray());
			outputStream.flush();
			outputStream.close();

			// Reading the response code completes the request; nothing from the reply is read
			// before this.
			int responseCode = connection.getResponseCode();
			// A temporary redirect with a Location header is not followed; its target is turned
			// into an error page link and thrown.
			if (responseCode == HttpConnection.HTTP_MOVED_TEMP && connection.getHeaderField("Location") != null)
				throw new TextEntryIoException(null, Skin.m_skin.storeErrorLinkPage(connection.getHeaderField("Location")));

			InterruptableThread.allowInterrupt(); // openInputStream() may block
			// Any code other than 200 becomes an error page naming that code.
			if (responseCode != HttpConnection.HTTP_OK)
				throw new TextEntryIoException(null, Skin.m_skin.storeErrorPage("HTTP responseCode=" + responseCode));

			responseStream = ((InputConnection)connection).openInputStream();
			// The recorded audio is no longer needed, so the buffer is emptied and reused for the
			// reply.
			this.audioBuffer.reset();
			byte[] buffer = new byte[2048];
			while (true)
			{
				// Reads in 2048-byte chunks until end of stream, writing only the bytes each read
				// returned.
				int ui32BytesRead = responseStream.read(buffer);
				if (ui32BytesRead == -1)
					break;

				this.audioBuffer.write(buffer, 0, ui32BytesRead);
			}
			this.audioBuffer.flush();
			this.audioBuffer.close();

			// Decoded with the platform default encoding.
			this.status = this.audioBuffer.toString();

			responseStream.close();

			try
			{
				// Any exception while parsing, such as a substring on a missing closing tag, is
				// replaced by an error page holding the raw reply text.
				parseResponse(this.status);
			}
			catch (final Exception e)
			{
				throw new TextEntryIoException(null, this.status);
			}
		}
		finally
		{
			// Runs on success and on every exception thrown above, so the capture player is closed
			// either way.
			try
			{
				// Every close swallows failures so an exception from the main block is not masked.
				player.close();
			}
			catch (final Exception ignoredException)
			{
			}
			try
			{
				// The streams and the connection are closed on every path, also after an error.
				if (outputStream != null)
					outputStream.close();
			}
			catch (final Exception ignoredException)
			{
			}
			try
			{
				if (responseStream != null)
					responseStream.close();
			}
			catch (final Exception ignoredException)
			{
			}
			try
			{
				if (connection != null)
					connection.close();
			}
			catch (final Exception ignoredException)
			{
			}
			try
			{
				audioBuffer.close();
			}
			catch (final Exception ignoredException)
			{
			}
		}
	}
	/**
	 * Decides the outcome from the reply text. With no <MATCH> marker it only sets status and
	 * noMatches for paint. Otherwise it cuts out the text between the first opening and first
	 * closing tag of artist, title and album, removes bracketed groups from artist and title, and
	 * navigates. A tag whose opening is present but whose closing is absent makes substring throw.
	 */
	private void parseResponse(String content) throws Exception
	{
		// Checking to see if there were any matches for the search
		// in SongID.
		//
		if (content.indexOf("<MATCH>") == -1)
		{
			this.status = "No matches found during Music Discovery";
			this.noMatches = true;

			return;
		}

		// Artist and title stay empty when their tag is absent, so the search text may hold only
		// one of them.
		String artist = "";
		String title = "";
		String album = null;

		// Extracting the artist, title, and album from the 'content' string
		//
		if (content.indexOf("<ARTIST>") != -1)
			artist = content.substring(content.indexOf("<ARTIST>") + "<ARTIST>".length(), content.indexOf("</ARTIST>"));
		if (content.indexOf("<TRACK_TITLE>") != -1)
			title = content.substring(content.indexOf("<TRACK_TITLE>") + "<TRACK_TITLE>".length(), content.indexOf("</TRACK_TITLE>"));
		if (content.indexOf("<ALBUM>") != -1)
			album = content.substring(content.indexOf("<ALBUM>") + "<ALBUM>".length(), content.indexOf("</ALBUM>"));

		// strip bracketed parts from the artist
		//
		int pos = 0;
		// Deletes every {...}, [...] and (...) group in place; pos advances only past ordinary
		// characters, so the character after a deleted group is checked again. Example: "Band
		// (Live) [Remix]" loses "(Live)" and leaves pos on the second space. It then steps once
		// onto "[", deletes "[Remix]" and leaves "Band  ", which trim later reduces to "Band". An
		// opener with no closer deletes everything to the end.
		StringBuffer b = new StringBuffer(artist);
		while (pos < b.length())
		{
			if (b.charAt(pos) == '{')
			{
				while (pos < b.length() && b.charAt(pos) != '}')
					b.deleteCharAt(pos);
				if (pos < b.length() && b.charAt(pos) == '}')
					b.deleteCharAt(pos);
			}

			if (pos < b.length() && b.charAt(pos) == '[')
			{
				while (pos < b.length() && b.charAt(pos) != ']')
					b.deleteCharAt(pos);
				if (pos < b.length() && b.charAt(pos) == ']')
					b.deleteCharAt(pos);
			}

			if (pos < b.length() && b.charAt(pos) == '(')
			{
				while (pos < b.length() && b.charAt(pos) != ')')
					b.deleteCharAt(pos);
				if (pos < b.length() && b.charAt(pos) == ')')
					b.deleteCharAt(pos);

			}
			// An opener right after a deleted part is handled in the next pass.
			if (pos < b.length() && "{[(".indexOf(b.charAt(pos)) == -1)
				pos++;
			// Rewritten on each pass, so artist holds the stripped text once the loop ends; an
			// empty artist skips the loop entirely.
			artist = b.toString();
		}

		// strip bracketed parts from the title
		//
		pos = 0;
		// Same stripping as for the artist, applied to the title.
		b = new StringBuffer(title);
		while (pos < b.length())
		{
			if (b.charAt(pos) == '{')
			{
				while (pos < b.length() && b.charAt(pos) != '}')
					b.deleteCharAt(pos);
				if (pos < b.length() && b.charAt(pos) == '}')
					b.deleteCharAt(pos);
			}

			if (pos < b.length() && b.charAt(pos) == '[')
			{
				while (pos < b.length() && b.charAt(pos) != ']')
					b.deleteCharAt(pos);
				if (pos < b.length() && b.charAt(pos) == ']')
					b.deleteCharAt(pos);
			}
			if (pos < b.length() && b.charAt(pos) == '(')
			{
				while (pos < b.length() && b.charAt(pos) != ')')
					b.deleteCharAt(pos);
				if (pos < b.length() && b.charAt(pos) == ')')
					b.deleteCharAt(pos);
			}
			if (pos < b.length() && "{[(".indexOf(b.charAt(pos)) == -1)
				pos++;
			title = b.toString();
		}

		// Trims both parts, joins them with one space, URI-encodes the result and appends it to a
		// fixed prefix before navigating.
		UrlManager.getInstance().gotoUrl(null, "0:Tsxs-50-0-" + UriUtils.encodeUri(artist.trim() + " " + title.trim()));
	}

	public final void keyPressed(int keyCode)
	{
		GDebug.out.println("AudioCapture.keyPressed " + keyCode);

		// FIRE moves the deadline to now, so the polling loop stops at its next check and paint
		// switches to the processing text; other actions do nothing.
		switch (super.getGameAction(keyCode))
		{
			// Prematurely stop the recording and process
			// any captured audio.
			//
			case Canvas.FIRE:
			{
				// Set the deadline to now
				//
				this.deadline = System.currentTimeMillis();
			}

			default:
			{
				break;
			}
		}
	}

	// CommandListener methods
	//
	public final void commandAction(Command command, Displayable displayable)
	{
		GDebug.out.println("AudioCapture.commandAction " + command.getLabel());

		// Only the shared back command is handled; it asks UrlManager to go back.
		if (command == backCommand)
			UrlManager.getInstance().backUrl();
	}

	public final void release()
	{
	}

	/**
	 * Draw the screen.
	 */
	public final void paint(Graphics graphics)
	{
		// Drawing runs top-down from y = 0, with each drawText result becoming the next y.
		graphics.setColor(super.backgroundColor);
		int viewportHeight = this.getHeight();
		int viewportWidth = this.getWidth();

		// draw background
		ArtworkView.drawBackground(graphics, viewportWidth, viewportHeight);

		// initialize metrics
		int lineHeight = BaseCanvas.lineHeight;
		graphics.setFont(font);
		int y = 0;

		// title
		//
		y = this.drawText(graphics, "SongID", 0, y, viewportWidth, 0, 2);

		// If there were no matches, show only the status message.
		//
		if (this.noMatches)
		{
			// With no match, only the message from parseResponse is drawn; the indicator and
			// progress are left out.
			this.drawText(graphics, this.status, 5, y, viewportWidth - 5, 5);
			return;
		}

		graphics.setFont(boldFont);
		y = this.drawText(graphics, "Recording...", 5, y, viewportWidth - 5, 1);
		graphics.setFont(font);

		// the three label lines sit at the bottom of the screen
		int labelsY = viewportHeight - 3 * lineHeight;

		// Progress bar, seconds left and hint take the bottom three lines from labelsY; the
		// indicator fills the space from here down to 5 pixels above them.
		y += 5;

		// space available for the recording indicator, below title and above labels
		//
		int absoluteWidth = viewportWidth - 15 - this.textWidth(graphics, "Buy Song") - 10;
		// The indicator width leaves margins of 15 and 10 pixels plus the width of the text "Buy
		// Song"; on a 240-pixel screen where that text is 50 wide, this gives 165.
		int artworkHeight = labelsY - y - 5;

		// Drawing the recording indicator.
		//
		if (microphoneImage != null)
		{
			// place gets the previous ArtworkView and the available box, and its result is kept
			// for the next paint.
			this.waveform = ArtworkView.place(this.waveform, microphoneImage, absoluteWidth, artworkHeight);

			// centered horizontally
			int artX = this.getWidth() / 2 - this.waveform.getWidth() / 2;

			this.waveform.draw(graphics, artX, y, true);
		}

		// The bar sits on the first label line with a 5-pixel margin on each side.
		int progressorX = 5;
		int progressorY = labelsY;
		int progressorWidth = viewportWidth - progressorX - 5;
		int progressorHeight = lineHeight;
		long millisRemaining = this.deadline - System.currentTimeMillis();
		// Percent of ten seconds used: 2500 ms left gives 100 - 25 = 75, and once the deadline has
		// passed a negative remainder gives more than 100, e.g. -500 ms gives 105.
		int percentageRecorded = (int)(100 - millisRemaining * 100 / 10000);
		super.progressBar.drawProgress(graphics, progressorX, progressorY, progressorWidth, progressorHeight, percentageRecorded, null, Skin.m_skin.getInactiveGradient(), Skin.m_skin.getActiveGradient());

		// time remaining
		//
		long tRemaining = this.deadline - System.currentTimeMillis();
		// Integer division truncates, so 9999 ms left shows "9 secs"; once the deadline passes,
		// only the processing line is drawn, on the third label line.
		if (tRemaining > 0)
		{
			this.drawText(graphics, tRemaining / 1000 + " secs remaining...", 5, labelsY + lineHeight, viewportWidth - 5, 1);
			this.drawText(graphics, "Press [OK] to stop", 5, labelsY + 2 * lineHeight, viewportWidth - 5, 1);
		}
		else
			this.drawText(graphics, "Processing results", 5, labelsY + 2 * lineHeight, viewportWidth - 5, 2);
	}
}
