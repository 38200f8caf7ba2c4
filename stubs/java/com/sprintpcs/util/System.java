package com.sprintpcs.util;

import java.util.Vector;

/**
 * Stand-in for the carrier platform extension (not served by any registry). Only the members the
 * app calls are here. Properties and system states are read from Java system properties of the
 * same name, so a run can switch the extension on (-Dsprint.extensions.version=2.1 and friends).
 * It never throws.
 */
public final class System {

   private static final Vector listeners = new Vector();

   public static String getProtectedProperty(String name) {
      return java.lang.System.getProperty(name);
   }

   public static String getSystemState(String name) {
      return java.lang.System.getProperty(name);
   }

   public static void addSystemListener(SystemEventListener listener) {
      listeners.addElement(listener);
   }
}
