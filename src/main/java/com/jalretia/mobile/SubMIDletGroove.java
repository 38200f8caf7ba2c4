/*
 * Acts as the music sub-application hosted by a SubMIDletManager: start() lazily registers
 * listeners and a repaint timer, turns a launch URI into an action URL and hands it to UrlManager.
 * initialize() and destroy() are paired through the initialized flag, so listeners and the timer
 * exist only between the first start() after construction or destroy() and the next destroy(). A
 * static music-directory setting, recomputed from the file-system roots, is shared with the
 * playlist code and the root-change listener. Failures are routed to handleException, which picks
 * an error page or alert sound from the exception type.
 */
package com.jalretia.mobile;

import com.jalretia.mobile.submidlet.SubMIDlet;
import com.jalretia.mobile.submidlet.SubMIDletManager;
import com.sprintpcs.util.Muglet;
import com.sprintpcs.util.SystemEventListener;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.file.FileSystemListener;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.TextEntryIoException;
import unnamed.BaseScreen;
import unnamed.Playlist;
import unnamed.DeviceProfile;
import unnamed.UriUtils;
import unnamed.SongCache;
import unnamed.Registration;
import unnamed.BaseCanvas;
import unnamed.StreamException;
import unnamed.PageException;
import unnamed.Catalog;
import unnamed.UrlManager;
import unnamed.TaggedException;
import unnamed.MainScreens;
import unnamed.Settings;
import unnamed.Pausable;

public class SubMIDletGroove extends SubMIDlet
{            
	/**
	 * Last displayable requested through setCurrentDisplayable, kept even when it was not shown,
	 * so the form-factor OPEN event can restore it.
	 */
	public  Displayable             m_currentDisplayable    = null;		
	/**
	 * Set by initialize() and cleared by destroy(); guards against registering listeners and a
	 * timer twice.
	 */
	private boolean                 initialized             = false;	
	/**
	 * Set by the constructor; the timer task reaches the display through it.
	 */
	public  static SubMIDletGroove  m_instanceStatic        = null;
	        	
	private FileSystemListener    fileSystemListener   = null;
	private SystemEventListener   systemEventListener  = null;
	/**
	 * Created by initialize() and cancelled and cleared by destroy().
	 */
	public Timer				  timer				   = null;
	
	/**
	 * Either equal to MY_MUSIC or just the storage root of it, chosen in setMusicDirectory; null
	 * when no known root is present.
	 */
	public static String          			DIRECTORY_LIST_ROOT = null;
	/**
	 * Full file URL of the music folder with a trailing slash, or null when no known root was
	 * found.
	 */
	public static String          			MY_MUSIC            = null;

	//******************************************************************

	public SubMIDletGroove(SubMIDletManager manager) 
	{
		super(manager);
		
		m_instanceStatic = this;
		
		GDebug.out.println("SubMIDletTester constructor");
	}
	
	//******************************************************************
	
	
	public void destroy(boolean unconditional) throws MIDletStateChangeException 
	{
		GDebug.out.println("SubMIDletGroove.destroy(" + unconditional + ")");

		// Cleared first so that the next start() re-runs initialize() and registers fresh
		// listeners and a new timer.
		initialized = false;
				
		// clear the navigation history and any pending url
		UrlManager.getInstance().history.removeAllElements();
		UrlManager.getInstance().pendingUrl = null;		
		
		// release music playback, cached memory and listeners
		releasePlayer();
		releaseMemory();
		releaseListeners();		
		// Cancelling stops the periodic repaint and playback tick; nulling lets a later
		// initialize() create a new Timer.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}		
	}

	//******************************************************************

	public void releaseListeners()
	{
		GDebug.out.println("SubMIDletGroove.releaseListeners");
		
		// Each listener is removed only if it was registered and is then nulled, so calling this
		// twice is harmless.
		if (fileSystemListener != null)
		{
			FileSystemRegistry.removeFileSystemListener(fileSystemListener);
           	fileSystemListener = null;
		}

		if (systemEventListener != null)
		{
			m_manager.removeSystemListener(systemEventListener);
           	systemEventListener = null;
		}
	}

	//******************************************************************

