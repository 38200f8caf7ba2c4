/*
 * Thread whose interrupt also sets a volatile flag. Cooperative code polls that flag through
 * allowInterrupt, which throws on a flagged InterruptableThread and does nothing on any other
 * thread. The flag is never cleared.
 */
package com.jalretia.mobile.util;

public abstract class InterruptableThread extends Thread {
   private volatile boolean interruptRequested = false;
   
   public void interrupt() {
      interruptRequested = true;
      super.interrupt();
   }
   
   public static void allowInterrupt() throws InterruptedException {
      Thread current;
      if (((current = Thread.currentThread()) instanceof InterruptableThread) &&
          ((InterruptableThread)current).interruptRequested) {
            throw new InterruptedException("InterruptableThread.allowInterrupt");
      }
   }
}
