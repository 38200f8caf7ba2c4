/*
 * Single navigation manager that keeps a history stack of URL strings and turns each URL into a
 * screen or a command. gotoUrl rewrites prefixes, resolves back steps against the history and
 * pushes the caller's URL. It then dispatches on a new thread by URL prefix to page, playlist,
 * download, skin and registry handlers. The history, pendingUrl and waitScreen are shared between
 * callers and those worker threads. cleanupGotoThread interrupts the most recently started
 * dispatch thread and waits for it to finish.
 */
package unnamed;

import com.jalretia.mobile.GDebug;
import com.jalretia.mobile.Skin;
import com.jalretia.mobile.SubMIDletGroove;
import com.jalretia.mobile.util.GVector;
import com.jalretia.mobile.util.InterruptableThread;
import com.jalretia.mobile.util.Variable;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * @UML semantics = singleton
 */
public final class UrlManager {
    
  /**
   * This displays a page for a long running url.
   */
  public WaitScreen waitScreen = null;

  /**
   * Most recently started dispatch thread; each gotoUrl overwrites it and cleanupGotoThread resets
   * it to null.
   */
  private Thread gotoThread = null;
  
  /**
   * The last element is the top of the stack. pushUrl and gotoUrl add to it, popUrl and back steps
   * remove from it, and the main menu, player, HOME and reg2 URLs clear it.
   */
  public final Vector history = new Vector();
  /**
   * Opened by the next dispatch thread before that thread's own URL, and set to null first so it
   * is opened only once.
   */
  public String pendingUrl = null;
  
  private static UrlManager instance = null;
  /**
   * Creates the instance on the first call and returns the same one afterwards.
   */
  public static UrlManager getInstance() {
    if (instance == null)
      instance = new UrlManager();
    return instance;
  }
  private UrlManager() {
  }
  
  /**
   * Passing null as the current URL means nothing is pushed, so "0:back" pops the top entry, or
   * opens the main menu when the history is empty.
   */
  public final void backUrl() {
    GDebug.out.println("GUrlManager.backUrl");
    gotoUrl(null, "0:back");
  }
  public final void pushUrl(String url) {
    GDebug.out.println("GUrlManager.pushUrl");
    history.addElement(url);    
  }
  /**
   * Returns and removes the last entry; on an empty history lastElement throws
   * NoSuchElementException.
   */
  public final String popUrl() {
    GDebug.out.println("GUrlManager.popUrl ");
    String top = (String)history.lastElement();
    history.setSize(history.size() - 1);
    return top;    
  }
  
  /**
   * True if any history entry starts with the main menu or player prefix.
   */
  public final boolean containsMainUrl() {
    for (int i = 0; i < history.size(); i ++) {
      String s = (String)history.elementAt(i);
      if (s.startsWith("0:MM") || s.startsWith("0:PLAYER"))
        return true;
    }
    return false;
  }

