package unnamed;

import com.jalretia.mobile.Skin;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image scaled for a box on screen, and the background painters of the canvas screens. A
 * missing image gives a view that draws nothing.
 */
public final class ArtworkView
{
    public final Image image;
    private final Image source;
    private final int width;
    private final int height;

    public ArtworkView(String imagePath)
    {
        // A size of -1 keeps the image at its own size.
        this(loadImage(imagePath), -1, -1);
    }

    private ArtworkView(Image source, int width, int height)
    {
        this.source = source;
        // A non-positive size keeps the image unscaled.
        this.image = source == null || width <= 0 || height <= 0 ? source : scale(source, width, height);
        // With no image, the asked size is kept (clamped at 0) so that create's reuse check still
        // matches.
        this.width = image != null ? image.getWidth() : Math.max(width, 0);
        this.height = image != null ? image.getHeight() : Math.max(height, 0);
    }

    /**
     * The image of a resource, or null when there is none.
     */
    public static Image loadImage(String path)
    {
        try {
            return path == null ? null : Image.createImage(path);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A view exactly width by height.
     */
    public static ArtworkView create(ArtworkView previous, Image image, int width, int height)
    {
        // A view is reused only for the identical image object at exactly the same size, so
        // repeated paints do not rescale.
        if (previous != null && previous.source == image && previous.width == width && previous.height == height) {
            return previous;
        }
        return new ArtworkView(image, width, height);
    }

    /**
     * A view that fits in the box, keeping the image's proportions; the previous view is kept
     * while it fits the same image and box.
     */
    public static ArtworkView fit(ArtworkView previous, Image image, int maxWidth, int maxHeight)
    {
        // A missing image or an empty box gives a 0 by 0 view that draws nothing; that view is
        // reused as well.
        if (image == null || maxWidth <= 0 || maxHeight <= 0) {
            return create(previous, null, 0, 0);
        }
        int w = image.getWidth(), h = image.getHeight();
        if (w > maxWidth) {
            // Example: 200x100 in an 80x80 box gives 80x40. 100x300 passes this step, and the next
            // gives 100*80/300 = 26 by 80.
            h = h * maxWidth / w;
            w = maxWidth;
        }
        if (h > maxHeight) {
            w = w * maxHeight / h;
            h = maxHeight;
        }
        // The minimum of 1 stops a thin image rounding to 0, which the constructor would take as
        // "keep unscaled".
        return create(previous, image, Math.max(w, 1), Math.max(h, 1));
    }

    public static ArtworkView prepare(ArtworkView previous, Image image, int maxWidth, int maxHeight)
    {
        return fit(previous, image, maxWidth, maxHeight);
    }

    public static ArtworkView place(ArtworkView previous, Image image, int maxWidth, int maxHeight)
    {
        return fit(previous, image, maxWidth, maxHeight);
    }

    public final int getWidth()
    {
        return width;
    }

    public final int getHeight()
    {
        return height;
    }

    /**
     * Draws the image with its top left corner at x, y, framed when asked.
     */
    public final void draw(Graphics g, int x, int y, boolean framed)
    {
        if (image == null) {
            return;
        }
        g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
        if (framed) {
            // The outline runs from x-1 to x+width, one pixel outside the image on every side.
            g.drawRect(x - 1, y - 1, width + 1, height + 1);
        }
    }

    /**
     * Fills the screen with the current colour.
     */
    public static void fillBackground(Graphics g, int width, int height)
    {
        g.fillRect(0, 0, width, height);
    }

    public static void drawBackground(Graphics g, int width, int height)
    {
        fillBackground(g, width, height);
    }

    /**
     * Fills the screen with the skin's background and frames it in the current colour.
     */
    public static void drawFrame(Graphics g, int width, int height)
    {
        int color = g.getColor();
        // The caller's colour is saved so that the frame is drawn in it after the fill.
        g.setColor(Skin.m_skin.backgroundColor());
        g.fillRect(0, 0, width, height);
        g.setColor(color);
        // width - 1 keeps the right and bottom edges of the outline on screen.
        g.drawRect(0, 0, width - 1, height - 1);
    }

    private static Image scale(Image source, int width, int height)
    {
        int sw = source.getWidth(), sh = source.getHeight();
        if (sw == width && sh == height) {
            // An image already at the size is returned itself, not copied.
            return source;
        }
        int[] in = new int[sw * sh];
        source.getRGB(in, 0, sw, 0, 0, sw, sh);
        int[] out = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // This is nearest-neighbour sampling with alpha kept. Example: 200 wide to 80
                // wide, x = 79 samples source x 197.
                out[y * width + x] = in[(y * sh / height) * sw + x * sw / width];
            }
        }
        return Image.createRGBImage(out, width, height, true);
    }
}
