/*
 * Registers a single SubMIDletGroove as the only unit and sets the URI used on the first start.
 */
package com.jalretia.mobile.submidlet;

import com.jalretia.mobile.SubMIDletGroove;

public class SubMIDletManagerGroove extends SubMIDletManager {
   
   public final void initSubMIDlets() {
      subMIDlets = new SubMIDlet[1];
      subMIDlets[0] = new SubMIDletGroove(this);
      startUri = "ams://mU$ik";
   }
}