	public void releaseMemory()
	{
		GDebug.out.println("SubMIDletGroove.releaseMemory");
		
		try
		{
			// Any failure is passed to handleException, which may show an error page instead of
			// propagating.
			SongCache.getInstance().invalidateSongs();
		}
		catch(Exception e)
		{
			handleException(e, "SubMIDletGroove.releaseMemory");
		}
	}

	//******************************************************************
	
	public void releasePlayer()
	{
		GDebug.out.println("SubMIDletGroove.releasePlayer");
		
		// Playback state lives in MainScreens.instance; with no instance there is nothing to
		// release.
		if (nowPlaying())
		{
			MainScreens.instance.release();
		}
	}
	
	//******************************************************************
	
	public void pause()
	{
		GDebug.out.println("SubMIDletGroove.pause");
		
		Displayable current = getDisplay().getCurrent();
		
		// The screen on display gets the first chance to pause itself, then playback is paused
		// separately.
		if (current instanceof Pausable)
		{
			((Pausable) current).pauseApplication();
			GDebug.out.println("current instanceof PauseApplication");
		}

		if (nowPlaying())
		{
			MainScreens.instance.pausePlayback();
		}
	}
	
	//******************************************************************
	
	public boolean start(String uri, String referringUri) {		
		// Returns true once an action URL has been handed to UrlManager, false when the URI is not
		// for this application or any Exception or Error occurs.
		GDebug.out.println("SubMIDletGroove.start URI = " + uri + ", referringURI = " + referringUri);

		String	urlForAction = null;
	
		try
		{
			// Runs before URI handling so listeners, the music directory and the skin are ready
			// for the page being opened.
			initialize();
			
			// A null or empty URI means resume: the last history entry is removed and reopened,
			// and an empty history falls through to the home URL.
			if(uri == null || uri.length() == 0)
			{
				//resume from paused state
				GDebug.out.println("SubMIDletGroove.start: resume from paused state");

				//get url from history
				if (!UrlManager.getInstance().history.isEmpty()) {
					urlForAction = (String) UrlManager.getInstance().history.lastElement();
					
					// Shrinking the vector by one drops the entry just read, so it is not pushed
					// back onto the history twice.
					UrlManager.getInstance().history.setSize(UrlManager.getInstance().history.size() - 1);					
				}
			} else if (UriUtils.isGrooveUri(uri)) {
				
				urlForAction = resolveActionUrl(uri);					

				// The referring URI is stored with a "6:" prefix so navigation can return to it
				// later.
				if (referringUri != null) {
					// push referring uri/url to history
					UrlManager.getInstance().history.addElement("6:" + referringUri);
                }                                
       
			} else return false;
				
			// Covers both an empty history and a URI that matched none of the known query tokens.
			if (urlForAction == null) {
				urlForAction = "0:HOME";
			}
			
			GDebug.out.println("SubMIDletGroove.start: urlForAction = " + urlForAction);
		
			// gotoUrl is given a null first argument here, as in every other call in this class.
			UrlManager.getInstance().gotoUrl(null, urlForAction);

			return true;
		}
		catch(Exception e) {
			handleException(e, "SubMIDletGroove.start");
			return false;
		}
		catch(Error e) {
			GDebug.out.println("SubMIDletGroove.start " + e);
			return false;
		}
	}

	/**
	 * Checks query tokens in a fixed order and the first match wins; returns null when none match,
	 * leaving start() to pick the home URL.
	 */
	private static String			resolveActionUrl(String uri) throws IOException
	{
		/////////////////////////////////////////////////////////////////////////////////
		//
		// The ?URL= token can occur anywhere.
		//
		
		int i = uri.indexOf("?URL=");

		// Everything after the token is taken, e.g. "x?URL=a%20b" gives "a%20b", which is then
		// decoded and has its spaces re-encoded.
		if (i != -1)
		{
			uri = uri.substring(i + "?URL=".length());

			String	urlForAction = UriUtils.decodeUri(uri);

			urlForAction = UriUtils.encodeSpaces(urlForAction);

			return urlForAction;
		}

		if (uri.indexOf("?GrooveMCAStore") != -1 || uri.indexOf("?M620BuyMusicKey") != -1 ) {
			return "0:HOME";
		}

		if (uri.indexOf("?GrooveMCAPlayer") != -1 || uri.indexOf("?M620MusicLibraryKey") != -1) {
			return "0:MM";
		}

		if (uri.indexOf("?GrooveMCALastPlayed") != -1 || uri.indexOf("?launch=externalkey") != -1) {
		    
		    // With last-played disabled or no stored value, playback falls back to the
		    // full-library playlist; if MY_MUSIC is null, deleteSystemPlaylists throws the memory
		    // card error first.
		    if (Skin.isLastPlayedEnabled()) {
		        // Only a non-empty stored value is used; otherwise control falls to the
		        // full-library playlist below.
		        String	lastPlayed = Settings.getValue("LASTPLAYED");
		        
		        if (lastPlayed != null && lastPlayed.length() > 0) {
		            return "Playback:" + lastPlayed;
		        }
		    }
		    
		    // play AllMyMusic
		    Playlist.deleteSystemPlaylists();
		    
		    // Depends on MY_MUSIC having been set by setMusicDirectory during initialize().
		    return "PlayPlaylist:" + UriUtils.encodeUri(MY_MUSIC + "AllMyMusic.m3u");
		}

		return null;
	}


