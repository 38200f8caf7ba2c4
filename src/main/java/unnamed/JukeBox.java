/*
 * Subclass of SubMIDletManagerGroove that adds no members of its own.
 */
package unnamed;

import com.jalretia.mobile.submidlet.SubMIDletManagerGroove;

public class JukeBox extends SubMIDletManagerGroove {

}
