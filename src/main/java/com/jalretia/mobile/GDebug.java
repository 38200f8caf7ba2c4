/*
 * Routes debug output through the shared stream out, which gotoUrl points at a discarding stream,
 * a timestamped wrapper around System.out or a timestamped text file; any other url shows a
 * catalog menu for choosing among them. init passes the "GDebug" app property to gotoUrl, and
 * catalogRow adds a menu row only when that property is set. log collects lines that catalogDebug
 * turns into a catalog page and then clears. startSwitches stores a URL list, a pass limit and a
 * manager in static fields, then has a Timer thread request the URLs in turn, counting finished
 * passes in m_currentSwitch. fc and fout exist only while the file target is open, and
 * closeStreams releases them before every target change.
 */
package com.jalretia.mobile;

import com.jalretia.mobile.submidlet.SubMIDletManager;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import unnamed.BaseScreen;
import unnamed.Catalog;
import unnamed.FileUtil;
import unnamed.UrlManager;

/**
 * A handy utility which:
 * - sends debug output (GDebug.out) nowhere, to System.out
 *   or to a text file, chosen from a groove menu
 * - collects log lines to show on a catalog page
 * - allows you to rotate www urls for stress-testing
 * 
 */
public class GDebug
{
  /**
   * Reassigned by gotoUrl, so callers should read GDebug.out at each use; a reference kept earlier
   * goes on writing to the old target.
   */
  public static PrintStream out = System.out;
  
  /**
   * Non-null only while the file target is open; closeStreams closes and nulls both.
   */
  private static FileConnection fc = null;
  private static OutputStream fout = null;
  /**
   * The stream that the System.out choice writes through.
   */
  private static PrintStream console = System.out;

  // logLines fills from calls to GDebug.log(aLine) and is emptied
  // by catalogDebug()
  private static final Vector logLines = new Vector();
  
  /**
   * Counts completed passes through switchUrls; startSwitches never resets it, so a later run
   * starts from the count the previous run left.
   */
  public static int m_currentSwitch = 0;
  private static String[] switchUrls = null;
  private static int maxSwitches = 0;
  private static int switchIndex = 0;
  private static SubMIDletManager midletManager = null;

  // init applies the "GDebug" JAD attribute, if present, as the log target
  public static void init()
  {
    SubMIDletGroove M = SubMIDletGroove.m_instanceStatic;
    String debugMode = M.getAppProperty("GDebug");
    if ( debugMode != null)
	{
      // Any exception from gotoUrl is swallowed here; if the file cannot be opened, out stays on
      // System.out, where gotoUrl put it before opening.
      try
	  {  
		gotoUrl(debugMode);
	  }
	  catch(Exception fe)
	  {
      }//catch
	}
  }
  
  public static String catalogRow()
  {
	  String catalogBuf = "";
	  String debugMode;  
	  
	  SubMIDletGroove M = SubMIDletGroove.m_instanceStatic;
	  
	  // debugMode is assigned only for the null test; the row text does not depend on its value.
	  if ( ( debugMode = M.getAppProperty("GDebug")) != null)
	  {
		  catalogBuf = "GDebug\tGDebug\tmenu\n";
	  }
	  return catalogBuf;
  }
    