	private void initialize() throws Exception {
		
		// The body runs once per initialized cycle; initialized is set to true after it, so an
		// exception here leaves it false and the next start() tries again.
		if (!initialized)
		{
		    // Called before anything is loaded so that stale caches are removed before later steps
		    // use them.
		    Registration.deleteCachesIfIdChanged();

			// The system-event listener is only registered on devices DeviceProfile reports as
			// extended; the file-system listener below is registered on all devices.
			if (DeviceProfile.isSprintExtended())
			{
				systemEventListener = new SystemEventListener() {

					public final void systemEvent(String eventName, String eventValue) {
						
						GDebug.out.println("SubMIDletGroove.SystemEventListener.systemEvent " + eventName + " " + eventValue);

						Display disp = Display.getDisplay(m_manager);
						
						// Events are ignored unless the visible screen is Pausable.
						if(!(disp.getCurrent() instanceof Pausable))
							return;
						
						if (eventName.equals("sprint.device.interrupt.muglet")) {
							if (eventValue.equals("NEW_MUGLET")) {
								String	theUri			= null;

								try
								{
									// The new launch's URI and referring URI are read from the
									// platform's Muglet object; a null object leaves both null.
									Muglet muglet = Muglet.getMuglet();

									if (muglet != null) {
										theUri = muglet.getURI();
									}

									String	referringUri = (muglet != null) ? muglet.getReferringURI() : null;

									String	urlForAction = null;

									// A URI that is not for this application, or that resolves to
									// null, is ignored here rather than falling back to the home
									// URL as start() does.
									if (UriUtils.isGrooveUri(theUri))                                             
										urlForAction = resolveActionUrlFor(SubMIDletGroove.this, theUri);
							
									if (urlForAction != null) {
										GDebug.out.println("SubMIDletGroove.systemEvent: urlForAction = " + urlForAction);

										if (referringUri != null) {
											// push referring uri/url to history, as start() does
											UrlManager.getInstance().history.addElement("6:" + referringUri);
										}

										UrlManager.getInstance().gotoUrl(null, urlForAction);
									}
								} catch(Exception e) {
									// Any exception while handling a new launch request shuts the
									// whole application down.
									destroyApplication();
									return;
								}
							}
						} else if ("sprint.device.formfactor".equalsIgnoreCase(eventName)) {
							
							// Closing the device while a player exists switches to the player
							// screen, except on the model that DeviceProfile.isLg800 matches.
							if (("CLOSE".equalsIgnoreCase(eventValue) || "CLOSED".equalsIgnoreCase(eventValue)) && nowPlaying()) {
								
				 				if (!DeviceProfile.isLg800()) {
				 				    disp.setCurrent(MainScreens.instance.playerScreen);	
								}
							}
							
							if ("OPEN".equalsIgnoreCase(eventValue)) {
								// Opening restores the screen last requested through
								// setCurrentDisplayable; a Form is instead re-navigated to the URL
								// popped from UrlManager after its pauseApplication call, as long
								// as a player exists.
								if (m_currentDisplayable != null) {
								    if (m_currentDisplayable instanceof Form &&
								        MainScreens.instance != null) {
								        ((Pausable)m_currentDisplayable).pauseApplication();
						                String topUrl = UrlManager.getInstance().popUrl();
						                UrlManager.getInstance().gotoUrl(null, topUrl);
								    } else {
								        disp.setCurrent(m_currentDisplayable);
								    }
								}
							}
						} else if (eventName.startsWith("sprint.device.bluetooth")) {
						    // Events whose name starts with the bluetooth prefix are passed
						    // straight to GrooveEventManager.
						    GrooveEventManager.notifyBluetoothKeyEvent(eventName, eventValue);
						}						
					}

				};

				m_manager.addSystemListener(systemEventListener);
			}
            
			fileSystemListener = new FileSystemListener() {
				public final void rootChanged(int state, java.lang.String rootName) {
					GDebug.out.println("SubMIDletGroove.FileSystemListener.rootChanged state = " + state + " rootName = " + rootName);
					
					// The music directory is recomputed on every root change, since a card may
					// have been inserted or removed.
					setMusicDirectory();
					
					// The song cache is dropped only when the changed root appears inside the
					// music folder URL.
					if (MY_MUSIC != null && MY_MUSIC.indexOf(rootName) != -1)
					{
						try
						{
							SongCache.getInstance().invalidateSongs();
						}
						catch(Exception e)
						{
							handleException(e, "SubMIDletGroove.FileSystemListener.rootChanged");
						}
					}
				}
			};

			FileSystemRegistry.addFileSystemListener(fileSystemListener);

			setMusicDirectory();
			
			//load current skin
			String currentSkin = Settings.getValue("SKIN");
			// The stored skin name is passed with a "SkinChange:" prefix.
			Skin.setSkin("SkinChange:" + currentSkin);
			GDebug.init();
			
			// periodic repaint and playback tick
			timer = new Timer();
		    // First run after 100 ms, then every 500 ms, all on the Timer's own thread.
		    TimerTask timerTask = 
		    	new TimerTask() {
					@Override
					public void run() {
						Display disp = SubMIDletGroove.m_instanceStatic.getDisplay();
						Displayable displayable = disp.getCurrent();
						long now = System.currentTimeMillis();
					    if (displayable instanceof BaseCanvas &&
					    		now < ((BaseCanvas)displayable).nextPaintTime){
					    	return;
					    }
					    if(displayable instanceof Canvas) {
					    	((Canvas)(displayable)).repaint();
					    }
					    // The playback tick runs on the same schedule as the repaint and is
					    // skipped along with it.
					    if (SubMIDletGroove.nowPlaying()) {
					        MainScreens.instance.tick();
					    }
					    if(displayable instanceof BaseCanvas) {
					    	((BaseCanvas)displayable).nextPaintTime = now + 500;
					    }
					}
				};

		    timer.schedule(timerTask, 100, 500);
		}

		initialized = true;
	};

