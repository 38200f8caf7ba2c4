/*
 * A BaseScreen that, after each paint, records its selected line and window start in ScrollState
 * as the albums page position; key events go straight to the base class.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class AnimatedAlert extends BaseScreen {
    public AnimatedAlert(String str, Catalog catalog) throws Exception {
        super(str, catalog);
    }

    public final void paint(Graphics graphics) {
        super.paint(graphics);
        ScrollState.getInstance().saveAlbumsPage(super.selectedLine, super.windowStart);
    }

    public final void keyRepeated(int keyCode) {
        super.keyRepeated(keyCode);
    }

    public final void keyPressed(int keyCode) {
        super.keyPressed(keyCode);
    }
}
