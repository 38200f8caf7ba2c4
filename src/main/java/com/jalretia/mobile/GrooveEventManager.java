/*
 * Keeps a static list of GrooveEventListener objects with no duplicates and passes each Bluetooth
 * key event to every listener in order of registration.
 */
package com.jalretia.mobile;

import java.util.Vector;

public class GrooveEventManager
{
	private static Vector listeners = new Vector();

	public static void addGrooveEventListener(GrooveEventListener listener)
	{
		// Vector.contains compares with equals, so a listener that is already registered is not
		// added again and is called once per event.
		if ( !listeners.contains( listener ) )
		{
			listeners.addElement(listener);
		}
	}

	public static void removeGrooveEventListener( GrooveEventListener listener )
	{
		// Removing a listener that is not registered changes nothing.
		listeners.removeElement(listener);
	}

	public static void notifyBluetoothKeyEvent( String key_name, String key_code )
	{
		// A copy, so a listener that removes itself does not make the next one skipped.
		Object[] current = new Object[listeners.size()];
		listeners.copyInto(current);
		for (int x=0; x<current.length; x++)
		{
			GrooveEventListener listener = (GrooveEventListener)current[x];
			listener.bluetoothKeyEvent(key_name, key_code);
		}
	}
}