	//******************************************************************

	public static void setMusicDirectory()
	{
		GDebug.out.println("GFileSystem.setMusicDirectory()");
		
		String musicDirectory = null;
		
		Enumeration roots = FileSystemRegistry.listRoots();
		
		// Every root is checked and later matches overwrite earlier ones, so when several known
		// roots exist the last one in enumeration order wins.
		while(roots.hasMoreElements()) {

	        String root = (String) roots.nextElement();
	      
	        GDebug.out.println("root = " + root);
 
	        if (root.equalsIgnoreCase("card0/"))
				musicDirectory = "card0/" + "Music/";

			if (root.equalsIgnoreCase("b/"))
				musicDirectory = root + "Mobile/Music/";

			if (root.equalsIgnoreCase("phone/"))
				musicDirectory = root + "Music/";

			if (root.equalsIgnoreCase("E:/"))
				musicDirectory = root+"Music/";

			// These two lines apply only when a particular IMEI system property is set; for E:/
			// the result matches the check above.
			if (root.equalsIgnoreCase("C:/") && System.getProperty("com.sonyericsson.imei") != null )
				musicDirectory = root+"Sounds/Music/";
			if (root.equalsIgnoreCase("E:/") && System.getProperty("com.sonyericsson.imei") != null )
				musicDirectory = root+"Music/";				
		
			if (root.equalsIgnoreCase("cf0/"))
				musicDirectory = root + "Music/";

			if (root.equalsIgnoreCase("Storage Card/"))
				musicDirectory = root + "Music/";

			if(root.equalsIgnoreCase("memorycard/"))
				musicDirectory = root + "Music/";

			if(root.equalsIgnoreCase("JavaFileSystem/"))
				musicDirectory = root + "Music/";

			// The bare "/" root counts only on platforms DeviceProfile.isJbedFastDacPlatform
			// reports.
			if(root.equalsIgnoreCase("/") && DeviceProfile.isJbedFastDacPlatform())
				musicDirectory = root + "Music/";
		}

		if (musicDirectory != null)
		{
			MY_MUSIC = "file:///" + musicDirectory;

			DIRECTORY_LIST_ROOT = isFullMusicPathEnabled() ? MY_MUSIC :
			    "file:///" + musicDirectory.substring(0,musicDirectory.indexOf('/')+1);
		}
		else
		{
			MY_MUSIC            = null;
			DIRECTORY_LIST_ROOT = null;
		}

		GDebug.out.println("MY_MUSIC = " + MY_MUSIC);				
	}
	
