package com.jalretia.mobile;

import java.util.Vector;

public class GrooveEventManager
{
	/**
	 * Shared by all callers; each listener is held at most once.
	 */
	private static Vector listeners = new Vector();

	public static void addGrooveEventListener(GrooveEventListener listener)
	{
		if ( !listeners.contains( listener ) )
		{
			listeners.addElement(listener);
		}
	}

	public static void removeGrooveEventListener( GrooveEventListener listener )
	{
		listeners.removeElement(listener);
	}

	/**
	 * Listeners are called in registration order, on the caller's thread.
	 */
	public static void notifyBluetoothKeyEvent( String key_name, String key_code )
	{
		for (int x=0; x<listeners.size(); x++)
		{
			GrooveEventListener listener = (GrooveEventListener)listeners.elementAt(x);
			listener.bluetoothKeyEvent(key_name, key_code);
		}
	}
}
