/*
 *  MicroEmulator
 *  Copyright (C) 2001 Bartek Teodorczyk <barteo@barteo.net>
 *
 *  It is licensed under the following two licenses as alternatives:
 *    1. GNU Lesser General Public License (the "LGPL") version 2.1 or any newer version
 *    2. Apache License (the "AL") Version 2.0
 *
 *  You may not use this file except in compliance with at least one of
 *  the above two licenses.
 *
 *  You may obtain a copy of the LGPL at
 *      http://www.gnu.org/licenses/old-licenses/lgpl-2.1.txt
 *
 *  You may obtain a copy of the AL at
 *      http://www.apache.org/licenses/LICENSE-2.0
 *
 *  Unless required by applicable law or agreed to in writing, software
 *  distributed under the License is distributed on an "AS IS" BASIS,
 *  WITHOUT WARRANTIES OR CONDITIONS OF ANY KIND, either express or implied.
 *  See the LGPL or the AL for the specific language governing permissions and
 *  limitations.
 */

package javax.microedition.lcdui;

/**
 * MicroEmulator 2.0.4's StringItem (microemu-midp, under the licence above) with changes, on the
 * emulator's class path ahead of MicroEmulator's own, never in the MIDlet jar. MicroEmulator's
 * item never takes the focus, which leaves a form's buttons out of reach. The changes:
 * - the appearance mode is kept and getAppearanceMode returns it (MicroEmulator's returns PLAIN);
 * - a BUTTON or HYPERLINK item with a command takes the focus (isFocusable), as on a phone, so
 *   its default command can be selected and its commands are in the menu;
 * - the focused item is drawn inverted (paint).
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

   /**
    * Ignored here, so getFont always gives the default font; in MIDP the font set is kept and
    * returned.
    */
   public void setFont(Font font) {
   }

   /**
    * Ignored here, unlike MIDP, where it locks the item's size.
    */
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
