package com.sprintpcs.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * Stand-in for the carrier platform extension (not served by any registry). Only the members the
 * app calls are here. Properties and system states are read from Java system properties of the
 * same name, so a run can switch the extension on (-Dsprint.extensions.version=2.1 and friends).
 * With -Dsprint.events=stdin the phone's events come from standard input, one "name value" line
 * each (sprint.device.formfactor CLOSED): the state is set and every listener hears it.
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
      if (listeners.isEmpty() && "stdin".equals(java.lang.System.getProperty("sprint.events"))) {
         Thread events = new Thread() {
            public void run() {
               readEvents();
            }
         };
         events.setDaemon(true);
         events.start();
      }
      listeners.addElement(listener);
   }

   private static void readEvents() {
      try {
         BufferedReader in = new BufferedReader(new InputStreamReader(java.lang.System.in));
         for (String line; (line = in.readLine()) != null; ) {
            int space = line.trim().indexOf(' ');
            if (space > 0) {
               String name = line.trim().substring(0, space);
               String value = line.trim().substring(space + 1).trim();
               java.lang.System.setProperty(name, value);
               for (int i = 0; i < listeners.size(); i++) {
                  ((SystemEventListener) listeners.elementAt(i)).systemEvent(name, value);
               }
            }
         }
      } catch (Throwable e) {
         // the events end with the input
      }
   }
}
