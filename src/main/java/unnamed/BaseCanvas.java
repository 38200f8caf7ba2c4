package unnamed;

import com.jalretia.mobile.Skin;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Base of the canvas screens: the shared fonts and metrics, the skin's colours, the command menu,
 * the progress bar, and the drawing of marked-up text.
 *
 * Markup: \B..\b bold, \I..\i italic, \n new line, \* a button, \C0xRRGGBB text colour,
 * \F..\f text shown only with the focused row, \R<ms> text \R<ms> text..\r parts shown in turn
 * for <ms> each, \P<name>\p a picture (not drawn), \T<d>, \E and \Q layout hints (ignored).
 */
public abstract class BaseCanvas extends Canvas implements CommandListener, Pausable
{
    public static final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final Font boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
    private static final Font italicFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC, Font.SIZE_SMALL);
    private static final Font boldItalicFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD | Font.STYLE_ITALIC, Font.SIZE_SMALL);
    public static final int margin = 3;
    /**
     * The taller of plain and bold plus one pixel, so lines with mixed styles do not touch.
     */
    public static final int lineHeight = Math.max(font.getHeight(), boldFont.getHeight()) + 1;

    // the timer repaints a canvas screen at most every 500 ms
    public long nextPaintTime = 0;
    public int fontHeight = lineHeight;
    public int backgroundColor = Skin.m_skin.backgroundColor();
    /**
     * The alpha byte is dropped.
     */
    public int foreground = Skin.m_skin.textColor() & 0xFFFFFF;
    public final CommandMenu menu = new CommandMenu(this);
    public final CommandMenu softKeys = menu;
    public final ProgressBar progressBar = new ProgressBar();

    /**
     * Recomputes the metrics and repaints, once the commands and texts are set.
     */
    public void layout()
    {
        fontHeight = lineHeight;
        repaint();
    }

    /**
     * Saves nothing by default: a resume goes back to the page before this screen.
     */
    public void pauseApplication()
    {
    }

    /**
     * MIDP 2.0 graphics have no alpha, so drawing stays opaque.
     */
    public void setOpacity(int alpha)
    {
    }

    public int drawText(Graphics g, String text, int x, int y, int width, int maxLines)
    {
        return drawText(g, text, x, y, width, maxLines, 0);
    }

    /**
     * Draws text wrapped to the width, at most maxLines lines (0: all), centred when align has
     * HCENTER or VCENTER. Returns the y below the last line.
     */
    public int drawText(Graphics g, String text, int x, int y, int width, int maxLines, int align)
    {
        Vector lines = layoutText(text, width, false, foreground);
        // A maxLines of 0 or less draws every line.
        int count = maxLines > 0 ? Math.min(maxLines, lines.size()) : lines.size();
        for (int i = 0; i < count; i++) {
            Vector line = (Vector) lines.elementAt(i);
            int lineX = x;
            // VCENTER also centres horizontally; y is not moved.
            if ((align & (Graphics.HCENTER | Graphics.VCENTER)) != 0) {
                lineX = x + (width - lineWidth(line)) / 2;
            }
            drawLine(g, line, lineX, y);
            y += lineHeight;
        }
        return y;
    }

    public int drawTextAligned(Graphics g, String text, int x, int y, int width, int maxLines, int align)
    {
        return drawText(g, text, x, y, width, maxLines, align);
    }

    /**
     * Draws one line; a marquee line wider than the width scrolls through it.
     */
    public int drawText(Graphics g, String text, int x, int y, int width, boolean marquee)
    {
        // An unbounded width means no wrapping, so only the text before the first line break is
        // drawn.
        Vector lines = layoutText(text, Integer.MAX_VALUE, false, foreground);
        if (lines.size() > 0) {
            Vector line = (Vector) lines.elementAt(0);
            int w = lineWidth(line);
            // The offset moves one pixel per 50 ms over a cycle of w + width and is held at 0
            // while negative. Example: w = 120 and width = 80 give a 10 s cycle: 4 s still, then 6
            // s of scrolling.
            int offset = marquee && w > width ? (int) (System.currentTimeMillis() / 50 % (w + width)) - width : 0;
            int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
            // clipRect intersects with the current clip, and the saved clip is restored after
            // drawing.
            g.clipRect(x, y, width, lineHeight);
            drawLine(g, line, x - Math.max(offset, 0), y);
            g.setClip(cx, cy, cw, ch);
        }
        return y + lineHeight;
    }

    public int textWidth(Graphics g, String text)
    {
        Vector lines = layoutText(text, Integer.MAX_VALUE, false, foreground);
        int w = 0;
        for (int i = 0; i < lines.size(); i++) {
            w = Math.max(w, lineWidth((Vector) lines.elementAt(i)));
        }
        return w;
    }

    // markup

    /**
     * Lays text out in lines no wider than width. A line is a Vector of runs, each run an
     * Object[] { String, Font, Integer colour }.
     */
    static Vector layoutText(String text, int width, boolean showFlyout, int color)
    {
        // Rotating parts, flyouts and pictures are resolved before layout, so the loop below never
        // sees \R, \F or \P.
        text = resolve(text == null ? "" : text, showFlyout);
        Vector lines = new Vector();
        Vector line = new Vector();
        lines.addElement(line);
        int lineW = 0;
        boolean bold = false, italic = false;
        StringBuffer word = new StringBuffer();
        for (int i = 0; i <= text.length(); i++) {
            // A line break past the end flushes the last word; the i < length test below keeps it
            // from opening an empty line.
            char c = i < text.length() ? text.charAt(i) : '\n';
            char m = c == '\\' && i + 1 < text.length() ? text.charAt(i + 1) : 0;
            boolean styleChange = m == 'B' || m == 'b' || m == 'I' || m == 'i' || m == 'C';
            // A style or colour change also ends the word, since each run has one font and one
            // colour.
            if (c == ' ' || c == '\n' || m == 'n' || styleChange) {
                // end of a word: place it on this line or the next
                if (c == ' ') {
                    // The trailing space stays in the run's width. The wrap test below uses the
                    // trimmed width, so the space alone never forces a break.
                    word.append(' ');
                }
                if (word.length() > 0) {
                    Font f = bold ? (italic ? boldItalicFont : boldFont) : (italic ? italicFont : font);
                    String s = word.toString();
                    int w = f.stringWidth(s);
                    // lineW > 0 puts a word wider than the line on its own line rather than
                    // breaking it.
                    if (lineW > 0 && lineW + f.stringWidth(s.trim()) > width) {
                        line = new Vector();
                        lines.addElement(line);
                        lineW = 0;
                    }
                    line.addElement(new Object[] { s, f, new Integer(color) });
                    lineW += w;
                    word.setLength(0);
                }
                if (m == 'n' || (c == '\n' && i < text.length())) {
                    line = new Vector();
                    lines.addElement(line);
                    lineW = 0;
                }
                if (m == 'B' || m == 'b') {
                    bold = m == 'B';
                } else if (m == 'I' || m == 'i') {
                    italic = m == 'I';
                } else if (m == 'C' && i + 10 <= text.length()) {
                    try {
                        color = Integer.parseInt(text.substring(i + 4, i + 10), 16);
                    } catch (NumberFormatException e) {
                    }
                    i += 8;
                }
                if (m != 0) {
                    i++;
                }
            } else if (m == '*' || m == 'E' || m == 'Q') {
                i++;
            } else if (m == 'T') {
                // \T followed by a digit drops three chars; a bare \T drops two.
                i += i + 2 < text.length() && Character.isDigit(text.charAt(i + 2)) ? 2 : 1;
            } else {
                // A backslash before any other letter stays as text.
                word.append(c);
            }
        }
        return lines;
    }

    /**
     * The text with its rotating parts chosen for the current time, its pictures left out and its
     * flyouts kept, on a new line, only when shown.
     */
    private static String resolve(String text, boolean showFlyout)
    {
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            char m = c == '\\' && i + 1 < text.length() ? text.charAt(i + 1) : 0;
            if (m == 'R' || m == 'F' || m == 'P') {
                // Without a closer, the part runs to the end of the text. Setting i = end + 1 plus
                // the loop's i++ skips the two-char closer.
                int end = text.indexOf(m == 'R' ? "\\r" : m == 'F' ? "\\f" : "\\p", i + 2);
                if (end < 0) {
                    end = text.length();
                }
                if (m == 'R') {
                    out.append(rotate(text.substring(i + 2, end)));
                } else if (m == 'F' && showFlyout) {
                    // A flyout starts on a new line and is resolved with flyouts off, so a nested
                    // flyout is dropped.
                    out.append("\\n").append(resolve(text.substring(i + 2, end), false));
                }
                i = end + 1;
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    // "1000 a\R2000 b": each part is shown for its own milliseconds
    private static String rotate(String parts)
    {
        Vector texts = new Vector();
        Vector times = new Vector();
        long total = 0;
        int start = 0;
        // <= lets a trailing \R produce a final empty part.
        while (start <= parts.length()) {
            int end = parts.indexOf("\\R", start);
            if (end < 0) {
                end = parts.length();
            }
            int digits = start;
            while (digits < end && Character.isDigit(parts.charAt(digits))) {
                digits++;
            }
            // A part with no leading digits shows for 1000 ms. Example: "1000 a\R2000 b" shows "
            // a" for 1 s and " b" for 2 s of every 3 s.
            long ms = digits > start ? Long.parseLong(parts.substring(start, digits)) : 1000;
            texts.addElement(parts.substring(digits, end));
            times.addElement(new Long(ms));
            total += ms;
            start = end + 2;
        }
        long t = total > 0 ? System.currentTimeMillis() % total : 0;
        for (int i = 0; i < texts.size(); i++) {
            t -= ((Long) times.elementAt(i)).longValue();
            if (t < 0) {
                return (String) texts.elementAt(i);
            }
        }
        // Reached when all times are 0; the first part is shown.
        return (String) texts.elementAt(0);
    }

    static int lineWidth(Vector line)
    {
        int w = 0;
        for (int i = 0; i < line.size(); i++) {
            Object[] run = (Object[]) line.elementAt(i);
            w += ((Font) run[1]).stringWidth((String) run[0]);
        }
        return w;
    }

    static void drawLine(Graphics g, Vector line, int x, int y)
    {
        for (int i = 0; i < line.size(); i++) {
            Object[] run = (Object[]) line.elementAt(i);
            Font f = (Font) run[1];
            g.setFont(f);
            g.setColor(((Integer) run[2]).intValue());
            g.drawString((String) run[0], x, y, Graphics.TOP | Graphics.LEFT);
            x += f.stringWidth((String) run[0]);
        }
    }

    /**
     * Fills the box with the colours of a gradient, top to bottom.
     */
    static void fillGradient(Graphics g, int x, int y, int width, int height, int[] colors)
    {
        for (int r = 0; r < height && width > 0; r++) {
            // colors must be non-empty. Example: 4 colours over 20 rows give 5 rows each.
            g.setColor(colors[r * colors.length / height]);
            g.drawLine(x, y + r, x + width - 1, y + r);
        }
    }

    /**
     * Draws progress and play-time bars.
     */
    public static final class ProgressBar
    {
        public final void draw(Graphics g, int x, int y, int width, int height, int percent, String label, int[] back, int[] fill)
        {
            drawProgress(g, x, y, width, height, percent, label, back, fill);
        }

        public final void drawProgress(Graphics g, int x, int y, int width, int height, int percent, String label, int[] back, int[] fill)
        {
            percent = Math.max(0, Math.min(100, percent));
            fillGradient(g, x, y, width, height, back);
            fillGradient(g, x, y, width * percent / 100, height, fill);
            if (label != null) {
                g.setFont(font);
                g.setColor(0xFFFFFF);
                g.drawString(label + " " + percent + "%", x + width / 2, y + (height - font.getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
            }
        }

        /**
         * The position and duration as m:ss, blinking while paused, beside a bar of the time
         * played.
         */
        public final void drawTime(Graphics g, String title, int x, int y, int width, int height, boolean blinkOn, boolean paused,
                                   int position, int duration, int[] back, int[] fill, int[] text)
        {
            String time = (title != null ? title + " " : "") + minutes(position) + " / " + minutes(duration);
            int textW = font.stringWidth(time) + 2 * margin;
            // width is used here as the x of the right edge, not as the bar's width.
            int barW = width - x - textW - margin;
            fillGradient(g, x, y, barW, height, back);
            if (duration > 0 && position > 0) {
                // duration > 0 avoids dividing by zero, and min caps the fill at a full bar.
                fillGradient(g, x, y, barW * Math.min(position, duration) / duration, height, fill);
            }
            // The time is hidden only in the off phase of the blink, and only while paused.
            if (!paused || blinkOn) {
                g.setFont(font);
                g.setColor(text[0]);
                g.drawString(time, x + barW + margin, y + (height - font.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
            }
        }

        private static String minutes(int seconds)
        {
            if (seconds < 0) {
                return "-:--";
            }
            // Example: 125 gives "2:05".
            return seconds / 60 + ":" + (seconds % 60 < 10 ? "0" : "") + seconds % 60;
        }
    }
}
