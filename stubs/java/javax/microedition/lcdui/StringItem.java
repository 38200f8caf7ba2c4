package javax.microedition.lcdui;

/**
 * Stand-in for MicroEmulator 2.0.4's StringItem, on the emulator's class path ahead of it: the
 * same text item, except that a BUTTON or HYPERLINK item with commands takes the focus, as on a
 * phone, so its default command can be selected and its commands are in the menu. MicroEmulator's
 * own never takes the focus, which leaves a form's buttons out of reach.
 */
public class StringItem extends Item {

   StringComponent stringComponent;
   private final int appearanceMode;

   public StringItem(String label, String text) {
      this(label, text, PLAIN);
   }

   public StringItem(String label, String text, int appearanceMode) {
      super(label);
      stringComponent = new StringComponent(text);
      this.appearanceMode = appearanceMode;
   }

   public int getAppearanceMode() {
      return appearanceMode;
   }

   public Font getFont() {
      return Font.getDefaultFont();
   }

   public void setFont(Font font) {
   }

   public void setPreferredSize(int width, int height) {
   }

   public String getText() {
      return stringComponent.getText();
   }

   public void setText(String text) {
      stringComponent.setText(text);
      repaint();
   }

   boolean isFocusable() {
      // MicroEmulator's Item.setDefaultCommand does not add the command to the item's commands
      return appearanceMode != PLAIN && (defaultCommand != null || !commands.isEmpty());
   }

   int getHeight() {
      return super.getHeight() + stringComponent.getHeight();
   }

   int paint(Graphics g) {
      paintContent(g);
      g.translate(0, super.getHeight());
      stringComponent.invertPaint(hasFocus());
      stringComponent.paint(g);
      g.translate(0, -super.getHeight());
      return getHeight();
   }

   /**
    * Scrolls a line at a time through a text taller than the screen; out of the item at its ends.
    */
   int traverse(int gameKeyCode, int top, int bottom, boolean action) {
      int line = Font.getDefaultFont().getHeight();
      if (gameKeyCode == Canvas.UP) {
         return top > 0 ? -(top % line == 0 ? line : top % line) : OUTOFITEM;
      }
      if (gameKeyCode == Canvas.DOWN) {
         return bottom < getHeight() ? Math.min(getHeight() - bottom, line) : OUTOFITEM;
      }
      return 0;
   }
}