  /**
   * Matches by substring in a fixed order: "BitBucket", then "System.out", then ".txt", else the
   * menu. For example, "GDebug.txt" reaches the file branch, but "System.out.txt" takes the
   * System.out branch because that test comes first.
   */
  public static void gotoUrl(String url) throws Exception
  {
      // Flushes first so text buffered for the old target reaches it before its streams are
      // closed.
      out.flush();

      if ( url.indexOf("BitBucket") != -1 )
      {
		  closeStreams();
      
		  // Both the inner OutputStream and the PrintStream methods are no-ops, so printing does
		  // no formatting or writing.
		  out = new PrintStream( new OutputStream()
		  {
			  @Override
			  public final void write(int b)
			  {
			  }
	
			  @Override
			  public final void write(byte[] b)
			  {
			  }
	
			  @Override
			  public final void write(byte[] b, int off, int len)
			  {
			  }
		  })
		  {
			  @Override
			  public final void print(boolean b)
			  {
			  }
	
			  @Override
			  public final void print(char c)
			  {
			  }
	
			  @Override
			  public final void print(char[] s)
			  {
			  }
	
			  @Override
			  public final void print(double d)
			  {
			  }
	
			  @Override
			  public final void print(float f)
			  {
			  }
	
			  @Override
			  public final void print(int i)
			  {
			  }
	
			  @Override
			  public final void print(long l)
			  {
			  }
	
			  @Override
			  public final void print(Object obj)
			  {
			  }
	
			  @Override
			  public final void print(String s)
			  {
			  }
	
			  @Override
			  public final void println()
			  {
			  }
	
			  @Override
			  public final void println(boolean x)
			  {
			  }
	
			  @Override
			  public final void println(char x)
			  {
			  }
	
			  @Override
			  public final void println(char[] x)
			  {
			  }
	
			  @Override
			  public final void println(double x)
			  {
			  }
	
			  @Override
			  public final void println(float x)
			  {
			  }
	
			  @Override
			  public final void println(int x)
			  {
			  }
	
			  @Override
			  public final void println(long x)
			  {
			  }
	
			  @Override
			  public final void println(Object x)
			  {
			  }
	
			  @Override
			  public final void println(String x)
			  {
			  }
	
			  @Override
			  public final void write(byte[] buf, int off, int len)
			  {
			  }
	
			  @Override
			  public final void write(int b)
			  {
			  }
		  };
	
		  // Each of the three target branches ends by calling backUrl; the menu branch does not.
		  UrlManager.getInstance().backUrl();
      }
      else if ( (url.indexOf("System.out") != -1) )
      {
		  closeStreams();
	
		  // console is updated too, so printStackTrace still recognises this wrapper as the
		  // console.
		  out = console = new PrintStream( System.out )
		  {
			  // Timestamps count milliseconds from this choice of target and are cast to int, so
			  // they wrap negative after about 24.8 days.
			  private long startMillis = System.currentTimeMillis();
			  private boolean atLineStart = true;
			  
			  @SuppressWarnings("boxing")
			  private void writeTimestamp()
			  {
				  // The "[ms] " prefix is written once per line, at its first print. For example,
				  // print("a") at 1500 ms, then print("b"), then println() produces "[1500] ab".
				  if ( atLineStart )
				  {
					  atLineStart = false;
					  long now = System.currentTimeMillis();
					  super.print("[");
					  super.print( (int) ( now - startMillis ) );
					  super.print("] ");
				  }
			  }
			  @Override
			  public final void print(boolean b)
			  {
				  writeTimestamp(); super.print(b); }
	
			  @Override
			  public final void print(char c)
			  {
				  writeTimestamp(); super.print(c);
			  }
	
			  @Override
			  public final void print(char[] s)
			  {
				  writeTimestamp(); super.print(s);
			  }
	
			  @Override
			  public final void print(double d)
			  {
				  writeTimestamp(); super.print(d);
			  }
	
			  @Override
			  public final void print(float f)
			  {
				  writeTimestamp(); super.print(f);
			  }
	
			  @Override
			  public final void print(int i)
			  {
				  writeTimestamp(); super.print(i);
			  }
	
			  @Override
			  public final void print(long l)
			  {
				  writeTimestamp(); super.print(l);
			  }
	
			  @Override
			  public final void print(Object obj)
			  {
				  writeTimestamp(); super.print(obj);
			  }
	
			  @Override
			  public final void print(String s)
			  {
				  writeTimestamp(); super.print(s);
			  }
	
			  @Override
			  public final void println()
			  {
				  // Resetting the flag after the line ends makes the next print start with a new
				  // timestamp.
				  writeTimestamp(); super.println(); atLineStart = true;
			  }
	
			  @Override
			  public final void println(boolean x)
			  {
				  writeTimestamp(); super.println(x); atLineStart = true;
			  }
	
			  @Override
			  public final void println(char x)
			  {
				  writeTimestamp(); super.println(x); atLineStart = true;
			  }
	
			  @Override
			  public final void println(char[] x)
			  {
				  writeTimestamp(); super.println(x); atLineStart = true;
			  }
	
			  @Override
			  public final void println(double x)
			  {
				  writeTimestamp(); super.println(x); atLineStart = true;
			  }
	
			  @Override
			  public final void println(float x)
			  {
				  writeTimestamp(); super.println(x); atLineStart = true;
			  }
	
			  @Override
			  public final void println(int x)
			  {
				  writeTimestamp(); super.println(x); atLineStart = true;
			  }
	
			  @Override
			  public final void println(long x)
			  {
				  writeTimestamp(); super.println(x); atLineStart = true;
			  }
	
			  @SuppressWarnings("boxing")
			  @Override
			  public final void println(Object x)
			  {
				  writeTimestamp(); super.println(x); atLineStart = true;
			  }
	
			  @Override
			  public final void println(String x)
			  {
				  writeTimestamp(); super.println(x); atLineStart = true;
			  }
		  };
	
		  UrlManager.getInstance().backUrl();
      }
      else if ( url.indexOf(".txt") != -1 )
      {
		  closeStreams();
		  // Until the new file is open, output goes to the console rather than the closed file.
		  out = System.out;
		  // Takes the text after the first ':'; with no colon, indexOf gives -1, so the whole url
		  // is used. "GDebug.txt" gives MY_MUSIC + "GDebug.txt", and "x:log.txt" gives MY_MUSIC +
		  // "log.txt".
		  String fname = SubMIDletGroove.MY_MUSIC + url.substring( url.indexOf(":") + 1 );
		  fc = FileUtil.openConnection( fname, Connector.READ_WRITE);
		  try
		  {
			  if ( fc.exists() )
			  {
				  // An existing file is truncated to zero, so each choice starts an empty log.
				  fc.truncate( 0 );
			  }
			  else
			  {
				  fc.create();
			  }
			  fout = fc.openOutputStream();
		  }
		  catch ( IOException ioe )
		  {
			  // The connection is closed and the IOException rethrown; out stays on the console in
			  // this case.
			  try {
				  fc.close();
			  } catch ( Exception ee ) {}
			  // The rethrown exception reaches init, which swallows it.
			  throw ioe;
		  }

		  // Same timestamping wrapper, but over the file stream; console is not changed, so
		  // printStackTrace prints nothing while logging to a file.
		  out = new PrintStream( fout )
		  {
			  private long startMillis = System.currentTimeMillis();
			  private boolean atLineStart = true;
      
			  @SuppressWarnings("boxing")
			  private void writeTimestamp()
			  {
				  if ( atLineStart )
				  {
					  atLineStart = false;
					  long now = System.currentTimeMillis();
					  super.print("[");
					  super.print( (int) ( now - startMillis ) );
					  super.print("] ");
				  }
			  }
      
			  @Override
			  public final void print(boolean b)
			  {
				  writeTimestamp(); super.print(b); }
      
			  @Override
			  public final void print(char c)
			  {
				  writeTimestamp(); super.print(c);
			  }
      
			  @Override
			  public final void print(char[] s)
			  {
				  writeTimestamp(); super.print(s);
			  }
      
			  @Override
			  public final void print(double d)
			  {
				  writeTimestamp(); super.print(d);
			  }
      
			  @Override
			  public final void print(float f)
			  {
				  writeTimestamp(); super.print(f);
			  }
      
			  @Override
			  public final void print(int i)
			  {
				  writeTimestamp(); super.print(i);
			  }
      
			  @Override
			  public final void print(long l)
			  {
				  writeTimestamp(); super.print(l);
			  }
      
			  @Override
			  public final void print(Object obj)
			  {
				  writeTimestamp(); super.print(obj);
			  }
      
			  @Override
			  public final void print(String s)
			  {
				  writeTimestamp(); super.print(s);
			  }
      
			  @Override
			  public final void println()
			  {
				  writeTimestamp(); super.println(); atLineStart = true;
			  }
      
			  @Override
			  public final void println(boolean x)
			  {
				  writeTimestamp(); super.println(x); atLineStart = true;
			  }
      
			  @Override
			  public final void println(char x)
			  {
				  writeTimestamp(); super.println(x); atLineStart = true;
			  }
      
			  @Override
			  public final void println(char[] x)
			  {
				  writeTimestamp(); super.println(x); atLineStart = true;
			  }
      
			  @Override
			  public final void println(double x)
			  {
				  writeTimestamp(); super.println(x); atLineStart = true;
			  }
      
			  @Override
			  public final void println(float x)
			  {
				  writeTimestamp(); super.println(x); atLineStart = true;
			  }
      
			  @Override
			  public final void println(int x)
			  {
				  writeTimestamp(); super.println(x); atLineStart = true;
			  }
      
			  @Override
			  public final void println(long x)
			  {
				  writeTimestamp(); super.println(x); atLineStart = true;
			  }
      
			  @SuppressWarnings("boxing")
			  @Override
			  public final void println(Object x)
			  {
				  writeTimestamp(); super.println(x); atLineStart = true;
			  }
      
			  @Override
			  public final void println(String x)
			  {
				  writeTimestamp(); super.println(x); atLineStart = true;
			  }
		  };
      
		  UrlManager.getInstance().backUrl();
      }
	  else
	  {
		  	// Any other url shows a menu page; its three option rows carry "BitBucket",
		  	// "System.out" and "GDebug.txt", the strings the branches above test for.
		  	new BaseScreen( url , Catalog.parse(
	        "[GDEBUG]\n"
		  	   +   "PAGETITLE=\tGDebug Log\n"
		  	   +   "nopush:GDebug\tLog to BitBucket\tBitBucket\n"
		  	   +   "nopush:GDebug\tLog to System.out\tSystem.out\n"
		  	   +   "nopush:GDebug\tLog to GDebug.txt\tGDebug.txt\n"
	           +   "10\n5\tThese \\BJAD attributes\\b activate this menu and its functions.\n"
	           +   "5\t\\BGDebug: \\b- enable this menu.\n"
	           +   "5\t\\BGDebug: BitBucket\\b - no log.\n"
	           +   "5\t\\BGDebug: System.out\\b - log to System.out.\n"
	           +   "5\t\\BGDebug: filename.txt\\b - log to filename.\n"
	           + "[/GDEBUG]\n") 
			);
	  }
  }
  
