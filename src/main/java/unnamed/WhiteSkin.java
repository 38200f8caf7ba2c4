package unnamed;

/**
 * Fixed colour set of the white skin; every getter returns a constant.
 */
public final class WhiteSkin extends SkinBase
{
    /**
     * Seven colours each. Every call returns these same arrays, so a caller that changed an
     * element would change the skin for everyone.
     */
    private static final int activeColors[]   = { 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xC0C0C0, 0xC0C0C0, 0xC0C0C0, 0xC0C0C0 },
                             inactiveColors[] = { 0xA4A4A4, 0xA4A4A4, 0xA4A4A4, 0x2E2E2E, 0x2E2E2E, 0x2E2E2E, 0x2E2E2E };

    public final int getProgressColor()                     { return 0xC0C0C0; }
    public final int [] getActiveGradient()                 { return activeColors; }
    public final int [] getInactiveGradient()               { return inactiveColors; }
}