  /**
   * Goto the given URL & push the current URL on the history queue.
   * Handles both old & new style URLs.
   * 
   * @param currentUrl the current URL (add to history) 
   * @param url the new URL
   */
  public final void gotoUrl(String currentUrl, String url) {
    GDebug.out.println("GUrlManager.gotoUrl " + url);
    // Old "5:" URLs become internal ones; for example "5:HOME" becomes "0:HOME".
    if (url.startsWith("5:"))
      url = "0:" + url.substring("5:".length());
    // Exit runs on the calling thread, with no dispatch thread and no change to the history.
    if ("0:exit".equals(url)) {
      DeviceProfile.disableKeepAwake();
      SubMIDletGroove.m_instanceStatic.destroyApplication();
      return;
    }
    
    // Go back in the history; an empty history leads to the main menu
    while (url.startsWith("0:back")) {
      // "0:back" gives 0 and "0:back2" gives 2; a non-numeric suffix makes parseInt throw on the
      // caller's thread, before any dispatch thread starts.
      int backCount = "0:back".equals(url) ? 0 : Integer.parseInt(url.substring("0:back".length()));
      // A back step never pushes the page it leaves.
      currentUrl = null;
      if (history.size() > backCount) {
        // With 5 entries and backCount 2, i is 2, so the URL becomes element 2 and the history
        // shrinks to 2 entries, dropping elements 2, 3 and 4.
        int i = history.size() - backCount - 1;
        url = (String)history.elementAt(i);
        history.setSize(i);
      }
      else {
        // Taken when the history holds backCount entries or fewer; the history itself is left as
        // it is.
        url = "0:MM";
      }
    }
    
    // old style: push or no push
    if (url.startsWith("nopush:")) {
      currentUrl = null;
      url = url.substring("nopush:".length());
    }
    
    // New style - push or no push
    if (url.startsWith("0:nopush:")) {
      currentUrl = null;
      url = "0:" + url.substring("0:nopush:".length());
    }
    final String target = url;

    // Runs after the back and nopush handling, which null currentUrl so that those URLs push
    // nothing.
    if (currentUrl != null)
      // Push current driftpage URL
      history.addElement(currentUrl);

    // Dispatch runs on its own thread, so gotoUrl returns at once. Any exception from the work
    // below is reported through handleException and never reaches the caller.
    gotoThread = new InterruptableThread() { 
      private final String url = target;
      public final void run() {
        GDebug.out.println("gotoUrl RUN Thread = " + Thread.currentThread().toString());
        try {
          // A fresh wait screen is stored on the shared instance; showTextFile sets its message
          // while loading.
          UrlManager.getInstance().waitScreen = new WaitScreen();
                  
          System.gc();
          // Open the pending url first, if any
          if (pendingUrl != null) {
            // A pending URL is opened before the requested one, and cleared first so it is opened
            // only once, even when it fails.
            String pending = pendingUrl;
            pendingUrl = null;
            new MainScreens(pending);
          }
          // The main menu and player start a new navigation root, so the history is emptied first.
          if (url.startsWith("0:MM") || url.startsWith("0:PLAYER")) {
            history.removeAllElements();
            PlaylistPages.showPlaylistBrowser(url);
          }
          
          else if (url.startsWith("NowPlaying")) {
            // When something is playing, the player screen comes back; otherwise backUrl starts
            // another dispatch thread.
            if (SubMIDletGroove.nowPlaying())
              // Go back to previous displayable basically
              SubMIDletGroove.m_instanceStatic.setCurrentDisplayable(MainScreens.screen);
            else
              backUrl();
          }
                    
          // Pages
          else if(url.startsWith("PlaylistEditor")) {
            PlaylistPages.showPlaylistEditor(url);
          }
          else if(url.startsWith("ViewArtistsFromPlaylist")) {
            PlaylistPages.showArtistsFromPlaylist(url);
          }       
          else if(url.startsWith("ViewGenresFromPlaylist")) {
            PlaylistPages.showGenresFromPlaylist(url);
          }
          else if(url.startsWith("ViewAlbumsFromPlaylist")) {
            PlaylistPages.showAlbumsFromPlaylist(url);
          }    
          
          else if(url.startsWith("AllMyMusic")) {
            // Opens the playlist editor on the fixed AllMyMusic.m3u file under MY_MUSIC.
            PlaylistPages.showPlaylistEditor("PlaylistEditor:" + SubMIDletGroove.MY_MUSIC + "AllMyMusic.m3u");
          }
          
          else if (url.startsWith("PlaylistAddSong")) {
            PlaylistPages.showAddSongToPlaylist(url);
          }
          
          else if (url.startsWith("PlaylistAddArtist")) {
            PlaylistPages.showAddArtistToPlaylist(url);
          }
          
          else if (url.startsWith("PlaylistAddGenre")) {
            PlaylistPages.showAddGenreToPlaylist(url);
          }
          
          else if (url.startsWith("PlaylistAddAlbum")) {
            PlaylistPages.showAddAlbumToPlaylist(url);
          }
          
          else if(url.startsWith("PlaylistCreateWithSong")) {
            PlaylistPages.openPlaylistCreateForm(url);
          }
          
          else if(url.startsWith("PlaylistCreateWithArtist")) {
            PlaylistPages.openPlaylistCreateWithArtistForm(url);
          }
          
          else if(url.startsWith("PlaylistCreateWithGenre")) {
            PlaylistPages.openPlaylistGenreForm(url);
          }
          
          else if(url.startsWith("PlaylistCreateWithAlbum")) {
            PlaylistPages.openPlaylistCreateWithAlbum(url);
          }
          
          else if(url.startsWith("PlaylistCreate")) {
            // Checks use startsWith in order, so this must stay after the PlaylistCreateWith
            // checks, because "PlaylistCreate" is a prefix of each of those names.
            PlaylistPages.openPlaylistCreateByNameForm(url);
          }
          
          else if(url.startsWith("PlaylistRename")) {
            PlaylistPages.openPlaylistRenameForm(url);
          }
          
          else if(url.startsWith("PlaylistDelete")) {
            PlaylistPages.showDeletePlaylist(url);
          }
          
          else if(url.startsWith("PlaylistModify")) {
            PlaylistPages.showModifyPlaylist(url);
          }
                    
          else if(url.startsWith("RemoveSongFromPlaylist")) {
            PlaylistCommands.removeSongFromPlaylist(url);
          }
        
          else if(url.startsWith("RemoveArtistFromPlaylist")) {
            PlaylistCommands.removeArtistFromPlaylist(url);
          }

          else if(url.startsWith("RemoveGenreFromPlaylist")) {
            PlaylistCommands.removeGenreFromPlaylist(url);
          }

          else if(url.startsWith("RemoveAlbumFromPlaylist")) {
            PlaylistCommands.removeAlbumFromPlaylist(url);
          }
          
          else if (url.startsWith("DeletePlaylist")) {
            PlaylistCommands.deletePlaylist(url);
          }
          
          else if (url.startsWith("RenamePlaylist")) {
            PlaylistCommands.renamePlaylist(url);
          }
          
          else if (url.startsWith("CreatePlaylist")) {
            PlaylistCommands.createPlaylist(url);
          }
          
          else if (url.startsWith("DeleteSongs")) {
            PlaylistCommands.deleteSongs(url);
          }
          
          else if (url.startsWith("ModifyPlaylist")) {
            PlaylistCommands.modifyPlaylist(url);
          }
                    
          else if(url.startsWith("PlayPlaylist")) {
            PlaylistCommands.playPlaylist(url);
          }
          
          else if(url.startsWith("PlaySong")) {
            PlaylistCommands.playSong(url);
          }
          
          else if(url.startsWith("PlayArtist")) {
            PlaylistCommands.playArtist(url);
          }
          
          else if(url.startsWith("PlayGenre")) {
            PlaylistCommands.playGenre(url);
          }
          
          else if(url.startsWith("PlayAlbum")) {
            PlaylistCommands.playAlbum(url);
          }
          
          else if (url.startsWith("AddSongToPlaylist")) {
            PlaylistCommands.addSongToPlaylist(url);
          }
          
          else if (url.startsWith("AddArtistToPlaylist")) {
            PlaylistCommands.addArtistToPlaylist(url);
          }
          
          else if (url.startsWith("AddGenreToPlaylist")) {
            PlaylistCommands.addGenreToPlaylist(url);
          }
          
          else if (url.startsWith("AddAlbumToPlaylist")) {
            PlaylistCommands.addAlbumToPlaylist(url);
          }
          
          else if (url.startsWith("SongDelete")) {
            PlaylistPages.showDeleteSong(url);
          }
          
          else if (url.startsWith("ArtistDelete")) {
            PlaylistPages.showDeleteArtist(url);
          }
          
          else if (url.startsWith("GenreDelete")) {
            PlaylistPages.showDeleteGenre(url);
          }
          
          else if (url.startsWith("AlbumDelete")) {
            PlaylistPages.showDeleteAlbum(url);
          }
          
          else if(url.startsWith("Playback")) {
            // Other "Play..." prefixes are matched above, so only URLs starting with "Playback"
            // reach this branch.
            new MainScreens(url);
          }
          
          else if (url.startsWith("ResumeDownload")) {
            //create downlod manager for resume
            new DownloadManager(url);
          }
          
          else if (url.startsWith("0:TS")) {
            // "0:TS", "0:reg2:", "0:JSABOUT" and "0:S" must all be tested before the generic "0:"
            // branch, which would otherwise take them.
            new SearchBrowserForm(url);
          }
          
          // "0:reg2:" registers again and goes to the home page
          else if (url.startsWith("0:reg2:")) {
            // Registers with the rest of the URL, then drops both the history and any pending URL
            // before showing the home page.
            Registration.register(url.substring("0:reg2:".length()));
            history.removeAllElements();
            pendingUrl = null;
            new BaseScreen("0:HOME", null);
          }

          // A catalog given inline
          else if (url.startsWith("[")) {
            // The URL text itself is parsed as the catalog, so the screen gets no URL.
            Catalog catalog = Catalog.parse(url);
            new BaseScreen(null, catalog);
          }
          
          else if (url.startsWith("0:JSABOUT")) {
            new BaseScreen(url, Catalog.parse(Skin.m_skin.versionPage()));
          }
          else if (url.startsWith("0:S") && Character.isDigit(url.charAt(3))) {
              // Only a digit right after "0:S" selects a preview, as in "0:S12"; other "0:S..."
              // URLs fall through to the generic internal page.
              PreviewManager.startPreview(url);
          }

          // Any other internal page
          else if (url.startsWith("0:")) {
            // HOME clears history 
            if (url.startsWith("0:HOME"))
              history.removeAllElements();
            // Any other internal URL becomes a BaseScreen built from that URL.
            new BaseScreen(url, null);
          }


          // ***************** OLD STYLE COMMANDS ********************
          
          else if (url.startsWith("2:")) {
            new DownloadManager(url);
          }
          
          else if (url.startsWith("6:")) {
            // Hands the rest of the URL to the platform request handler, then closes the
            // application.
            SubMIDletGroove.m_instanceStatic.m_manager.handlePlatformRequest(url.substring("6:".length()));
            SubMIDletGroove.m_instanceStatic.destroyApplication();
          }
          else if (url.startsWith("7:http://") && url.endsWith(".txt")) {
            // Only http URLs ending in ".txt" take this branch; other "7:" URLs fall through to
            // the later checks.
            showTextFile(url.substring("7:".length()));
          }
          else if (url.startsWith("8:")) {
            new RecommendationForm(url.substring("8:".length()));
          }
          else if (url.startsWith("11:")) {
            new AudioCapture(url.substring("11:".length()));
          }
          else if (url.startsWith("13:")) {
            PlaylistSync.syncPlaylists();
          }
          // Old style command to Playback panel
          else if (url.startsWith("14:")) {
            // Only the two characters "14" are cut off, so the colon stays: "14:x" becomes
            // "Playback:x".
            new MainScreens("Playback" + url.substring("14".length()));
          }
          
          // NEW STYLE COMMANDS
          // "SkinChange" shows the skin change page
          else if(url.startsWith("SkinChange")) {
            new BaseScreen(url, Catalog.parse(Skin.m_skin.changeSkinPage()));
          }
          // "ChangeSkin" sets the new skin and goes back
          else if(url.startsWith("ChangeSkin")) {
            // Sets the skin, then goes back by starting a separate dispatch thread.
            Skin.setSkin(url);
            backUrl();
          }
          else if (url.startsWith("GDebug")) {
            GDebug.gotoUrl(url);
          }
          
          else if (!PageRegistry.openPage(url))
            throw new IOException("GUrlManager.gotoUrl can't dispatch url: " + url);
        }
        catch(Exception e) {
          SubMIDletGroove.m_instanceStatic.handleException(e, "GUrlManager.gotoUrl " + url);
        }
      }
    };
    gotoThread.start();
  }
  
