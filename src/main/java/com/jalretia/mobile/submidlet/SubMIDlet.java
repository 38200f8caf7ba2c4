/*
 * Abstract unit of an application that holds its manager and receives the lifecycle calls the
 * manager forwards to every unit.
 */
package com.jalretia.mobile.submidlet;

import javax.microedition.midlet.MIDletStateChangeException;

public abstract class SubMIDlet {
   
   public final SubMIDletManager m_manager;

   public SubMIDlet(SubMIDletManager manager) { m_manager = manager; };

   /**
    * Returning true consumes the request, so the manager stops offering it to later units.
    */
   public abstract boolean start(String uri, String referrer);
   public abstract void    pause();
   public abstract void    destroy(boolean unconditional) throws MIDletStateChangeException;
   public abstract void    releaseMemory();
   public abstract void    releasePlayer();

}
