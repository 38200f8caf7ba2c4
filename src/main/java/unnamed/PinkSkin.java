/*
 * A fixed colour scheme and image set: each getter returns a constant value, a resource path in
 * one image folder, or one of the gradient arrays held in static fields. No state is kept per
 * instance, so every instance answers the same. Several getters share a value, such as the
 * highlight colour, both link colours, marquee text and dialog title. Three gradient getters
 * return one array.
 */
package unnamed;

public final class PinkSkin extends SkinBase
{
/**
 * Seven entries, the first three equal and the last four equal; inactiveGradient has the same
 * shape with other values.
 */
private static final int[] activeGradient = { 0x89ACE1, 0x89ACE1, 0x89ACE1, 0x5888BF, 0x5888BF, 0x5888BF, 0x5888BF };
/**
 * Same array object as activeGradient, so changing an element changes the active, focus and selection
 * gradients together.
 */
private static final int[] focusGradient = activeGradient;
private static final int[] selectionGradient = focusGradient;
private static final int[] inactiveGradient = { 0xA4A4A4, 0xA4A4A4, 0xA4A4A4, 0x2E2E2E, 0x2E2E2E, 0x2E2E2E, 0x2E2E2E };
/**
 * One value repeated seven times, the same one getHighlightColor returns.
 */
private static final int[] highlightGradient = { 0xFADA3B, 0xFADA3B, 0xFADA3B, 0xFADA3B, 0xFADA3B, 0xFADA3B, 0xFADA3B };
/**
 * Twelve copies of the value getDialogBackgroundColor also returns; separatorGradient holds it
 * twice.
 */
private static final int[] panelGradient = { 0x444343, 0x444343, 0x444343, 0x444343, 0x444343, 0x444343, 0x444343, 0x444343, 0x444343, 0x444343, 0x444343, 0x444343 };
/**
 * Eight entries: two equal ones, one different one, then five equal ones.
 */
private static final int[] titleBarGradient = { 0xB3B1B3, 0xB3B1B3, 0x676767, 0x171B1D, 0x171B1D, 0x171B1D, 0x171B1D, 0x171B1D };
private static final int[] separatorGradient = { 0x444343, 0x444343 };
/**
 * Eight entries, three of one value followed by five of another.
 */
private static final int[] softKeyGradient = { 0x666666, 0x666666, 0x666666, 0x010101, 0x010101, 0x010101, 0x010101, 0x010101 };
private static final int[] softKeyBorderGradient = { 0x676767, 0x676767 };

/**
 * Each image path is an absolute resource path in the same folder, starting with a slash.
 */
public final String getBackPinkImagePath()
{
	return "/com/jalretia/mobile/img/Sprint/back_pink.png";
}
public final String getPlayImagePath()
{
	return "/com/jalretia/mobile/img/Sprint/play.png";
}
public final String getPauseImagePath()
{
	return "/com/jalretia/mobile/img/Sprint/pause.png";
}
public final String getForwardImagePath()
{
	return "/com/jalretia/mobile/img/Sprint/forward.png";
}
public final String getBackImagePath()
{
	return "/com/jalretia/mobile/img/Sprint/back.png";
}
/**
 * The *_down paths pair by name with play, pause, forward and back.
 */
public final String getPlayDownImagePath()
{
	return "/com/jalretia/mobile/img/Sprint/play_down.png";
}
public final String getPauseDownImagePath()
{
	return "/com/jalretia/mobile/img/Sprint/pause_down.png";
}
public final String getForwardDownImagePath()
{
	return "/com/jalretia/mobile/img/Sprint/forward_down.png";
}
public final String getBackDownImagePath()
{
	return "/com/jalretia/mobile/img/Sprint/back_down.png";
}
public final String getRepeatImagePath()
{
	return "/com/jalretia/mobile/img/Sprint/repeat.png";
}
public final String getShuffleImagePath()
{
	return "/com/jalretia/mobile/img/Sprint/shuffle.png";
}
/**
 * Unlike the others, this one ends in upper-case .PNG; entry names in a jar are case-sensitive, so
 * the file must be named exactly so.
 */
public final String getVolumeImagePath()
{
	return "/com/jalretia/mobile/img/Sprint/volume.PNG";
}
public final int getTextColor()
{
	return 0xFFFFFF;
}
public final int getBackgroundColor()
{
	return 0x000000;
}
public final int getTitleTextColor()
{
	return 0xFFFFFF;
}
public final int getAccentColor()
{
	return 0xFF8000;
}
/**
 * The static array itself is returned, so a write through any gradient getter changes what every
 * later caller of that getter receives.
 */
public final int[] getActiveGradient()
{
	return activeGradient;
}
public final int[] getFocusGradient()
{
	return focusGradient;
}
public final int[] getSelectionGradient()
{
	return selectionGradient;
}
public final int[] getInactiveGradient()
{
	return inactiveGradient;
}
public final int[] getHighlightGradient()
{
	return highlightGradient;
}
public final int[] getPanelGradient()
{
	return panelGradient;
}
/**
 * Same value as every entry of highlightGradient; keep the two in step when changing either.
 */
public final int getHighlightColor()
{
	return 0xFADA3B;
}
public final int[] getTitleBarGradient()
{
	return titleBarGradient;
}
public final int getHighlightTextColor()
{
	return 0x000000;
}
public final int getPanelTextColor()
{
	return 0xFFFFFF;
}
public final int[] getSeparatorGradient()
{
	return separatorGradient;
}
public final int getLinkColor()
{
	return 0xFADA3B;
}
public final int getSelectedLinkColor()
{
	return 0xFADA3B;
}
/**
 * Disabled text and disabled menu text share this value.
 */
public final int getDisabledTextColor()
{
	return 0x777777;
}
public final int getMenuTextColor()
{
	return 0xFFFFFF;
}
public final int getMenuDisabledTextColor()
{
	return 0x777777;
}
public final int getBorderColor()
{
	return 0xC0C0C0;
}
public final int getSelectedBorderColor()
{
	return 0xFFFFFF;
}
public final int getScrollBarColor()
{
	return 0xC0C0C0;
}
public final int getScrollThumbColor()
{
	return 0xFFFFFF;
}
public final int getProgressBorderColor()
{
	return 0xBCBCBC;
}
public final int getProgressColor()
{
	return 0x988524;
}
public final int getMarqueeTextColor()
{
	return 0xFADA3B;
}
/**
 * Same value as getBackgroundColor.
 */
public final int getMarqueeBackgroundColor()
{
	return 0x000000;
}
public final int getStatusColor()
{
	return 0x988524;
}
public final int[] getSoftKeyGradient()
{
	return softKeyGradient;
}
public final int[] getSoftKeyBorderGradient()
{
	return softKeyBorderGradient;
}
public final int getSoftKeyBorderColor()
{
	return 0x7D7D7D;
}
public final int getSoftKeyTextShadowColor()
{
	return 0x000000;
}
public final int getSoftKeyTextColor()
{
	return 0xFFFFFF;
}
public final int getDialogBorderColor()
{
	return 0xCCCCCC;
}
public final int getDialogBackgroundColor()
{
	return 0x444343;
}
public final int getDialogTextColor()
{
	return 0xFFFFFF;
}
public final int getDialogTitleColor()
{
	return 0xFADA3B;
}
public final boolean hasTransparentMenus()
{
	return false;
}
}