  /**
   * Closes fout before fc and nulls each, so a second call does nothing. If fout.close throws, fc
   * is left open and fout is not nulled.
   */
  private static void closeStreams() throws IOException
  {
	  if (fout != null)
	  {
		  fout.close();
		  fout = null;
	  }
	  if (fc != null)
	  {
		  fc.close();
		  fc = null;
	  }
  }

  // printStackTrace only prints when GDebug.out
  // goes to the console.
  public static void printStackTrace(Throwable e)
  {
    // Compares references, so stack traces print only while out is System.out, System.err or the
    // last System.out wrapper; the BitBucket and file targets drop them.
    if (GDebug.out == System.out || GDebug.out == console || GDebug.out == System.err)
    {
      e.printStackTrace();
    }
  }//printStackTrace
  
  // as the status lines fly by, log any lines
  // you want to catalog
  public static void log(String line)
  {
    // Lines pile up without limit until catalogDebug empties the Vector.
    logLines.addElement(line);
  }

  /**
   * Each stored line becomes a "5\t" row, followed by a "10" row. For lines "a" and "b" the result
   * is "[DEBUG]\nPAGETITLE=\tDebug\n5\ta\n5\tb\n10\n[/DEBUG]\n".
   */
  public static String catalogDebug()
  {
	  String catalogBuf = "[DEBUG]\n"
			  +   "PAGETITLE=\tDebug\n";
	  int i;
	  for (i=0; i < logLines.size(); i++)
	  {
		  catalogBuf = catalogBuf + 
				  "5\t" + logLines.elementAt(i) + "\n";
	  }//for each stored log line
      // Clearing after reading means each page shows only lines logged since the previous call.
      logLines.removeAllElements();
      catalogBuf = catalogBuf + "10\n";
      catalogBuf = catalogBuf
    		  + "[/DEBUG]\n";
	  return catalogBuf;
  }

