/*
 * Supplies a fixed blue-and-gray skin: every getter returns a constant, either a packed 0xRRGGBB
 * colour, an image resource path, or one of the static colour arrays below. Nothing is computed or
 * changed at run time, so the only shared state is those static arrays, which every instance hands
 * out by reference. VolumeBar draws with the active skin's volume icon path, progress colour and
 * slider colour, so those three values shape the volume bar when this skin is active.
 */
package unnamed;

public final class BlueSkin extends SkinBase
{
    /**
     * The colour tables differ in length (track, border and text hold 7 entries, panel 12, shadow
     * and highlight 8, separator and icon 2), so code indexing them must stay within each array's
     * own length.
     */
    private static final int trackColors[]      = { 0x89ACE1, 0x89ACE1, 0x89ACE1, 0x5888BF, 0x5888BF, 0x5888BF, 0x5888BF },
                         thumbColors[]      = trackColors,
                         barColors[]        = thumbColors,
                         borderColors[]     = { 0xa4a4a4, 0xa4a4a4, 0xa4a4a4, 0x2e2e2e, 0x2e2e2e, 0x2e2e2e, 0x2e2e2e },
                         textColors[]       = { 0xfada3b, 0xfada3b, 0xfada3b, 0xfada3b, 0xfada3b, 0xfada3b, 0xfada3b },
                         panelColors[]      = { 0x444343, 0x444343, 0x444343, 0x444343, 0x444343, 0x444343, 0x444343, 0x444343, 0x444343, 0x444343, 0x444343, 0x444343 },
										 shadowColors[]     = { 0xB3B1B3, 0xB3B1B3, 0x676767, 0x171B1D, 0x171B1D, 0x171B1D, 0x171B1D, 0x171B1D },
										 separatorColors[]  = { 0x444343, 0x444343 },
										 highlightColors[]  = { 0x666666, 0x666666, 0x666666, 0x010101, 0x010101, 0x010101, 0x010101, 0x010101 },
										 iconColors[]       = { 0x676767, 0x676767 };


    /**
     * Paths are absolute resource names under one shared image folder, and each transport control
     * has a matching _down image.
     */
    public final String getBackBlueImagePath()              { return "/com/jalretia/mobile/img/Sprint/back_blue.png"; }
    public final String getPlayImagePath()                  { return "/com/jalretia/mobile/img/Sprint/play.png"; }
    public final String getPauseImagePath()                 { return "/com/jalretia/mobile/img/Sprint/pause.png"; }
    public final String getForwardImagePath()               { return "/com/jalretia/mobile/img/Sprint/forward.png"; }
    public final String getBackImagePath()                  { return "/com/jalretia/mobile/img/Sprint/back.png"; }
    public final String getPlayDownImagePath()              { return "/com/jalretia/mobile/img/Sprint/play_down.png"; }
    public final String getPauseDownImagePath()             { return "/com/jalretia/mobile/img/Sprint/pause_down.png"; }
    public final String getForwardDownImagePath()           { return "/com/jalretia/mobile/img/Sprint/forward_down.png"; }
    public final String getBackDownImagePath()              { return "/com/jalretia/mobile/img/Sprint/back_down.png"; }
    public final String getRepeatImagePath()                { return "/com/jalretia/mobile/img/Sprint/repeat.png"; }
		public final String getShuffleImagePath()               { return "/com/jalretia/mobile/img/Sprint/shuffle.png"; }
		/**
		 * VolumeBar loads this icon once, when that class is first initialised, so a skin change
		 * afterwards does not replace its icon.
		 */
		public final String getVolumeImagePath()                { return "/com/jalretia/mobile/img/Sprint/volume.PNG"; }
    public final int getTextHighlightColor()                { return 0xffffff; }
		public final int getBlackColor()                { return 0x000000; }
		public final int getSecondaryTextColor()                { return 0xffffff; }
		public final int getAccentColor() {return 0xFF8000;}

	/**
	 * Array getters return the static arrays themselves rather than copies, so every caller and
	 * every BlueSkin instance sees the same objects.
	 */
	public final int [] getTrackColors()                    { return trackColors; }
	public final int [] getThumbColors()                    { return thumbColors; }
	public final int [] getBarColors()                      { return barColors; }
	public final int [] getBorderColors()                   { return borderColors; }
	public final int [] getTextColors()                     { return textColors; }
	public final int [] getPanelColors()                    { return panelColors; }
	/**
	 * Same value as every textColors entry and as the label, value, list and visited-link colours.
	 */
	public final int getTextColor()                         { return 0xfada3b; }
	public final int [] getShadowColors()                   { return shadowColors; }
	/**
	 * Matches panelColors, separatorColors and getGridColor, keeping frame, panels and grid one
	 * shade.
	 */
	public final int getFrameColor()                        { return 0x444343; }
	public final int getBackgroundColor()                   { return 0xffffff; }
	public final int[] getSeparatorColors()                 { return separatorColors; }
	public final int getLabelColor()                        { return 0xfada3b; }
	public final int getValueColor()                        { return 0xfada3b; }
	public final int getDisabledColor()                     { return 0x777777; }
  public final int getCaptionColor()                      { return 0xffffff; }
  public final int getHintColor()                         { return 0x777777; }
  public final int getDisabledTextColor()                 { return 0xc0c0c0; }
  public final int getInverseTextColor()                  { return 0xffffff; }
  public final int getInactiveColor()                     { return 0xc0c0c0; }
  public final int getSelectionTextColor()                { return 0xffffff; }
  public final int getScrollbarColor()                    { return 0xbcbcbc; }
  public final int getMenuColor()                         { return 0x988524; }
  public final int getListTextColor()                     { return 0xfada3b; }
  public final int getShadowColor()                       { return 0x000000; }
  public final int getMenuBorderColor()                   { return 0x988524; }
	public final int[] getHighlightColors()                 { return highlightColors; }	
	public final int[] getIconColors()                      { return iconColors; }	
	/**
	 * VolumeBar uses this for the bar's frame, the dotted line under its icon and both arrow
	 * triangles.
	 */
	public final int getProgressColor()                     { return 0x7D7D7D; }	
  public final int getOutlineColor()                      { return 0x000000; }
  public final int getCursorColor()                       { return 0xffffff; }
  /**
   * VolumeBar paints the lines above the current level in this colour.
   */
  public final int getSliderColor()                       { return 0xcccccc; }
  public final int getGridColor()                         { return 0x444343; }
  
  public final int getLinkColor()                         { return 0xffffff; }
  public final int getVisitedLinkColor()                  { return 0xfada3b; }
  public final boolean isAnimated()                       { return false; }
}
