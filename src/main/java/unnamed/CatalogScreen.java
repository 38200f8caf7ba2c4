/*
 * Shows a catalog through BaseScreen and, after each paint, records the selected line and window
 * start with ScrollState; key events go straight to BaseScreen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CatalogScreen extends BaseScreen
{
   public CatalogScreen(String title, Catalog catalog) throws Exception
   {
      super(title, catalog);
   }

   // Canvas
   public final void paint(Graphics graphics)
   {
      super.paint(graphics);
      ScrollState.getInstance().saveArtistsPage(super.selectedLine, super.windowStart);
   }

   public final void keyRepeated(int key)
   {
      super.keyRepeated(key);
   }

   public final void keyPressed(int key)
   {
      super.keyPressed(key);
   }

}
