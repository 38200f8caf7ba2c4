package com.sprintpcs.util;

/**
 * Stand-in for the carrier platform extension: the listener the platform calls for system events.
 */
public interface SystemEventListener {

   void systemEvent(String name, String value);
}