	private static boolean isFullMusicPathEnabled() {
		return !(DeviceProfile.isM620() || DeviceProfile.isM520());
	}
	
	//*********************************************************
	
	public Display getDisplay() {			
		return Display.getDisplay(m_manager);
	}
	
	//*********************************************************
	
	public void setCurrentDisplayable(Displayable displayable)
	{
		Display disp          = getDisplay();
		Displayable current     = disp.getCurrent();
		
		if (current instanceof BaseScreen) {
			GDebug.out.println("current instanceof CompletelyHideNotify");
		}
		
		// Recorded before the flip check so that the OPEN event can show it later even when it is
		// not shown now.
		m_currentDisplayable = displayable;
		// J2ME - If the external display is closed, do nothing.
		if (!DeviceProfile.isFlipClosed() || DeviceProfile.isLg800())
			disp.setCurrent(m_currentDisplayable);	
	}
	
	//*********************************************************
	
	public void setCurrentExternalDisplayable(Displayable displayable)
	{
		// J2ME - Only show on the external display while the flip is closed.
		if (DeviceProfile.isFlipClosed() && !DeviceProfile.isLg800())
		    getDisplay().setCurrent(displayable);
	}
	
	//*********************************************************
	
	public void showAlert(String title, String str, int timeout) throws TaggedException {
		// The alert is routed through setCurrentDisplayable, so it is not shown while the flip is
		// closed and it becomes m_currentDisplayable.
		Alert alert = new Alert(title, str, null, AlertType.INFO);
		alert.setTimeout(timeout);
		setCurrentDisplayable(alert);
	} 
	
	//*********************************************************
		
	public static boolean nowPlaying() {
	    return MainScreens.instance != null;
	}
	
	//*********************************************************
	
	public void handleException(Exception e, String info) {
	    GDebug.out.println("SubMIDletGroove.handleException " + info);
	    	
	    GDebug.printStackTrace(e); 
	    
	    // Interrupted operations are only logged; no sound or page is shown.
	    if((e instanceof java.lang.InterruptedException) ||
	       (e instanceof java.io.InterruptedIOException)) {
	        GDebug.out.println("SubMIDletGroove.handleException InterruptedException caught");
	    }
	    else if(e instanceof TextEntryIoException)
	    {
		    AlertType.ERROR.playSound(getDisplay());
	    	TextEntryIoException teie = (TextEntryIoException) e;
		    
	    	try {
	    		// Exceptions raised while building any of these error pages are ignored, so the
	    		// original error can end with no visible screen.
	    		new BaseScreen(null, Catalog.parse(teie.detail));
			} catch (Exception e1) {}
	    }
	    else if(e instanceof StreamException) {
	    	try {
	    		// Network stream errors show the skin's no-coverage page and, unlike the other
	    		// cases, play no error sound.
	    		new BaseScreen(null, Catalog.parse(Skin.m_skin.noNetworkCoveragePage()));
			} catch (Exception e1) {}
	    }
	    else if(e instanceof PageException) {
		    AlertType.ERROR.playSound(getDisplay());
		    
	    	try {
	    		new BaseScreen(null, Catalog.parse(buildFatalErrorPage(e.toString() + " " + info)));
	    	} catch (Exception e1) {}
	    }
	    else {
		    AlertType.ERROR.playSound(getDisplay());
		    try {
		    	new BaseScreen(null, Catalog.parse(buildApplicationErrorPage(e.toString() + " " + info)));
		    } catch (Exception e1) {}
	    }
	}
	