  /**
   * Modifies the line parameter of the url at the top of the stack.
   * 
   * @param line
   *          The value that is to replace the old line value. All further parameters remain unchanged,
   *          only the line element is modified
   */
  public final void modifyLine(final int line) {
    GDebug.out.println("GUrlManager.modifyLine");
    int size = history.size();
    int pos1 = 0;
    int pos2 = 0;
    final int i = size - 1;
    final String url = (String)history.elementAt(i);
    if ((pos1 = url.indexOf(";line=")) != -1) {
      // The search starts after the ';' of ";line=", so it finds the separator of the next
      // parameter, if there is one.
      pos2 = url.indexOf(";", pos1 + 1);
      String term = "";
      if (pos2 != -1)
        term = url.substring(pos2);
      String newUrl = url.substring(0, pos1) + ";line=" + Integer.toString(line) + term;
      history.setElementAt(newUrl, i);
    }
  }

  // Interrupt most recent gotoUrl thread and wait for it to end
  public final void cleanupGotoThread() {
    if (gotoThread != null) {
      GDebug.out.println("JukeBox.cleanupGotoUrlThread interrupt:" + gotoThread);
      Thread gt = gotoThread;
      // The field is cleared before the interrupt, so a second call does nothing until gotoUrl
      // starts another thread.
      gotoThread = null;
      gt.interrupt();
      // Join on thread
      try {
        // Blocks until the thread ends; interruption or other join failures are ignored.
        gt.join();
      } catch (Exception e) {
      }
    }
  }

