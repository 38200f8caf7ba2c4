/*
 * Receives Bluetooth key events, each as a key name and a key code.
 */
package com.jalretia.mobile;

public interface GrooveEventListener
{
	public void bluetoothKeyEvent( String key_name, String key_code );
}
