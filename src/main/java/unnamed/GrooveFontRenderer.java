/*
 * Draws text either with lcdui fonts or with bitmap glyph segments read from GMF resources, one
 * for each of the plain, bold, italic and bold italic styles. enableSegmentFont and setFont choose
 * the segment that matches the Font's style through updateSegmentForFont, which calls loadSegment.
 * Loaded segments are cached in one field per style, and the active one is held in currentSegment.
 * The draw and measure methods test each char with hasSegmentChar: chars the segment covers are
 * drawn from ARGB glyph arrays with drawRGB, and all other chars go to the Font. The color field
 * holds the requested color, and a glyph is recolored only when it is drawn in a color other than
 * the one it last had.
 */
package unnamed;

import com.jalretia.mobile.GDebug;
import com.jalretia.mobile.graphics.FontSegment;
import com.jalretia.mobile.graphics.JalreTiaFont;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GrooveFontRenderer {

    /**
     * loadSegment compares paths by reference with ==, so a cached segment is found only when the
     * very same String object is passed, as updateSegmentForFont does.
     */
    public static String plainFontPath = "com/jalretia/mobile/fonts/Arial_PLAIN_10.GMF";

    public static String boldFontPath = "com/jalretia/mobile/fonts/Arial_BOLD_10.GMF";

    public static String italicFontPath = "com/jalretia/mobile/fonts/Arial_ITALICS_10.GMF";

    public static String boldItalicFontPath = "com/jalretia/mobile/fonts/Arial_BOLD_ITALICS_10.GMF";

    /**
     * Per-style cache that loadSegment fills on the first load of that style and reuses
     * afterwards.
     */
    private FontSegment plainSegment = null;

    private FontSegment boldSegment = null;

    private FontSegment italicSegment = null;

    private FontSegment boldItalicSegment = null;

    /**
     * Segment used by every draw and measure call; it is null until a load succeeds and again
     * after a failed one.
     */
    private FontSegment currentSegment = null;

    /**
     * Color asked for by setColor, or taken from the segment when it loads; it is compared with
     * each glyph's m_colors entry to decide whether to recolor.
     */
    private int color;

    private boolean useSegmentFont = false;

    /**
     * Returns how far the pen moves for ch; for example with m_firstChar 32, 'A' (65) reads
     * m_advances[33].
     */
    public final int charAdvance(Font f, char ch) {
        if (hasSegmentChar(ch)) {
            // Only the first segment is loaded; a char outside its range takes the lcdui Font.
            int k = ch - currentSegment.m_firstChar;
            return currentSegment.m_advances[k];
        } else {
            return f.charWidth(ch);
        }
    }

    public final void disableSegmentFont() {
        useSegmentFont = false;
    }

    /**
     * Draws one char without reporting its width; loc is used only on the Font fallback path.
     */
    public final void drawSegmentChar(Graphics g, char ch, int x, int y, int loc) {
        if (hasSegmentChar(ch)) {
            int k = ch - currentSegment.m_firstChar;
            // Glyph pixels are repainted before drawing whenever they were last colored
            // differently from the current color.
            if (currentSegment.m_colors[k] != color) {
                recolorSegment(k, color);
            }
            int k_width = currentSegment.m_widths[k];
            // The scanlength equals the glyph width because each glyph has its own array, and
            // processAlpha true makes drawRGB honor each pixel's alpha.
            g.drawRGB(currentSegment.m_rgb[k], 0, k_width, x, y, k_width, currentSegment.m_height, true);
        } else {
            g.drawChar(ch, x, y, loc);
        }
    }

    /**
     * Same drawing as drawSegmentChar, but it also returns the advance so that string drawing can
     * move the pen.
     */
    public final int drawCharAndAdvance(Graphics g, Font f, char ch, int x, int y, int loc) {
        if (hasSegmentChar(ch)) {
            int k = ch - currentSegment.m_firstChar;
            if (currentSegment.m_colors[k] != color) {
                recolorSegment(k, color);
            }
            int k_width = currentSegment.m_widths[k];
            g.drawRGB(currentSegment.m_rgb[k], 0, k_width, x, y, k_width, currentSegment.m_height, true);
            return currentSegment.m_advances[k];
        } else {
            g.drawChar(ch, x, y, loc);
            return f.charWidth(ch);
        }
    }

    /**
     * Returns the width drawn. In segment mode, chars are placed left to right from x, and the
     * anchor reaches only the per-char fallback, not the layout of the whole string.
     */
    public final int drawSegmentString(Graphics g, Font f, String str, int x, int y, int anchor) {
        if (useSegmentFont && currentSegment != null) {
            char ch;
            int current_x = x;
            for (int j = 0; j < str.length(); j++) {
                ch = str.charAt(j);
                // f draws the chars outside the segment's range.
                current_x += drawCharAndAdvance(g, f, ch, current_x, y, anchor);
            }
            return (current_x - x);
        } else {
            g.drawString(str, x, y, anchor);
            return f.stringWidth(str);
        }
    }

    /**
     * The range check is relative to m_firstChar; with m_firstChar 32 and m_numCharacters 95,
     * chars 32 to 126 match, while 127 gives 95, which is not below 95, so it falls back.
     */
    private boolean hasSegmentChar(char ch) {
        return useSegmentFont && currentSegment != null && ch >= currentSegment.m_firstChar
            && ch - currentSegment.m_firstChar < currentSegment.m_numCharacters;
    }

    /**
     * The segment is loaded before the flag is set; if the load throws, currentSegment stays null,
     * so drawing still takes the Font path even though the flag ends up true.
     */
    public final void enableSegmentFont(Font f) {
        updateSegmentForFont(f);
        useSegmentFont = true;
    }

    /**
     * Reports the tracked color in segment mode, because setColor keeps it in step with the
     * Graphics color.
     */
    public final int getColor(Graphics g) {
        if (useSegmentFont && currentSegment != null) {
            return color;
        }
        return g.getColor();
    }

    /**
     * Line height comes from the segment's glyph height in segment mode, otherwise from the Font.
     */
    public final int getSegmentHeight(Font f) {
        if (useSegmentFont && currentSegment != null) {
            return currentSegment.m_height;
        }
        return f.getHeight();
    }

    /**
     * Reuses a cached segment for the path when one exists; otherwise it reads the GMF, decodes
     * its embedded image, slices the first segment's glyphs into ARGB arrays, finds the
     * transparent color and caches the result for that style.
     */
    private void loadSegment(String gmfPath) throws IOException {
        // Cleared first, so a failed read leaves no stale segment in use.
        currentSegment = null;

        if (gmfPath == plainFontPath && plainSegment != null) {
            currentSegment = plainSegment;
        } else if (gmfPath == boldFontPath && boldSegment != null) {
            currentSegment = boldSegment;
        } else if (gmfPath == boldItalicFontPath && boldItalicSegment != null) {
            currentSegment = boldItalicSegment;
        } else if (gmfPath == italicFontPath && italicSegment != null) {
            currentSegment = italicSegment;
        }
        if (currentSegment == null) {
            ByteArrayInputStream uncompBA = null;
            DataInputStream gmfDS = null;
            JalreTiaFont gmf;
            Image gif;

            try {
                // read the GMF
                gmfDS = new DataInputStream(getClass().getResourceAsStream("/" + gmfPath));
                gmf = new JalreTiaFont(gmfDS);
                uncompBA = new ByteArrayInputStream(gmf.m_imageData);
                // The image is decoded from the bytes held in the font's m_imageData.
                gif = Image.createImage(uncompBA);

            } finally {
                // Both streams are closed whether or not parsing succeeded; any exception still
                // propagates to updateSegmentForFont.
                if (uncompBA != null) {
                    uncompBA.close();
                }
                if (gmfDS != null) {
                    gmfDS.close();
                }
            }

            // Only the first segment of the font is used.
            currentSegment = gmf.m_segments[0];

            // The current color is reset to the segment's own color.
            color = currentSegment.m_color;

            // split up the segment images, convert them to rgb's
            int seg_x = currentSegment.m_x;
            short seg_y = currentSegment.m_y;

            int k_width;
            // Glyphs lie side by side in one strip, each m_widths[k] columns wide and starting
            // where the previous one ended; for example widths 5 and 7 from m_x 10 take columns 10
            // to 14 and 15 to 21.
            for (int k = 0; k < currentSegment.m_numCharacters; k++) {
                // Get the current string width
                k_width = currentSegment.m_widths[k];
                currentSegment.m_rgb[k] = new int[currentSegment.m_height * k_width];
                gif.getRGB(currentSegment.m_rgb[k], 0, k_width, seg_x, seg_y, k_width, currentSegment.m_height);
                seg_x += k_width;
            }

            // find the transparent color
            currentSegment.m_transparentColor = getSegmentTransparentColor();

            // The freshly built segment is stored in the cache field for its style.
            if (gmfPath == plainFontPath) {
                plainSegment = currentSegment;
            } else if (gmfPath == boldFontPath) {
                boldSegment = currentSegment;
            } else if (gmfPath == boldItalicFontPath) {
                boldItalicSegment = currentSegment;
            } else if (gmfPath == italicFontPath) {
                italicSegment = currentSegment;
            }
        }
    }

    /**
     * Updates both the Graphics color and the tracked glyph color so the two drawing paths agree.
     */
    public final void setColor(Graphics g, int c) {
        g.setColor(c);
        color = c;
    }

    /**
     * Sets the Font on the Graphics; the matching segment is loaded only when segment mode is on.
     */
    public final void setFont(Graphics g, Font f) {
        g.setFont(f);

        // updateSegmentForFont skips loading when the matching segment is already current
        if (useSegmentFont) {
            updateSegmentForFont(f);
        }
    }

    private int getSegmentTransparentColor() {
        int color = currentSegment.m_color | 0xff000000; // opaque form for easy compare
        // Only glyph 0 is sampled.
        int[] rgb = currentSegment.m_rgb[0];

        // the first pixel that is not the font color is taken as transparent
        for (int i = 0; i < rgb.length; i++) {
            if (rgb[i] != color) {
                return rgb[i];
            }
        }
        // When every pixel of glyph 0 matches the font color, the font color itself is returned.
        return color;
    }

    /**
     * Paints every non-transparent pixel of glyph k with the given color and records that color in
     * m_colors so later draws in the same color skip the work.
     */
    private void recolorSegment(int k, int color) {
        int[] rgb = currentSegment.m_rgb[k];
        // Full alpha is forced so that the recolored pixels draw opaque.
        color |= 0xff000000;
        int tc = currentSegment.m_transparentColor;
        for (int it = rgb.length; --it >= 0;) {
            if (rgb[it] != tc) {
                rgb[it] = color;
            }
        }

        currentSegment.m_colors[k] = color;
    }

    /**
     * Picks one of four style combinations and loads it only when that style's segment is not
     * already current; an IOException switches segment drawing off.
     */
    private void updateSegmentForFont(Font f) {
        try {
            // A font that is neither bold nor italic, such as a plain underlined one, takes the
            // plain segment.
            if (!f.isBold() && !f.isItalic() && (currentSegment == null || currentSegment != plainSegment)) {
                loadSegment(plainFontPath);
            } else if (f.isBold() && !f.isItalic() && (currentSegment == null || currentSegment != boldSegment)) {
                loadSegment(boldFontPath);
            } else if (f.isBold() && f.isItalic() && (currentSegment == null || currentSegment != boldItalicSegment)) {
                loadSegment(boldItalicFontPath);
            } else if (!f.isBold() && f.isItalic() && (currentSegment == null || currentSegment != italicSegment)) {
                loadSegment(italicFontPath);
            }

        } catch (IOException e) {
            useSegmentFont = false;
            GDebug.out.println("GFont.setFont caught IOException: " + e);
        }
    }

}
