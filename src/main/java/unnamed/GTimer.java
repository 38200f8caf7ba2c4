/*
 * Runs tick() on a background thread every interval milliseconds until stop() is called; start()
 * creates the thread, and stop() sets the flag and interrupts it.
 */
package unnamed;

import com.jalretia.mobile.SubMIDletGroove;

public abstract class GTimer
{
	public boolean stopped = false;
	public long interval = 100;
	public Thread thread = null;
	
	public abstract void tick() throws Exception;
	
	public final void start() throws Exception
	{
		thread = new Thread ()
		{
			public final void run()
			{
				try
				{
					stopped = false;
					while(true)
					{
						// Sleeping first means the first tick comes one full interval after
						// start().
						Thread.sleep (interval);
						if (stopped)
						{
							break;
						}
						tick();
					}					
				}
				catch (Exception e)
				{
					SubMIDletGroove.m_instanceStatic.handleException (e, "GTimer.startTimer");
				}
			}
		};
		thread.start();
	}
	
	public final void stop()
	{
		stopped = true;
		// Interrupting a sleeping thread throws InterruptedException, which also ends the loop
		// through handleException.
		thread.interrupt();
		thread = null;
	}
}
