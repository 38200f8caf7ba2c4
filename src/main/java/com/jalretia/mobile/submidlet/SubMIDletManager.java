package com.jalretia.mobile.submidlet;

import com.sprintpcs.util.Muglet;
import com.sprintpcs.util.SystemEventListener;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * MIDlet that fans its lifecycle calls out to the subMIDlets array, in array order.
 */
public abstract class SubMIDletManager extends MIDlet {

   public SubMIDlet[] subMIDlets = {};
   public String startUri = "";
   public final Vector systemListeners = new Vector();

   public abstract void initSubMIDlets();

   /**
    * Only a version beginning with "2." counts; a missing property or any other version returns
    * false.
    */
   private static boolean hasSprintExtensions2() {
      // test for the "sprint.extensions.version" system property
      String value = java.lang.System.getProperty("sprint.extensions.version");
      if (value != null && value.startsWith("2.")) {
         return true;
      }
      return false;
   }

   public SubMIDletManager() throws SecurityException {
      super();

      // Runs before the subclass constructor body, so subclass field initializers have not run yet
      // when initSubMIDlets fills subMIDlets and startUri.
      initSubMIDlets();

      // The Sprint listener classes are only touched when the extensions are present, so the
      // registration is skipped on other devices.
      if (hasSprintExtensions2()) {
         // Construct only if we have Sprint extensions
         Object systemListener = new SystemEventListener() {
            private final SubMIDletManager manager = SubMIDletManager.this;

            public final void systemEvent(String name, String description) {
               // Relays each platform event to every listener added through addSystemListener, in
               // the order they were added.
               Enumeration listeners = manager.systemListeners.elements();
               while (listeners.hasMoreElements()) {
                  ((SystemEventListener)listeners.nextElement()).systemEvent(name, description);
               }
            }
         };

         // This method is in Sprint extensions 2
         com.sprintpcs.util.System.addSystemListener((SystemEventListener)systemListener);
      }
   }

   public void addSystemListener(SystemEventListener listener) {
      systemListeners.addElement(listener);
   }

   public void removeSystemListener(SystemEventListener listener) {
      systemListeners.removeElement(listener);
   }


   
   public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
      for (int i=0; i<subMIDlets.length; i++) {
         subMIDlets[i].destroy(unconditional);
      }
      // Only reached if no subMIDlet throws; an exception from destroy skips notifyDestroyed.
      this.notifyDestroyed();
   };
   
   /**
    * Each subMIDlet is offered the URL in order; the first one that accepts it stops the loop and
    * the platform is not called.
    */
   public boolean handlePlatformRequest(String url) throws ConnectionNotFoundException {
      for (int i=0; i<subMIDlets.length; i++) {
         if (subMIDlets[i].start(url, null)) {
            return false;  // call consumed by sub; do not send to platform handler
         }
      }
      return super.platformRequest(url);
   };
   
   public void pauseApp() {
      for (int i=0; i<subMIDlets.length; i++) {
         subMIDlets[i].pause();
      }
   };

   public void releaseMemory() {
      for (int i=0; i<subMIDlets.length; i++) {
         subMIDlets[i].releaseMemory();
      }
   };
   
   public void releasePlayer() {
      for (int i=0; i<subMIDlets.length; i++) {
         subMIDlets[i].releasePlayer();
      }
   };
   
   public void startApp() {
      String uri = startUri;
      String referrer = null;
      
      /////////////////////////////////////////////////////////////////
      // If the platform has the mUgLet extension, obtain the mUgLet
      // from the extension to see what the URI and referring URI are.
      
      if (hasSprintExtensions2() && (startUri != null)) {
         // Get the mUgLet we were started with
         Muglet muglet = Muglet.getMuglet();
         uri = (muglet != null ? muglet.getURI() : uri);
         referrer = (muglet != null ? muglet.getReferringURI() : null);
      }
      
      /////////////////////////////////////////////////////////////////      
      // The start URI is only used on the first start.
      
      startUri = null;
      for (int i = 0; i < subMIDlets.length; i++) {
         /////////////////////////////////////////////////////////////////
         // drop out of the loop as soon as a subMIDlet consumes the app start
         if (subMIDlets[i].start(uri, referrer)) {
            // With a null URI a consuming subMIDlet does not stop the loop, so every subMIDlet
            // gets a resume call.
            if (uri != null) {
               break;
            }
         }
      }
   }
}