  // rotates through the given URLs every 8 seconds until
  // m_currentSwitch passes nMaxSwitches
  public static void startSwitches( final SubMIDletManager M, int nMaxSwitches, String[] sUrls)
  {
	  // These statics are shared, so a second call replaces them and starts another timer that
	  // steps the same switchIndex.
	  GDebug.switchUrls = sUrls;
	  GDebug.maxSwitches = nMaxSwitches;
	  GDebug.midletManager = M;
	  final Timer t = new Timer();
	  // The first run is after 100 ms, then every 8000 ms measured from the previous run.
	  t.schedule(
			  new TimerTask()
	  {
		  @Override
		  public void run()
		  {
			  GDebug.out.println("GDebug.switchUrl" +
					" m_switchIndex = " + GDebug.getSwitchIndex() +
					", m_currentSwitch = " + GDebug.m_currentSwitch +
					", m_maxSwitches = " + GDebug.getMaxSwitches());
			  // Passes run while the count is at most the limit. With 3 URLs and nMaxSwitches 1,
			  // six requests are made; the seventh run sees m_currentSwitch 2 and cancels the
			  // timer.
			  if (GDebug.m_currentSwitch <= GDebug.getMaxSwitches())
			  {
				  try
				  {
					  // Failures are caught and logged, so the index still advances and the timer
					  // keeps running.
					  GDebug.getMidletManager().handlePlatformRequest(GDebug.getSwitchUrls()[GDebug.getSwitchIndex()]);
				  }
				  catch (Exception e)
				  {
					  GDebug.out.println("GDebug.switchUrl" +
							  " exception during platform request: " + e);
				  }
				  GDebug.out.println("GDebug.switchUrl finished platform request");

				  // A pass is counted when its last URL has just been requested.
				  if (GDebug.getSwitchIndex() == GDebug.getSwitchUrls().length - 1)
				  {
					  GDebug.m_currentSwitch++;
				  }
				  GDebug.out.println("GDebug.switchUrl first m_switchIndex = " + GDebug.getSwitchIndex());
				  GDebug.setSwitchIndex(GDebug.getSwitchIndex() + 1);
				  GDebug.out.println("GDebug.switchUrl second m_switchIndex = " + GDebug.getSwitchIndex());
				  // The modulo wraps the index back to 0 after the last URL.
				  GDebug.setSwitchIndex(GDebug.getSwitchIndex() % GDebug.getSwitchUrls().length);
			  }
			  else
			  {
				  t.cancel();
			  }
		  }
	  } , 100, 8000);
  }

	/**
	 * @return the switchIndex
	 */
	public static int getSwitchIndex()
	{
		return switchIndex;
	}

	/**
	 * @return the maxSwitches
	 */
	public static int getMaxSwitches()
	{
		return maxSwitches;
	}

	/**
	 * @return the switchUrls
	 */
	public static String[] getSwitchUrls()
	{
		return switchUrls;
	}

	/**
	 * @return the midletManager
	 */
	public static SubMIDletManager getMidletManager()
	{
		return midletManager;
	}

	/**
	 * @param switchIndex the switchIndex to set
	 * @return the new switchIndex
	 */
	public static int setSwitchIndex( int switchIndex )
	{
		// Returns the argument it stored.
		GDebug.switchIndex = switchIndex;
		return switchIndex;
	}
}
