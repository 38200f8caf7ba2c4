package unnamed;

import javax.microedition.lcdui.Graphics;

final public class PlayerCanvas extends BaseScreen {
    public PlayerCanvas(String title, Catalog theCatalog) throws Exception {
        super(title, theCatalog);
    }

    public final void paint(Graphics g) {
        super.paint(g);
        // Runs after the base paint so the scroll state records the selected line and scroll position on
        // every repaint.
        ScrollState.getInstance().saveGenresPage(selectedLine, windowStart);
    }

    public final void keyRepeated(int i) {
        super.keyRepeated(i);
    }

    public final void keyPressed(int i) {
        super.keyPressed(i);
    }
}
