package unnamed;

/**
 * Fixed colour set of the purple skin; every getter returns a constant.
 */
public final class PurpleSkin extends SkinBase
{
    /**
     * Only these two gradients and the progress colour differ from the inherited skin. The arrays
     * are returned as they are, not copied.
     */
    private static final int activeColors[]   = { 0xB28FD6, 0xB28FD6, 0xB28FD6, 0x663399, 0x663399, 0x663399, 0x663399 },
                             inactiveColors[] = { 0xA4A4A4, 0xA4A4A4, 0xA4A4A4, 0x2E2E2E, 0x2E2E2E, 0x2E2E2E, 0x2E2E2E };

    public final int getProgressColor()                     { return 0x663399; }
    public final int [] getActiveGradient()                 { return activeColors; }
    public final int [] getInactiveGradient()               { return inactiveColors; }
}