	//*********************************************************
	
	public void destroyApplication() {
		try {
			// Asks the host manager to destroy unconditionally; a refused state change is ignored.
			m_manager.destroyApp(true);
		} catch (MIDletStateChangeException e) {}
	}
	
	//*********************************************************
	
	public String getAppProperty(String key) {
		return getAppProperty(key, null);
	}
	
	//*********************************************************
	
	public String getAppProperty(String key, String defaultString) {        
		String r;
		// A missing property, reported as null by the manager, is replaced by the given default,
		// which may itself be null.
		if ((r = m_manager.getAppProperty(key)) == null) 
			r = defaultString;
		return r;
	}

	//*********************************************************

	private static String			buildApplicationErrorPage(String message) throws IOException
	{
		// Each spec line ends with a real newline, so newlines in the message become ';' and the
		// tokens from UriUtils.splitTokens are rejoined with a backslash-n escape to keep the
		// message on one line.
		if (message.indexOf('\n') != -1)
		{
			String[]	lines	= UriUtils.splitTokens(message.replace('\n', ';'));
			String		s		= "";

			for(int i = 0; i < lines.length - 1; i++) {
				s += lines[i] + "\\n";
			}

			message = s + lines[lines.length - 1];
		}

		StringBuffer pageSpec = new StringBuffer();
		// Lines are tab-separated fields between a bracketed start and end marker, with title and
		// soft key lines before numbered content lines.
		pageSpec.append("[APPLICATIONERROR]" + "\n");
		pageSpec.append("PAGETITLE=" + "\t" + Skin.m_skin.getErrorTitle() + "\n");

		// The OK soft key's target is "0:back", so this page can be dismissed.
		pageSpec.append("SOFTKEY1=" + "\t" + Skin.m_skin.getOkLabel() + "\t" + "0:back" + "\n");

		pageSpec.append("5" + "\t" + "\\B" + Skin.m_skin.getErrorM508() + "\\b" + "\n");
		pageSpec.append("5" + "\t" + Skin.m_skin.getErrorTryLaterMessage()              + "\n");

		pageSpec.append("333" + "\t" + "Exception: " + message + "\n");
		pageSpec.append("" + "[/APPLICATIONERROR]" + "\n");

		return pageSpec.toString();	
	}

	//*********************************************************

	private static String			buildFatalErrorPage(String message) throws IOException
	{
		// Same newline handling as buildApplicationErrorPage.
		if (message.indexOf('\n') != -1)
		{
			String[]	lines	= UriUtils.splitTokens(message.replace('\n', ';'));
			String		s		= "";

			for(int i = 0; i < lines.length - 1; i++) {
				s += lines[i] + "\\n";
			}

			message = s + lines[lines.length - 1];
		}

		StringBuffer pageSpec = new StringBuffer();
		pageSpec.append("[FATALAPPLICATIONERROR]" + "\n");
		pageSpec.append("PAGETITLE=" + "\t" + Skin.m_skin.getErrorTitle()    + "\n");
		pageSpec.append("5" + "\t" + "\\B" + Skin.m_skin.getErrorM508() + "\\b" + "\n");
		pageSpec.append("5" + "\t" + Skin.m_skin.getFatalErrorMessage()           + "\n");
		pageSpec.append("333" + "\t" + "Exception: " + message          + "\n");
		pageSpec.append("" + "10"                                     + "\n");
		// Unlike the application error page this one has no soft key and only an exit item, whose
		// target is "exit".
		pageSpec.append("0" + "\t" + "\\*" + Skin.m_skin.getExitLabel()    + "\t" + "exit" + "\n");
		pageSpec.append("[/FATALAPPLICATIONERROR]" + "\n");

		return pageSpec.toString();	
	}
	
    /**
     * Public route to resolveActionUrl for the system-event listener; the SubMIDletGroove argument
     * is not used.
     */
    public static String resolveActionUrlFor(SubMIDletGroove aphlet, String uri) throws IOException {
        return resolveActionUrl(uri);
    }
    
}