  /**
   * Downloads the file and splits it on '\n' bytes into rows of the form {"5", line}. Each byte
   * maps to the char with the same low 8 bits, and '\r' bytes stay in the text. For example,
   * "a\nb" gives two rows, "a" and "b".
   */
  private void showTextFile(final String url) throws Exception {
    // The wait screen may not exist when no dispatch thread has created one yet.
    if (waitScreen != null)
      waitScreen.message = Skin.m_skin.getLoadingPageMessage();
    final int SEPARATOR = '\n';
    int b;
    GVector v = new GVector();
    StringBuffer sb = new StringBuffer();
    InputStream in = null;
    try {
      in = new DownloadStream(url, null, 0);
      while ((b = in.read()) != -1) {
        if (b == SEPARATOR) {
          v.addElement(new String[] { "5", sb.toString() });
          sb.setLength(0);
        } else
          sb.append((char) (0xff & b));
      }
    } finally {
      if (in != null)
        in.close();
    }
    // Keeps a last line that has no trailing newline; a file ending in '\n' adds no empty row.
    if (sb.length() > 0)
      v.addElement(new String[] { "5", sb.toString() });
    new BaseScreen(null, new Catalog("TXTBROWSER", new Variable[] {}, v.toStringArrayArray()));
  }
  
}
