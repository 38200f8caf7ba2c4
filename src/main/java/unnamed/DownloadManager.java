/*
 * Downloads music tracks into the music directory while showing a progress canvas, and all the
 * work runs synchronously on the thread that calls the constructor. A "2:" URL with exactly one
 * parameter buys and fetches one track, and a "ResumeDownload" URL resumes each listed partial
 * file in turn. Each download makes a PlistResponse request to the server and then writes the
 * Id3Header and KozHeader read from the media stream into a file. It then pumps the rest of the
 * stream into that file, renames the file with Song.toKozName and returns a Catalog for the next
 * page. The step counter records which track and phase is under way, and pauseApplication and
 * commandAction read it to choose between a resume page, a next-track page and a completion page.
 */
package unnamed;

import com.jalretia.mobile.GDebug;
import com.jalretia.mobile.Skin;
import com.jalretia.mobile.SubMIDletGroove;
import com.jalretia.mobile.media.Id3Header;
import com.jalretia.mobile.media.KozHeader;
import com.jalretia.mobile.util.InterruptableThread;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.ConnectionClosedException;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DownloadManager extends BaseCanvas {

    /**
     * The three phases of one track, in the order step passes through them: before any media is
     * written, while the file still has its pre-rename name, and after the rename once only the
     * completion request is left.
     */
    private static final int PRE_DOWNLOAD = 0;
    private static final int PRE_RENAME = 1;
    private static final int PRE_PURCHASE = 2;
    /**
     * Its length, 3, is the stride of step per track, so step 4 means track index 1 in phase
     * PRE_RENAME.
     */
    private static final int[] PHASES = {PRE_DOWNLOAD, PRE_RENAME, PRE_PURCHASE};

    /**
     * Fallback passed to getArtistPicture, so albumArt stays null when a track has no picture and
     * paint then skips the artwork.
     */
    private static final Image noArtwork = null;
    /**
     * Static, so every DownloadManager adds and compares against the same Command instance.
     */
    private static final Command cancelCommand = new Command(Skin.m_skin.cancelLabel(), Command.BACK, 0);

    /**
     * Label for the "back" link on the generated cancel, complete and insufficient-space pages.
     */
    private final String backTarget;
    private       String statusText;
    /**
     * Last value from DownloadStream.getProgress; paint switches from the progress layout to the
     * finished layout once it reaches 100.
     */
    private       int progress = 0;
    /**
     * The "2:" branch allocates one null slot that downloadFullTrack fills once the file name is
     * known; the resume branch uses the passed file URLs directly.
     */
    private final String[] trackUrls;
    // track index * PHASES.length + phase of that track
    private       int step = -1;
    /**
     * The thread that ran the constructor and therefore does the downloading; stopAndCleanup
     * interrupts it when called from any other thread.
     */
    private       Thread workerThread = null;

    private TrackLabel trackInfo;
    private Image albumArt;
    private ArtworkView artworkView = null;
    private String trackTitle;

    public DownloadManager(String url) throws Exception {
        super();
        this.workerThread = Thread.currentThread();

        final String scheme = UriUtils.getScheme(url);
        final String[] params = UriUtils.getParams(scheme, url, -1);
        // Keeps the device awake for the whole download; each path out of the constructor, and
        // stopAndCleanup, releases it again.
        DeviceProfile.enableKeepAwake();
        // A single purchase needs exactly one parameter; "2:" with more or fewer parameters falls
        // through to the error branch.
        if (url.startsWith("2:") && params.length == 1) {
            backTarget = Skin.m_skin.getContinueShoppingLabel();
            trackUrls = new String[params.length];
            Catalog top;
            // The wake lock is released also when the purchase request fails.
            try {
                top = downloadFullTrack(params[0]);
            } finally {
                DeviceProfile.disableKeepAwake();
            }
            new BaseScreen(null, top); // discard me
        }else if (url.startsWith("ResumeDownload") && params.length > 0) {
            // The back link returns to the player when UrlManager already holds a main URL, and to
            // the store otherwise.
            backTarget = UrlManager.getInstance().containsMainUrl() ? Skin.m_skin.getReturnToPlayerLabel() : Skin.m_skin.getContinueShoppingLabel();
            trackUrls = params;
            Catalog top = null;
            // Resumes the listed files one after another, keeping only the Catalog from the last
            // one.
            for (int i=0; i < trackUrls.length; i++) {
                top = downloadResume(trackUrls[i]);
                if (step % PHASES.length == 0) {
                    // no download took place, show the returned page
                    DeviceProfile.disableKeepAwake();
                    new BaseScreen(null, top);
                    return;
                }
            }

            DeviceProfile.disableKeepAwake();
            new BaseScreen(null, top); // discard me
        }else {
            // Neither form matched: the wake lock taken above is released before this throws.
            DeviceProfile.disableKeepAwake();
            throw new IOException("DownloadManager unknown InputStream type: " + url);
        }
    }

    // download a purchased track
    private Catalog downloadFullTrack(String url) throws Exception {
        // Purchases one track and downloads it, returning the server's page or a locally built
        // completion page.
        GDebug.out.println("DownloadManager.downloadFullTrack " + url);
        WaitScreen waitScreen;

        // Enters PRE_DOWNLOAD for this track while trackUrls[0] is still null, so a pause now
        // pushes no resume URL.
        step++;


        long freeSpace = FileUtil.getDirectorySpace(SubMIDletGroove.MY_MUSIC);
        // Keeps a 100000-byte reserve: 250000 free is reported as 150000, and 80000 free is
        // reported as 1, never 0 or negative.
        if (freeSpace > 100000) {
            freeSpace -= 100000; // keep a reserve
        }else {
            freeSpace = 1;
        }

        if ((waitScreen = UrlManager.getInstance().waitScreen) != null) {
             waitScreen.showCommands(false);
             waitScreen.message = Skin.m_skin.getProcessingPurchaseMessage();
        }
        PlistResponse infoplist = new PlistResponse(
                ServiceUrls.buildPurchaseUrlWithSpace(url, freeSpace), null);
        // A catalog in the reply means the server sent a page instead of media, so it is returned
        // before any file is created.
        if (infoplist.catalogs.length > 0) {
            return infoplist.catalogs[0];
        }

        DownloadStream fin = null;
        FileConnection fileConn = null;
        OutputStream out = null;
        try {
            fin = new DownloadStream(infoplist.getMediaUrl(), null, 0);
            // The headers are read from the front of the stream in this order and written back in
            // the same order below, so the file starts with both headers before the body is
            // pumped.
            Id3Header id3 = new Id3Header(fin, true);
            KozHeader koz = new KozHeader(fin);

            // set the track label
            this.trackTitle = id3.getTitle("");
            this.trackInfo = new TrackLabel(
                    this.trackTitle,
                    id3.getArtist(""),
                    id3.getAlbum(""),
                    id3.getSongLengthInSeconds());

            // get track artwork, or null on failure
            albumArt = id3.getArtistPicture(noArtwork);
            artworkView = null;
            InterruptableThread.allowInterrupt();
            SongCache.getInstance().invalidateSongs();

            String anyfile = FileUtil.buildFileName(id3, SubMIDletGroove.MY_MUSIC);
            // The file is first named with Song.toKziName and only renamed once the body is
            // complete; pauseApplication maps this name back with Song.kziToKoz.
            trackUrls[0] = SubMIDletGroove.MY_MUSIC + Song.toKziName(anyfile);
            fileConn = FileUtil.openConnection(trackUrls[0], Connector.READ_WRITE);
            // FileConnection.create throws IOException if the file already exists, which ends up
            // in the generic catch below.
            fileConn.create();
            out = fileConn.openOutputStream();
            id3.write(out);
            koz.write(out);
            out.flush();

            // Now that the id3, track title, artwork and track
            // info are known, show the download screen.

            step++;

            statusText = infoplist.getDownloadMarquee();
            // The cancel command and the screen appear only after step has reached PRE_RENAME, so
            // a cancel during pumping offers to resume this same track.
            super.menu.addCommand(cancelCommand, null);
            super.menu.refresh();
            setCommandListener(this); // add command menu
            layout();
            SubMIDletGroove.m_instanceStatic.setCurrentDisplayable(this);
            pumpStream(fin, out);

            PlistResponse completeplist;
            // Rename happens before step moves to PRE_PURCHASE, so an interruption before it still
            // treats the file as partial.
            fileConn.rename(Song.toKozName(anyfile));
            String finalUrl = SubMIDletGroove.MY_MUSIC + Song.toKozName(anyfile);
            step++;

            // we are no longer in a download
            fin.close(); fin = null;
            // This id is used both to rename the cached song when the reply carried an sstatus and
            // in the purchase-done request.
            String mid = Encoder.encode(id3, koz);
            String sstat;
            if ((sstat = infoplist.getSstatus()) != null) {
                SongCache.getInstance().renameSong(mid, sstat);
            }

            completeplist = new PlistResponse(
                    ServiceUrls.buildPurchaseDoneUrl(url, mid, finalUrl), null);
            if (completeplist.catalogs.length > 0) {
                 return completeplist.catalogs[0];
            }
            // Used only when the purchase-done reply holds no catalog.
            return Catalog.parse(buildCompletePage(
                    this.trackTitle, finalUrl, backTarget));

        }catch (ConnectionClosedException icp) {
            stopAndCleanup();
            throw new TextEntryIoException(icp, Skin.m_skin.memoryCardErrorPage(icp.toString()));
        }catch (Exception ex) {
            stopAndCleanup();
            throw ex;
        }finally {
            // close whatever is still open
            if (out != null) { try { out.close(); } catch (Exception ext) {} }
            // Each close has its own catch, so one failing close neither skips the others nor
            // replaces the exception already in flight.
            if (fileConn != null) { try { fileConn.close(); } catch (Exception ext) {} }
            if (fin != null) { try { fin.close(); } catch (Exception ext) {} }
        }
    }

    // resume a partial download
    private Catalog downloadResume(String resumeUrl) throws Exception {
        // Resumes or restarts one partial file at resumeUrl and returns the page to show next.
        GDebug.out.println("DownloadManager.downloadResume " + resumeUrl);

        PlistResponse infoplist;
        step++;

        long freeSpace = FileUtil.getDirectorySpace(SubMIDletGroove.MY_MUSIC);
        if (freeSpace > 100000) {
            freeSpace -= 100000; // keep a reserve
        }else {
            freeSpace = 1;
        }

        DownloadStream fin = null;
        FileConnection fileConn = null;
        OutputStream out = null;
        try {
            // Reads the header of the partial file already on disk; its describe() string, tskp,
            // identifies the track to the server and to SongCache.
            MediaFileHeader h = new MediaFileHeader(resumeUrl);
            InterruptableThread.allowInterrupt();

            String tskp = h.describe();
            GDebug.out.println("cuid=" + Settings.getValue("CUID") + " ktid=" + h.id3Header.getFrame("KTID", null) + " tskp=" + tskp);
            infoplist = new PlistResponse(ServiceUrls.buildGetUrl(tskp), null);
            // A catalog in the reply means nothing will be downloaded; step stays in PRE_DOWNLOAD,
            // which the constructor's loop takes as the signal to stop and show this page.
            if (infoplist.catalogs.length > 0) {
                 return infoplist.catalogs[0];
            }
            InterruptableThread.allowInterrupt();
            SongCache.getInstance().invalidateSongs();

            String sstat;
            // The file is rewritten from scratch when the server sends a flush-cache value or the
            // partial file has no trailer; otherwise the body is appended.
            if ((infoplist.getFlushCache() != null) || h.hasNoTrailer) {
                fin = new DownloadStream(infoplist.getMediaUrl(), null, 0);
                Id3Header id3 = new Id3Header(fin, true);
                KozHeader koz = new KozHeader(fin);

                // set the track label
                this.trackTitle = id3.getTitle("");
                this.trackInfo = new TrackLabel(
                        this.trackTitle,
                        id3.getArtist(""),
                        id3.getAlbum(""),
                        id3.getSongLengthInSeconds());

                // get track artwork, or null on failure
                albumArt = id3.getArtistPicture(noArtwork);
                artworkView = null;
                InterruptableThread.allowInterrupt();

                fileConn = FileUtil.openConnection(resumeUrl, Connector.READ_WRITE);
                // Empties the file so the fresh headers below start at byte 0.
                fileConn.truncate(0L); // start from scratch
                out = fileConn.openOutputStream();
                id3.write(out);
                koz.write(out);
                out.flush();
            }else {
                // set the track label from the partial file
                this.trackTitle = h.id3Header.getTitle("");
                this.trackInfo = new TrackLabel(
                        this.trackTitle,
                        h.id3Header.getArtist(""),
                        h.id3Header.getAlbum(""),
                        h.id3Header.getSongLengthInSeconds());

                // get track artwork, or null on failure
                albumArt = h.id3Header.getArtistPicture(noArtwork);
                artworkView = null;

                // append to the existing partial file
                fileConn = FileUtil.openConnection(resumeUrl, Connector.READ_WRITE);
                // The current length is both the append offset and the start position requested
                // from the server: with 1200000 bytes on disk, writing and downloading both resume
                // at 1200000.
                int previous = (int)(fileConn).fileSize();
                out = fileConn.openOutputStream(previous);
                InterruptableThread.allowInterrupt();
                fin = new DownloadStream(infoplist.getMediaUrl(), null, previous);
            }

            // PRE_RENAME is set before the space check, so the insufficient-space exception also
            // leaves step in the pumping phase.
            step++;
            // The bytes still to fetch are contentLength minus position: 4000000 - 1200000 =
            // 2800000, so a freeSpace of 2000000 produces the insufficient-space page.
            if (freeSpace < (fin.contentLength - fin.position)) {
                throw new TextEntryIoException(null, buildInsufficientSpacePage(this.trackTitle, backTarget));
            }else {
                InterruptableThread.allowInterrupt();

                // Now that the id3, track title, artwork and track
                // info are known, show the download screen.

                statusText = infoplist.getDownloadMarquee();
                super.menu.addCommand(cancelCommand, null);
                super.menu.refresh();
                setCommandListener(this); // add command menu
                layout();
                SubMIDletGroove.m_instanceStatic.setCurrentDisplayable(this);
                pumpStream(fin, out);

                PlistResponse completeplist;
                String filename = FileUtil.getFileBaseName(resumeUrl);
                // The final name is derived from the partial file's own base name, and rename
                // keeps the file in its directory.
                fileConn.rename(Song.toKozName(filename));

                String finalUrl = SubMIDletGroove.MY_MUSIC + Song.toKozName(filename);
                step++;

                // we are no longer in a download
                fin.close(); fin = null;
                if ((sstat = infoplist.getSstatus()) != null) {
                    SongCache.getInstance().renameSong(tskp, sstat);
                }
                completeplist = new PlistResponse(
                        ServiceUrls.buildPurchaseDoneUrl(
                        infoplist.getMediaId(), tskp, finalUrl),
                        null);
                if (completeplist.catalogs.length > 0) {
                     return completeplist.catalogs[0];
                }
                return Catalog.parse(buildCompletePage(this.trackTitle, finalUrl, backTarget));
            }
        }catch (ConnectionClosedException icp) {
            stopAndCleanup();
            throw new TextEntryIoException(icp, Skin.m_skin.memoryCardErrorPage(icp.toString()));
        }catch (Exception ex) {
            stopAndCleanup();
            throw ex;
        }finally {
            // close whatever is still open
            if (fin != null) { try { fin.close(); } catch (Exception frte) {} }
            if (out != null) { try { out.close(); } catch (Exception ext) {} }
            if (fileConn != null) { try { fileConn.close(); } catch (Exception ext) {} }
        }
    }

    public final void pauseApplication() {
        GDebug.out.println("DownloadManager.pauseApplication");
        try {
            // Stopping first interrupts the download thread, so the phase read below no longer
            // advances.
            stopAndCleanup();
            int index = step / PHASES.length;
            int phase = step % PHASES.length;
            // A track still pumping, or resumable with a known file but not yet downloading, is
            // resumed from this index; a finished track moves on to the next, or for the last one
            // pushes its completion page.
            if (phase == PRE_RENAME ||
                (trackUrls[index] != null && phase == PRE_DOWNLOAD)) {
                // resume this track later
                String cancelUrl = "ResumeDownload:" + UriUtils.joinParamsFrom(trackUrls, index);
                UrlManager.getInstance().pushUrl(cancelUrl);
            }else if (phase == PRE_PURCHASE && index < (trackUrls.length - 1)) {
                // continue with the next track
                String cancelUrl = "ResumeDownload:" + UriUtils.joinParamsFrom(trackUrls, index + 1);
                UrlManager.getInstance().pushUrl(cancelUrl);
            }else if (phase == PRE_PURCHASE) {
                UrlManager.getInstance().pushUrl(
                        buildCompletePage(this.trackTitle, Song.kziToKoz(trackUrls[index]), backTarget));
            }
        }catch (Exception ex) {
            SubMIDletGroove.m_instanceStatic.handleException(ex, "DownloadManager.pauseApplication");
        }
    }

    /**
     * Cancel offers the same resume choices as a pause, but shows a cancel page whose retry link
     * carries the remaining URLs; in any other state it goes back.
     */
    public final void commandAction(Command c, Displayable d) {
        GDebug.out.println("DownloadManager.commandAction " + c.getLabel());
        try {
            if (c == cancelCommand) {
                stopAndCleanup();

                int index = step / PHASES.length;
                int phase = step % PHASES.length;

                if (phase == PRE_RENAME ||
                    (trackUrls[index] != null && phase == PRE_DOWNLOAD)) {
                    // The retry link's parameter list starts at the current track, so that track
                    // is downloaded again.
                    UrlManager.getInstance().gotoUrl(null, buildCancelPage(this.trackTitle, UriUtils.joinParamsFrom(trackUrls, index)));
                }else if (phase == PRE_PURCHASE && index < (trackUrls.length - 1)) {
                    UrlManager.getInstance().gotoUrl(null, buildCancelPage(this.trackTitle, UriUtils.joinParamsFrom(trackUrls, index + 1)));
                }else {
                    UrlManager.getInstance().backUrl(); // return to the previous URL
                }
            }
        }catch (Exception ex) {
            SubMIDletGroove.m_instanceStatic.handleException(ex, "DownloadManager.commandAction " + c.getLabel());
        }
    }

    public final void paint(Graphics g) {
        g.setColor(super.foreground);
        final int h = getHeight();
        final int w = getWidth();

        ArtworkView.drawFrame(g, w, h);

        final int smallGap = BaseCanvas.margin;
        final int bigGap = 5;
        final int statusTextHeight;

        g.setFont(font);
        // Reserves a strip at the bottom for the status text, two margins plus 13 pixels, and
        // everything above it is laid out downward from ypos.
        statusTextHeight = (2 * smallGap + 13); // height of status message
        final int bottom = h - statusTextHeight;
        int ypos = 0;

        ypos = drawText(g, Skin.m_skin.getDownloadingSongMessage(), 0, ypos, w, 0, 2);

        // track info, artwork and progress bar while downloading
        if (this.progress < 100) {
            ypos = drawText(g, trackInfo.boldLabel, bigGap, ypos, w-bigGap, 2);
            ypos = drawText(g, trackInfo.formattedLine, bigGap, ypos, w, 1);

            // use what remaining vertical space is left
            if (albumArt != null) {
                ypos += 5; // Vertical gap between text and artwork
                // Artwork gets width w - 25 and the height left between ypos and the status strip;
                // artworkView is reset to null whenever albumArt changes, so prepare never
                // receives the previous image's view.
                artworkView = ArtworkView.prepare(artworkView, albumArt, w-25, bottom - ypos - bigGap);
                artworkView.draw(g, bigGap, ypos, true);
            }
            // The bar sits just above the status strip, inset by bigGap on both sides.
            progressBar.draw(g, bigGap, bottom + 2, w-bigGap-bigGap, smallGap, this.progress,
                    "Downloading", Skin.m_skin.getInactiveGradient(), Skin.m_skin.getActiveGradient());
        }else {
            // album title
            ypos = drawText(g, trackInfo.boldLabel, bigGap, ypos, w-bigGap, 1);
            ypos += smallGap/2;
            g.drawLine(2, ypos, w-4, ypos);
        }

        // statusText message
        if (statusText != null && statusText.length() > 0) {
            drawText(g, statusText, bigGap, bottom + smallGap + 8, w, true);
        }
    }

    /**
     * Repeated UP and DOWN presses are forwarded to keyPressed, which only logs.
     */
    public final void keyRepeated(int keyCode) {
        switch (getGameAction(keyCode)) {
            case UP:
            case DOWN:
                keyPressed(keyCode);
                break;
        }
    }

    public final void keyPressed(int keyCode) {
        GDebug.out.println("DownloadManager.keyPressed " + keyCode);
    }

    private void pumpStream(DownloadStream fin, OutputStream fout) throws Exception {
        // Fills a 32 KB buffer completely before each write, except at the end: a 70000-byte body
        // is written as 32768, 32768 and then 4464 bytes.
        byte[] buffer = new byte[1024 * 32];
        boolean atEnd = false;
        while (!atEnd) {
            int offset = 0;
            while (offset < buffer.length) {
                int amountRead = fin.read(buffer, offset, buffer.length - offset);
                if (amountRead == -1) {
                    atEnd = true;
                    break;
                }
                offset += amountRead;
            }
            // Zero bytes gathered means the stream ended exactly on a buffer boundary, so nothing
            // is written.
            if (offset == 0) {
                atEnd = true;
            } else {
                fout.write(buffer, 0, offset);
                // Progress is refreshed only after each full or final buffer has been written.
                this.progress = fin.getProgress();
            }
        }
    }

    private void stopAndCleanup() {
        GDebug.out.println("DownloadManager.stop_and_cleanup");
        // Clears the menu, which removes the cancel command, so it cannot fire twice.
        super.menu.clear();
        // no more threads
        if (workerThread != null && workerThread != Thread.currentThread()) {
            workerThread.interrupt();
            workerThread = null;
        }
        DeviceProfile.disableKeepAwake();
    }

    /**
     * Builds the insufficient-space page as tagged, tab-separated lines, with a back link and a
     * link to the player.
     */
    private static String buildInsufficientSpacePage(String title, String backUrl) {
        return "[INSUFFICIENTSPACEFORRESUME]" + "\n"
            + "PAGETITLE=\t" + Skin.m_skin.getDownloadErrorTitle() + "\n"
            + "0\t" + "\\B" + title + "\\b" + "\n"
            + "10" + "\n"
            + "5" + "\t" + Skin.m_skin.getNotEnoughSpaceMessage() + "\n"
            + "0\t" + "\\*" + backUrl + "\t" + "back" + "\n"
            + "0\t" + "\\*" + Skin.m_skin.getGoToPlayerLabel() + "\t" + "MM" + "\n"
            + "[/INSUFFICIENTSPACEFORRESUME]" + "\n";
    }

    /**
     * The retry line is marked nopush and carries backUrl, the joined list of remaining track
     * URLs, as its ResumeDownload parameters.
     */
    private static String buildCancelPage(String title, String backUrl) throws IOException {
        return "[DOWNLOADCANCEL]" + "\n"
            + "PAGETITLE=\t" + Skin.m_skin.getDownloadSongTitle() + "\n"
            + "0\t" + "\\B" + title + "\\b" + "\n"
            + "10" + "\n"
            + "5" + "\t" + Skin.m_skin.getDownloadCancelledMessage() + "\n"
            + "5" + "\t" + Skin.m_skin.getPurchaseRecordedMessage() + "\n"
            + "5" + "\t" + "\n"
            + "0\t" + "\\*" + Skin.m_skin.getDownloadLaterLabel() + "\t" + "back" + "\n"
            + "nopush:" + "ResumeDownload" + "\t" + "\\*" + Skin.m_skin.getRetryDownloadLabel() + "\t" + backUrl + "\n"
            + "0\t" + "\\*" + Skin.m_skin.getHowToDownloadLaterLabel() + "\t" + "JSTellMeHowToDownloadLater" + "\n"
            + "[/DOWNLOADCANCEL]" + "\n";
    }

    private static String buildCompletePage(String title, String fileUrl, String backUrl) throws IOException {
        // An Exit soft key is added only on PPC devices.
        String tmpRight = DeviceProfile.isPpcDevice() ? ("SOFTKEY3=\t" + Skin.m_skin.getExitLabel() + "\t" + "0:exit" + "\n") : ("");

        // Both the play link and the playlist link use the encoded final file URL; the playlist
        // line joins the AllMyMusic.m3u path and the file URL with ";", and the PC-downloads line
        // appears only when its label is not null.
        return "[DOWNLOADCOMPLETE]" + "\n"
            + "PAGETITLE=\t" + Skin.m_skin.getSongDownloadedTitle() + "\n"
            + "SOFTKEY5=\t" + Skin.m_skin.getGoToStoreLabel() + "\t" + "0:HOME" + "\n"
            + "SOFTKEY6=\t" + Skin.m_skin.getGoToPlayerLabel() + "\t" + "0:MM" + "\n"
            + tmpRight
            + "0\t" + "\\B" + title + "\\b" + "\n" // Title
            + "10" + "\n"
            + "5" + "\t" + Skin.m_skin.getDownloadCompleteMessage() + "\n"
            + "5" + "\t" + Skin.m_skin.getWhatNextPrompt() + "\n"
            + "Playback" + "\t" + "\\*" + Skin.m_skin.getPlayThisSongLabel() + "\t" + UriUtils.encodeUri(fileUrl) + "\n"
            + "PlaylistAddSong" + "\t" + "\\*" + Skin.m_skin.getAddToPlaylistLabel() + "\t" + UriUtils.encodeUri(SubMIDletGroove.MY_MUSIC + "AllMyMusic.m3u") + ";" + UriUtils.encodeUri(fileUrl) + "\n"
            + "0\t" + "\\*" + backUrl + "\t" + "back" + "\n"
            + ((Skin.m_skin.getLearnPcDownloadsLabel() != null) ? ("0\t\\*" + Skin.m_skin.getLearnPcDownloadsLabel() + "\t" + "JSPCDownloadInfo" + "\n") : (""))
            + "[/DOWNLOADCOMPLETE]" + "\n";
    }
}
