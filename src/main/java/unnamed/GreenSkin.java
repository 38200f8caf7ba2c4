/*
 * Supplies a fixed skin: image resource paths for the player controls, single colour values and
 * colour arrays, all written as literals in the code. Each getter returns either a literal or one
 * of the static arrays declared at the bottom; nothing is computed and no per-instance state is
 * kept. Several arrays are the same object under different names, and the arrays are shared by
 * every caller and every instance.
 */
package unnamed;

public final class GreenSkin extends SkinBase {
  /**
   * Each image path is an absolute resource path inside a single folder, so moving or renaming an
   * image means editing its string here.
   */
  public final String getBackGreenImagePath() { return "/com/jalretia/mobile/img/Sprint/back_green.png"; }
  public final String getPlayImagePath() { return "/com/jalretia/mobile/img/Sprint/play.png"; }
  public final String getPauseImagePath() { return "/com/jalretia/mobile/img/Sprint/pause.png"; }
  public final String getForwardImagePath() { return "/com/jalretia/mobile/img/Sprint/forward.png"; }
  public final String getBackImagePath() { return "/com/jalretia/mobile/img/Sprint/back.png"; }
  public final String getPlayDownImagePath() { return "/com/jalretia/mobile/img/Sprint/play_down.png"; }
  public final String getPauseDownImagePath() { return "/com/jalretia/mobile/img/Sprint/pause_down.png"; }
  public final String getForwardDownImagePath() { return "/com/jalretia/mobile/img/Sprint/forward_down.png"; }
  public final String getBackDownImagePath() { return "/com/jalretia/mobile/img/Sprint/back_down.png"; }
  public final String getRepeatImagePath() { return "/com/jalretia/mobile/img/Sprint/repeat.png"; }
  public final String getShuffleImagePath() { return "/com/jalretia/mobile/img/Sprint/shuffle.png"; }
  public final String getVolumeImagePath() { return "/com/jalretia/mobile/img/Sprint/volume.PNG"; }
  /**
   * Single colour values are plain decimal int literals. Several getters return the same number,
   * but each one is its own literal, so changing one getter leaves the others as they are.
   */
  public final int getHighlightTextColor() { return 16777215; }
  public final int getShadowColor() { return 0; }
  public final int getBorderColor() { return 16777215; }
  public final int getAccentColor() { return 16744448; }
  /**
   * The array getters return the static arrays themselves, not copies. Any write a caller makes to
   * an element is therefore seen by every later caller and by every GreenSkin.
   */
  public final int[] getBackgroundColors() { return backgroundColors; }
  public final int[] getInnerColors() { return innerColors; }
  public final int[] getBorderColors() { return borderColors; }
  public final int[] getFocusColors() { return focusColors; }
  public final int[] getSelectedColors() { return selectedColors; }
  public final int[] getTextColors() { return textColors; }
  public final int getPressedTextColor() { return 16439867; }
  public final int[] getPressedColors() { return pressedColors; }
  public final int getDisabledTextColor() { return 0; }
  public final int getTitleColor() { return 16777215; }
  public final int[] getDividerColors() { return dividerColors; }
  public final int getHeaderColor() { return 16439867; }
  public final int[] getSliderColors() { return sliderColors; }
  public final int getFooterColor() { return 16439867; }
  public final int[] getTrackColors() { return trackColors; }
  public final int getSecondaryTextColor() { return 7829367; }
  public final int getInverseTextColor() { return 16777215; }
  public final int getDisabledColor() { return 7829367; }
  public final int getPanelColor() { return 12632256; }
  public final int getPanelTextColor() { return 16777215; }
  public final int getSeparatorColor() { return 12632256; }
  public final int getCaptionColor() { return 16777215; }
  public final int getProgressColor() { return 12369084; }
  public final int getVolumeColor() { return 9995556; }
  public final int getTrackColor() { return 16439867; }
  public final int getSliderTextColor() { return 0; }
  public final int getMarkerColor() { return 9995556; }
  public final int getAlertColor() { return 8224125; }
  public final int getBackdropColor() { return 0; }
  public final int getLinkColor() { return 16777215; }
  public final int getMenuColor() { return 13421772; }
  public final int getMenuTextColor() { return 4473667; }
  public final int getHintColor() { return 16777215; }
  public final int getErrorColor() { return 16439867; }
  public final boolean isRoundedCorners() { return false; }
  /**
   * Seven entries: the first three share one value and the last four share another.
   */
  private static final int[] backgroundColors = { 9022689, 9022689, 9022689, 5802175, 5802175, 5802175, 5802175 };
  /**
   * innerColors, and through it borderColors, is the very same array object as backgroundColors.
   * Static fields initialise in source order, so this line must stay below backgroundColors;
   * placed above it, it would pick up null.
   */
  private static final int[] innerColors = GreenSkin.backgroundColors;
  private static final int[] borderColors = GreenSkin.innerColors;
  /**
   * Same seven-entry layout as backgroundColors, with three entries of one value followed by four
   * of another.
   */
  private static final int[] focusColors = { 10790052, 10790052, 10790052, 3026478, 3026478, 3026478, 3026478 };
  private static final int[] selectedColors = { 16439867, 16439867, 16439867, 16439867, 16439867, 16439867, 16439867 };
  /**
   * Twelve entries, all holding the same value.
   */
  private static final int[] textColors = { 4473667, 4473667, 4473667, 4473667, 4473667, 4473667, 4473667, 4473667, 4473667, 4473667, 4473667, 4473667 };
  /**
   * Eight entries, one more than backgroundColors and focusColors.
   */
  private static final int[] pressedColors = { 11776435, 11776435, 6776679, 1514269, 1514269, 1514269, 1514269, 1514269 };
  /**
   * dividerColors and trackColors hold only two entries each, so callers must not index them the
   * way they index the longer arrays.
   */
  private static final int[] dividerColors = { 4473667, 4473667 };
  private static final int[] sliderColors = { 6710886, 6710886, 6710886, 65793, 65793, 65793, 65793, 65793 };
  private static final int[] trackColors = { 6776679, 6776679 };
}
