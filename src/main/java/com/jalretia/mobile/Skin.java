/*
 * Defines the abstract base for the app's skins: many abstract text getters that each concrete
 * skin supplies, plus default image paths, colours, gradients and timings that a skin may
 * override, and final builders that assemble page definitions from those texts. The active skin
 * lives in the static m_skin. It starts as a BlueSkin and is swapped by setSkin, which matches a
 * skin id and records it in Settings under SKIN. The ids setSkin accepts are the same ones
 * changeSkinPage writes into its ChangeSkin rows, so the two must change together. Each page
 * builder writes an opening tag, header lines such as PAGETITLE=, then tab-separated rows and a
 * closing tag, calling the abstract getters on whichever subclass the builder runs on.
 */
package com.jalretia.mobile;

import java.io.IOException;

import javax.microedition.lcdui.Font;

import unnamed.BlueSkin;
import unnamed.DeviceProfile;
import unnamed.FileUtil;
import unnamed.GreenSkin;
import unnamed.PinkSkin;
import unnamed.PurpleSkin;
import unnamed.Registration;
import unnamed.Settings;
import unnamed.SkinBase;
import unnamed.UriUtils;
import unnamed.WhiteSkin;

/**
 * Instance methods below can be overridden per skin. The static ones are bound at compile time
 * against Skin, so a subclass that declares a static method with the same name does not change
 * what callers of Skin's version get.
 */
public abstract class Skin {
   
    /**
     * Shared active skin read by the rest of the app. It is a BlueSkin from class initialisation
     * until setSkin replaces it, so anything that runs before a stored skin is applied sees the
     * blue texts and colours.
     */
    public static Skin m_skin = new BlueSkin();   // Blue skin by default
    
    public Skin() {
	}
    
    /**
     * Text and label getters that every concrete skin must supply. The final page builders below
     * call them on the current object, so a builder run on one skin yields that skin's wording;
     * serverUrl is also printed as is on the version page.
     */
    public abstract String serverUrl();
    public abstract String appTitle();
    public abstract String loadingText();
	public abstract String connectingText();
	public abstract String storeErrorHeading();
	public abstract String memoryCardErrorHeading();
	public abstract String songErrorHeading();
	public abstract String downloadErrorHeading();
	public abstract String networkErrorHeading();
	/**
	 * Array getters such as this one, settingsItems, helpItems and getBrowseCategories return
	 * whole lists, and the abstract signature fixes no length, so callers take the length from the
	 * array they receive.
	 */
	public abstract String[] mainMenuItems();
	public abstract String selectLabel();
	public abstract String exitLabel();
	public abstract String cancelLabel();
	public abstract String getPlayLabel();
	public abstract String getGoToStoreLabel();
	public abstract String getPlaylistUpdatedTitle();
	public abstract String saveLabel();
	public abstract String mainMenuLabel();
	public abstract String helpLabel();
	public abstract String errorTitle();
	public abstract String okLabel();
	public abstract String updateLabel();
	public abstract String getInvalidNameMessage();
	public abstract String backLabel();
	public abstract String optionsLabel();
	public abstract String playLabel();
	public abstract String pauseLabel();
	public abstract String stopLabel();
	public abstract String deleteLabel();
	public abstract String editLabel();
	public abstract String moreLabel();
	public abstract String tryLaterText();
	

	/**
	 * Each takes the song or artist name and returns the full sentence; previewErrorPage and
	 * playErrorPage put the result in a text row, and the subclass decides where the name appears.
	 */
	public abstract String previewErrorText(String title);
	public abstract String playErrorText(String title);
	public abstract String downloadErrorText(String title);
	public abstract String artistText(String artist);
	
	
	public abstract String storeUnavailableText();
	/**
	 * versionPage passes both sizes already divided by 1024000 and truncated, so the values arrive
	 * scaled; for example 3,072,000 bytes arrives as 3.
	 */
	public abstract String storageText(long available, long total);  
	public abstract String myMusicTitle();
	public abstract String playlistsTitle();
	public abstract String artistsTitle();
	public abstract String albumsTitle();
	public abstract String genresTitle();
	public abstract String signalText(int coverage_bars, int signal_bars);
	
	/**
	 * noCoverageText is shared by both no-coverage pages, while noCoverageFirstTimeText appears
	 * only on the first-time one.
	 */
	public abstract String versionTitle();
	public abstract String noCoverageText();
	public abstract String noCoverageFirstTimeText();
	public abstract String nowPlayingTitle();
	public abstract String songsTitle();
	public abstract String memoryCardText();
	public abstract String homeLabel();
	public abstract String updateAvailableTitle();
	public abstract String updateAvailableText();
	public abstract String updateAvailableDetailsText();
	public abstract String settingsTitle();
	public abstract String aboutTitle();
	public abstract String searchTitle();
	public abstract String storeTitle();
	public abstract String recentTitle();
	public abstract String favoritesTitle();
	public abstract String emptyListText();
	public abstract String[] settingsItems();

	public abstract String helpText();
	
	public abstract String getLoadingPageMessage();
	public abstract String getProcessingPurchaseMessage();
	public abstract String getPleaseWaitMessage();
	public abstract String repeatOnText();
	public abstract String repeatOffText();
	public abstract String shuffleOnText();
	public abstract String shuffleOffText();
	public abstract String addToPlaylistLabel();
	public abstract String removeFromPlaylistLabel();
	public abstract String newPlaylistLabel();
	public abstract String renamePlaylistLabel();
	public abstract String deletePlaylistLabel();
	public abstract String playlistNameText();
	public abstract String playlistCreatedText();
	
	public abstract String confirmDeleteText();
	public abstract String deletingText();
	public abstract String deletedText();
	
	public abstract String screenWidthText(String width);
	public abstract String screenWidthWarningText(String width);
	
	public abstract String lowMemoryTitle();
	public abstract String lowMemoryText();
	public abstract String spaceAvailableText(int spaceAvail);
	public abstract String spaceRequiredText(int spaceReq);
	

	
	public abstract String downloadingText();
	public abstract String downloadCompleteText();
	
	
	public abstract String downloadFailedText();
	public abstract String buyLabel();
	public abstract String purchaseTitle();
	public abstract String purchaseText();
	public abstract String purchaseCompleteText();
	public abstract String purchaseFailedText();
	public abstract String errorText(String err);
	public abstract String getMyMusicLabel();
	
	public abstract String buyConfirmText(String title);
	public abstract String buyCompleteText(String title);
	public abstract String addedText(String title);
	
	public abstract String syncTitle();
	public abstract String syncingText();

	public abstract String syncCompleteText();
	
	public abstract String syncFailedText();
	public abstract String scanningText();
	
	public abstract String scanCompleteText();
	
	public abstract String noSongsText();
	
	public abstract String loadingLibraryText();
	public abstract String libraryUpdatedText();
	
	public abstract String sortByLabel();
	public abstract String sortByArtistLabel();
	public abstract String sortByAlbumLabel();
	public abstract String sortByTitleLabel();
	public abstract String sortByGenreLabel();
	public abstract String viewLabel();
	public abstract String detailsLabel();
	public abstract String songInfoTitle();
	
	public abstract String titleLabel();
	public abstract String getHelpLabel();
	public abstract String getVersionLabel();
	public abstract String getNoMusicMessage();
	public abstract String getAddToPlaylistLabel();
	public abstract String fileSizeLabel();
	
	public abstract String importTitle();
	/**
	 * Receives the song total and the error count, for example 12 and 2, and leaves the wording
	 * and any arithmetic between them to the subclass.
	 */
	public abstract String importResultText(int totalSongs, int numErrors);
	
	public abstract String importingText();
	public abstract String importCompleteText();
	public abstract String importFailedText();

	public abstract String ringtoneLabel();
	public abstract String setAsRingtoneLabel();
	public abstract String ringtoneSetText();
	public abstract String nowPlayingText(String subtitle, String title);	
	
	public abstract String sendLabel();
	public abstract String sendText(String songTitle, String phone);
	public abstract String sentText();
	
	public abstract String[] helpItems();
	
	
	
	public abstract String skinsLabel();
	public abstract String changeSkinTitle();
	public abstract String skinChangedText();
	public abstract String changeSkinHeading();
	/**
	 * Labels for the skin choices. changeSkinPage writes its own fixed uppercase captions instead
	 * of calling these, so editing a label here does not alter that page.
	 */
	public abstract String blueSkinLabel();
	public abstract String purpleSkinLabel();
	public abstract String greenSkinLabel();
	
	public abstract String pinkSkinLabel();
	public abstract String whiteSkinLabel();
	public abstract String getSongDownloadedTitle();
	public abstract String alarmTitle();
	
	public abstract String alarmOnText();
	public abstract String alarmOffText();
	public abstract String alarmTimeLabel();
	
	
	public abstract String alarmSongLabel();
	public abstract String sleepTimerLabel();
	public abstract String sleepTimerOnText();
	public abstract String sleepTimerOffText();
	public abstract String getConfirmDeleteSongLabel();
	public abstract String bassBoostLabel();
	public abstract String headsetLabel();
	public abstract String speakerLabel();
	public abstract String bluetoothLabel();
	public abstract String externalPlayerLabel();

	public abstract String termsTitle();
	
	public abstract String termsText();
	public abstract String acceptLabel();
	public abstract String declineLabel();
	
	public abstract String privacyTitle();
	public abstract String privacyText();
	public abstract String feedbackTitle();
	public abstract String feedbackText();
	
	public abstract String registeringText();
	public abstract String registrationFailedText();

	// Texts of SkinStrings that the screens read through m_skin
	public abstract String getAddMusicHelpMessage();
	public abstract String getAddSongToPlaylistTitle();
	public abstract String getAddSongsToPlaylistTitle();
	/**
	 * Both take a count and return the label that includes it, leaving number formatting to the
	 * skin.
	 */
	public abstract String getAllSongsByLabel(int count);
	public abstract String getAllSongsOfLabel(int count);
	public abstract String getBackLabel();
	public abstract String[] getBrowseCategories();
	public abstract String getBuyOrLoadMusicMessage();
	public abstract String getBuySongButtonLabel();
	public abstract String getCannotDeleteWhilePlayingMessage();
	public abstract String getChangeSkinLabel();
	public abstract String getConfirmDeleteSongsLabel();
	public abstract String getConfirmRemoveFromPlaylistsLabel();
	public abstract String getContinueShoppingLabel();
	public abstract String getCreatePlaylistCommandLabel();
	public abstract String getCreatePlaylistMenuLabel();
	public abstract String getCreatePlaylistTitle();
	public abstract String getDeleteAlbumConfirm(String album);
	public abstract String getDeleteAlbumTitle();
	public abstract String getDeleteArtistConfirm(String artist);
	public abstract String getDeleteArtistTitle();
	public abstract String getDeleteErrorTitle();
	public abstract String getDeleteGenreConfirm(String genre);
	public abstract String getDeleteGenreTitle();
	public abstract String getDeleteLabel();
	public abstract String getDeletePlaylistConfirm(String playlist);
	public abstract String getDeletePlaylistLabel();
	public abstract String getDeleteSongConfirm(String title);
	public abstract String getDeleteSongTitle();
	public abstract String getDownloadAllSongsLabel();
	public abstract String getDownloadButtonLabel();
	public abstract String getDownloadCancelledMessage();
	public abstract String getDownloadCompleteMessage();
	public abstract String getDownloadErrorTitle();
	public abstract String getDownloadLaterLabel();
	public abstract String getDownloadSongLabel();
	public abstract String getDownloadSongTitle();
	public abstract String getDownloadingSongMessage();
	public abstract String getDuplicateNameMessage();
	public abstract String getDuplicateNameTitle();
	public abstract String getEmptyPlaylistMessage();
	public abstract String getErrorM508();
	public abstract String getErrorTitle();
	public abstract String getErrorTryLaterMessage();
	public abstract String getExitLabel();
	public abstract String getExtraText();
	public abstract String getFatalErrorMessage();
	public abstract String getGettingPreviewMessage();
	public abstract String getGoToMyMusicLabel();
	public abstract String getGoToPlayerLabel();
	public abstract String getHowToDownloadLaterLabel();
	public abstract String getInvalidNameTitle();
	public abstract String getInvalidSearchMessage();
	public abstract String getInvalidSearchTitle();
	public abstract String getLastPlayedLabel();
	public abstract String getLearnPcDownloadsLabel();
	public abstract String getLicenseInfoLabel();
	/**
	 * Gets the current position and the total, for example 3 and 40, so the skin words the
	 * progress itself; getSynchingMessage below takes a step and step count the same way.
	 */
	public abstract String getLoadingMusicMessage(int song, int songs);
	public abstract String getMissingNameMessage();
	public abstract String getMissingNameTitle();
	public abstract String[] getModeNames();
	public abstract String getMoreInPrefix();
	public abstract String getMoveSongLabel();
	public abstract String getNewPlaylistLabel();
	public abstract String getNewPlaylistPrompt();
	public abstract String getNoLabel();
	public abstract String getNoLicenseMessage(String title);
	public abstract String getNoPlayableSongsMessage();
	public abstract String getNoPlayableSongsTitle();
	public abstract String getNotEnoughSpaceMessage();
	public abstract String getNowPlayingTitle();
	public abstract String getOkLabel();
	public abstract String getPauseButtonLabel();
	public abstract String getPlayButtonLabel();
	public abstract String getPlayThisSongLabel();
	public abstract String getPreviewButtonLabel();
	public abstract String getPurchaseRecordedMessage();
	public abstract String getRebuySongWarning();
	public abstract String getRebuySongsWarning();
	public abstract String getRemoveLabel();
	public abstract String getRenameCommandLabel();
	public abstract String getRenameLabel();
	public abstract String getRenamePlaylistPrompt();
	public abstract String getRenamePlaylistTitle();
	public abstract String getRetryDownloadLabel();
	public abstract String getReturnToPlayerLabel();
	public abstract String getSearchArtistsLabel();
	public abstract String getSearchBothLabel();
	public abstract String getSearchLabel();
	public abstract String getSearchPrompt();
	public abstract String getSearchTitlesLabel();
	public abstract String getSelectPlaylistForSongPrompt();
	public abstract String getSelectPlaylistForSongsPrompt();
	public abstract String getSongAddedMessage(String playlist);
	public abstract String getSongInfoTitle();
	public abstract String getSongNotDownloadedTitle();
	public abstract String getSongsAddedMessage(String playlist);
	public abstract String getSongsNotDownloadedTitle();
	public abstract String getSongsRemainMessage();
	public abstract String getSynchingMessage(int step, int steps);
	public abstract String getUnknownLabel();
	public abstract String getWhatNextPrompt();
	public abstract String getYesLabel();
	public abstract String getResumeLabel();
	public abstract String getTellAFriendLabel();
	public abstract String getSendLabel();
	public abstract String getAddMessageLabel();
	public abstract String[] getRecommendationMessages();
	public abstract String getInvalidPhoneNumberMessage();
	public abstract String getDeliveryConfirmationTitle();
	public abstract String getRecommendationSentMessage(String songTitle, String phone);
	public abstract String getDeliveryCancelledTitle();
	public abstract String getRecommendationNotSentMessage(String songTitle, String phone);

	public abstract String getMidletUrl();



	

	//Util Icons
	
    public String splashScreenImage( ){ return "/com/jalretia/mobile/img/Demo/demo_splashScreen.PNG"; }
	/**
	 * Returns null, so the base class supplies no logo path and a skin that wants one must
	 * override this.
	 */
	public String logoImage( ){ return null; }
	/**
	 * Player control icons for the normal and inverted looks, as absolute resource paths; being
	 * instance methods, each can be swapped by a skin.
	 */
	public String playIcon( ){ return "/com/jalretia/mobile/img/SprintUI/play.PNG"; }
	public String pauseIcon( ){ return "/com/jalretia/mobile/img/SprintUI/pause.PNG"; }
	public String forwardIcon( ){ return "/com/jalretia/mobile/img/SprintUI/forward.PNG"; }
	public String rewindIcon( ){ return "/com/jalretia/mobile/img/SprintUI/rewind.PNG"; }
	public String playIconInverted( ){ return "/com/jalretia/mobile/img/SprintUI/play_inv.PNG"; }
	public String pauseIconInverted( ){ return "/com/jalretia/mobile/img/SprintUI/pause_inv.PNG"; }
	public String forwardIconInverted( ){ return "/com/jalretia/mobile/img/SprintUI/forward_inv.PNG"; }
	public String rewindIconInverted( ){ return "/com/jalretia/mobile/img/SprintUI/rewind_inv.PNG"; }
	
	/**
	 * Static, so every skin shares these external-player icon paths and none can override them;
	 * the inverted variants further down return null for all skins.
	 */
	public static String playExternalIcon(){ return "/com/jalretia/mobile/img/SprintUI/play_external.PNG"; }
	public static String pauseExternalIcon(){ return "/com/jalretia/mobile/img/SprintUI/pause_external.PNG"; }
	public static String forwardExternalIcon(){ return "/com/jalretia/mobile/img/SprintUI/forward_external.PNG"; }
	public static String rewindExternalIcon(){ return "/com/jalretia/mobile/img/SprintUI/rewind_external.PNG"; }
	
	public String repeatIcon( ){ return "/com/jalretia/mobile/img/SprintUI/repeat.PNG"; }
	public String shuffleIcon( ){ return "/com/jalretia/mobile/img/SprintUI/shuffle.PNG"; }
	public String volumeIcon( ){ return "/com/jalretia/mobile/img/SprintUI/volume.PNG"; }
	
	public static String playExternalIconInverted(){ return null; }
	public static String pauseExternalIconInverted(){ return null; }
	public static String forwardExternalIconInverted(){ return null; }
	public static String rewindExternalIconInverted(){ return null; }
	
	
	
	// Colors
	
	public int backgroundColor(){ return 0x000000; }
	public int backgroundHighlightColor(){ return 0xFFFFFF; }
	public int backgroundHighlightTextColor(){ return 0x000000; }
	// Highlighted background color of the device display
	public int highlightColor(){ return SubMIDletGroove.m_instanceStatic.getDisplay().getColor(2); }
	
	/**
	 * Eighteen grays that rise from darker to lighter, served by listGradient. s_cachedGradientAlt
	 * holds the same eighteen values in reverse order for reverseListGradient, so an edit here
	 * needs the matching edit there.
	 */
	private static final int s_grays[] = { 0x8E8E8E, 0x909090, 0x969696, 0x9C9C9C, 
		                                   0xA2A2A2, 0xA8A8A8, 0xAEAEAE, 0xB4B4B4, 
		                                   0xBABABA, 0xC0C0C0, 0xC6C6C6, 0xCCCCCC, 
		                                   0xD2D2D2, 0xD8D8D8, 0xDEDEDE, 0xE2E2E2, 0xEFEFEF, 0xFFFFFF };
	
	/**
	 * Two-stop gradient from white to an accent colour. The getter returns the shared static array
	 * itself, so a caller that writes into it changes the colours for every skin that keeps this
	 * default.
	 */
	private static final int s_titleBarGradient[] = { 0xFFFFFF, 0x00AF33 };
	public int[] titleBarGradient(){ return s_titleBarGradient; }
	
	/**
	 * Holds the same values as the title bar gradient but is a separate array, so either bar can
	 * be changed without touching the other.
	 */
	private static final int s_softkeyBarGradient[] = { 0xFFFFFF, 0x00AF33 };
	public int[] softkeyBarGradient(){ return s_softkeyBarGradient; }
	
	/**
	 * Ends in the same 0x663399 that opens and closes s_borderGradient.
	 */
	private static final int s_highlightGradient[] = { 0xFFFFFF, 0x663399 };
	public int[] highlightGradient(){ return s_highlightGradient; }
	
	/**
	 * Hands out s_grays directly; the same sharing as the other gradient getters applies.
	 */
	public int[] listGradient(){ return s_grays; }
	
	/**
	 * Nine entries with 0x565768 repeated; unlike the gray lists these do not rise steadily from
	 * one end to the other.
	 */
	private static final int s_grays2[] = { 0x322F4F, 0x565768, 0x565768, 0x434561, 0x414263, 0x4E506E, 0x575A71, 0x5A6172, 0x42434A };
	
	public int[] darkGradient(){ return s_grays2; }
	
	
	/**
	 * Eleven entries that climb by 0x0C per channel from 0xC3C3C3 to white, then hold white for
	 * the last six.
	 */
	private static final int s_lights[] = { 0xC3C3C3, 0xCFCFCF, 0xDBDBDB, 0xE7E7E7, 0xF3F3F3, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF,0xFFFFFF,0xFFFFFF,0xFFFFFF };
	
	public int[] lightGradient(){ return s_lights; }
	
	/**
	 * This 0x00AF33 also appears as a separate literal in accentColor, menuTitleBackgroundColor
	 * and the title bar and softkey gradients, so changing one leaves the others as they are.
	 */
	public int textSelectedColor(){ return 0x00AF33; }
	
	/**
	 * Three stops, purple to white and back to purple, so the border is symmetric end to end.
	 */
	private static final int s_borderGradient[] = { 0x663399, 0xFFFFFF, 0x663399 };
	public int[] borderGradient(){ return s_borderGradient; }
	
	/**
	 * Static and null for every skin, so no overlay gradient comes from this method.
	 */
	public static int[] overlayGradient(){ return null; }
	
	/**
	 * As an int, -1 has all 32 bits set (0xFFFFFFFF); progressTextColor returns the same value.
	 */
	public int textColor(){ return -1; }
	public int textHighlightColor(){ return 0x000000; }
	
	
	/**
	 * Kept as a second fixed array rather than reversed at run time, so both orders exist side by
	 * side.
	 */
	private static final int s_cachedGradientAlt[] = { 0xFFFFFF, 0xEFEFEF, 0xE2E2E2, 0xDEDEDE, 0xD8D8D8, 0xD2D2D2,
		                                               0xCCCCCC, 0xC6C6C6, 0xC0C0C0, 0xBABABA, 0xB4B4B4, 0xAEAEAE,
		                                               0xA8A8A8, 0xA2A2A2, 0x9C9C9C, 0x969696, 0x909090, 0x8E8E8E };
	
	public int[] reverseListGradient(){ return s_cachedGradientAlt; }
	public int accentColor(){ return 0x00AF33; }
	
	public int menuTitleBackgroundColor(){ return 0x00AF33; }
	
	public int menuTextColor(){ return 0x777777; }
	
	public int menuTextSelectedColor(){ return 0xFFFFFF; }
	public int menuTitleTextColor(){ return 0x777777; }
	
	public int softkeyTextColor(){  return 0xC0C0C0; }
	public int softkeyTextSelectedColor(){  return 0xFFFFFF; }
	
	public int secondaryMenuTextColor(){  return 0xC0C0C0; }
	
	public int formTextColor(){ return 0x000000; }
	/**
	 * Delegates to formTextColor, so a skin that overrides only formTextColor changes form values
	 * too. selectedColor, getBlackColor and getProgressColor further down delegate in the same
	 * way.
	 */
	public int formValueColor(){ return formTextColor(); }
	public int formSoftkeyBackgroundColor(){ return 0x313131; }
	public int formTitleBackgroundColor(){ return 0x313131; }
	public int formTitleTextColor(){ return 0xFFFFFF; }
	public int formFooterBackgroundColor(){ return 0x313131; }
	
	/**
	 * Both stops are white, so this gradient has no colour change along its length.
	 */
	private static final int s_BW_cachedGradient[] = { 0xFFFFFF, 0xFFFFFF };
	public int[] plainGradient(){ return s_BW_cachedGradient; }
	
	/**
	 * Fifteen light grays falling from 0xF3F3F3 to 0xD2D2D2, each step two or three per channel.
	 */
	private static final int s_cachedGradient[] = { 0xF3F3F3, 0xF1F1F1, 0xEEEEEE, 0xECECEC, 0xEAEAEA, 0xE7E7E7, 0xE5E5E5, 0xE2E2E2, 0xE0E0E0, 
		   										    0xDEDEDE, 0xDBDBDB, 0xD9D9D9, 0xD7D7D7, 0xD4D4D4, 0xD2D2D2};
	public int[] panelGradient(){ return s_cachedGradient; }
	
	public int statusBarBackgroundColor(){ return 0x7D7D7D; }
	
	public int dimTextColor(){ return 0x787878; }
	
	public int shadowColor(){ return 0x000000; }
	public int topStatusTextColor(){ return 0xCCCCCC; }
	/**
	 * Follows highlightColor, which reads the device display's highlight colour, so the progress
	 * colour tracks the device unless a skin overrides either method.
	 */
	public int progressColor(){ return highlightColor(); }

	public int progressBackgroundColor(){ return 0x000000; }
	public int progressTextColor(){ return -1; }

	
	
	public boolean useGradients(){  return true; }
	
	/**
	 * Static, so these splash durations are the same for every skin and cannot be overridden.
	 */
	public static int splashScreenTime() { return 2000; }
	public static int splashChangeTime() { return 2000; }

	public static int splashContentTime() { return 3000; }
	public static int splashHelpTime() { return 3000; }	
	public static int splashWarningTime() { return 3000; }
	public static int splashAdvertTime() { return 0; }
	

	/**
	 * useSmallFont can vary per skin, but useLargeFont and customFont are static and fixed for all
	 * skins; customFont returns null.
	 */
	public boolean useSmallFont(){ return false; }
	public static boolean useLargeFont(){ return false; }

	public static int scrollStep(){ return 10; }
	

	public static String indentPrefix(){ return "   "; }
	public static String playingMarker(){ return "(~)"; }
	public static String emptyMarker(){ return ""; }
	public static String selectedMarkerStart(){ return "(*)\\I"; }
	public static String selectedMarkerEnd(){ return "\\i"; }
	public static String warningMarkerStart(){ return "(!) \\I"; }
	public static String warningMarkerEnd(){ return "\\i"; }


	public static Font customFont(){ return null; }

	// Colours, images and timings the screens use; the colour skins that carry them override
	public String demoSplashImagePath(){ return splashScreenImage(); }
	public String getVolumeImagePath(){ return "/com/jalretia/mobile/img/Sprint/volume.PNG"; }
	public int getProgressColor(){ return progressColor(); }
	public int getSliderColor(){ return 0xCCCCCC; }
	public int getBlackColor(){ return shadowColor(); }
	public int selectedColor(){ return textSelectedColor(); }

	/**
	 * Seven stops, three of the first colour and then four of the second, giving a two-band step
	 * rather than a smooth blend; s_inactiveGradient has the same three-then-four layout.
	 */
	private static final int s_activeGradient[] = { 0x89ACE1, 0x89ACE1, 0x89ACE1, 0x5888BF, 0x5888BF, 0x5888BF, 0x5888BF };
	private static final int s_inactiveGradient[] = { 0xA4A4A4, 0xA4A4A4, 0xA4A4A4, 0x2E2E2E, 0x2E2E2E, 0x2E2E2E, 0x2E2E2E };
	public int[] getActiveGradient(){ return s_activeGradient; }
	public int[] getInactiveGradient(){ return s_inactiveGradient; }

	public static boolean isLastPlayedEnabled(){ return true; }
	/**
	 * Returns whatever isLastPlayedEnabled returns, currently true; both are static.
	 */
	public static boolean selectNowPlaying(){ return isLastPlayedEnabled(); }
	public static boolean isDebug(){ return false; }
	public static int spinnerSize(){ return 8; }
	public static String appName(){ 
		
		// getAppProperty returns null when neither the descriptor nor the manifest defines the
		// key, and that is the case that falls back to the fixed name.
		String name = SubMIDletGroove.m_instanceStatic.getAppProperty("MIDlet-Name");
		
		if (name != null){
			return name; 		
		}
		
		return "JukeBox";
	}

	
	
	/**
	 * Splits the value under the ChangeSkin name and compares its first parameter with six skin
	 * ids, ignoring case. An id that matches none leaves m_skin and the stored setting untouched.
	 */
	public static void setSkin(String value) throws IOException {

		// Only params[0] is read below.
		String[] params = UriUtils.getParams("ChangeSkin", value, 1);
		
		if ("SprintEnglishVogueBlueSkin".equalsIgnoreCase(params[0])) {
			
			// The new skin is assigned before its id is written, so if Settings.setValue throws,
			// this skin stays active for the run while the stored value keeps the previous id.
			Skin.m_skin = new BlueSkin();
			
			// The canonical mixed-case id is stored whatever case the caller used, so a later read
			// gets the same spelling changeSkinPage writes.
			Settings.setValue("SKIN", "SprintEnglishVogueBlueSkin");
		}
		else if ("SprintEnglishVoguePurpleSkin".equalsIgnoreCase(params[0])) {
			
			Skin.m_skin = new PurpleSkin();
			
			Settings.setValue("SKIN", "SprintEnglishVoguePurpleSkin");
		}
		else if ("SprintEnglishVogueGreenSkin".equalsIgnoreCase(params[0])) {
			
			Skin.m_skin = new GreenSkin();
			
			Settings.setValue("SKIN", "SprintEnglishVogueGreenSkin");
		}
		else if ("SprintEnglishVoguePinkSkin".equalsIgnoreCase(params[0])) {
			
			Skin.m_skin = new PinkSkin();
			
			Settings.setValue("SKIN", "SprintEnglishVoguePinkSkin");
		}
		else if ("SprintEnglishVogueWhiteSkin".equalsIgnoreCase(params[0])) {
			
			Skin.m_skin = new WhiteSkin();
			
			Settings.setValue("SKIN", "SprintEnglishVogueWhiteSkin");
		}		
		else if ("default".equalsIgnoreCase(params[0])) {
		
			// default maps to SkinBase, not to the BlueSkin that m_skin starts with, and
			// changeSkinPage offers no row carrying this id.
			Skin.m_skin = new SkinBase();
				
			Settings.setValue("SKIN", "default");
		}
	}
	
	// Flattens a value to a single row of a page definition
	private static String toSingleLine(String value) {
		// Tabs separate fields and line breaks separate rows, so both become spaces. A null value
		// is written as the text null, because calling replace on it would throw.
		if (value != null)
			return(value.replace('\t', ' ').replace('\n', ' ').replace('\r', ' '));
		else
			return("null");
	}	
	
	//
	// Page definitions: one tab-separated row per line, between an opening and a closing tag.
	//
	public final String changeSkinPage() {
		
		StringBuffer sb = new StringBuffer();
		
		sb.append("[CHANGESKIN]" + "\n");
		sb.append("PAGETITLE=" + "\t" + changeSkinTitle() + "\n");
		
		sb.append("SOFTKEY5=" + "\t" + backLabel() + "\t" + "0:back" + "\n");
		
		// Heading wrapped in \B and \b. Every page here that has action rows puts a bare 10 row
		// before them, as this one does before its skin choices.
		sb.append("5" + "\t" + "\\B" + changeSkinHeading() + "\\b" + "\n");
		sb.append("10" + "\n");
		
		// Each ChangeSkin row carries a fixed caption after \* and the exact id setSkin matches,
		// so an id changed here must also change there.
		sb.append(	"ChangeSkin" + "\t" + 
					"\\*" + "BLUE" + "\t" +
					"SprintEnglishVogueBlueSkin" + "\n" );

		sb.append( 	"ChangeSkin" + "\t" + 
					"\\*" + "PURPLE" + "\t" + 
					"SprintEnglishVoguePurpleSkin" + "\n" );

		sb.append(	"ChangeSkin" + "\t" + 
					"\\*" + "GREEN" + "\t" +
					"SprintEnglishVogueGreenSkin" + "\n" );
		
		sb.append(	"ChangeSkin" + "\t" + 
					"\\*" + "PINK" + "\t" +
					"SprintEnglishVoguePinkSkin" + "\n" );
		
		sb.append(	"ChangeSkin" + "\t" + 
				"\\*" + "WHITE" + "\t" +
				"SprintEnglishVogueWhiteSkin" + "\n" );
		
		sb.append("[/CHANGESKIN]" + "\n");
		
		return sb.toString();
	}
	
	public final String updateAvailablePage(String details) {
		
		StringBuffer sb = new StringBuffer();
		
		sb.append("[UPDATEAVAILABLE]" + "\n");
		
		sb.append("PAGETITLE=" + "\t" + updateAvailableTitle() + "\n");
		
		// NOBACK= with the value t; this page, storeErrorExitPage and storeErrorLinkPage are the
		// pages that write it.
		sb.append("NOBACK=" + "\tt" + "\n");
		
		sb.append("5" + "\t" + updateAvailableText() + "\n");
		// A row with an empty text field, placed between the two text rows.
		sb.append("5" + "\t" + "\n");
		sb.append("5" + "\t" + updateAvailableDetailsText() + "\n");
		
		sb.append("10" + "\n");
		// details becomes the third field of the update row, the position where other rows carry
		// an action token such as exit or MM. It is appended as passed, without toSingleLine.
		sb.append("6" + "\t" + "\\*" + updateLabel() + "\t" + details + "\n");
		sb.append("0" + "\t" + "\\*" + exitLabel() + "\t" + "exit" + "\n");
		
		sb.append("[/UPDATEAVAILABLE]" + "\n");
		
		return sb.toString();
	}
	

	public final String noNetworkCoveragePage() {
		
		StringBuffer sb = new StringBuffer();
		
		sb.append("[NONETWORKCOVERAGE]" + "\n");
		
		sb.append("PAGETITLE=" + "\t" + errorTitle() + "\n");

		sb.append("5" + "\t" + noCoverageText() + "\n");
		
		sb.append("5" + "\t" + tryLaterText() + "\n");

		sb.append("10" + "\n");
		// Action rows: a label prefixed with \* and then an action token, here MM or exit.
		sb.append("0" + "\t" + "\\*" + mainMenuLabel() + "\t" + "MM" + "\n");
		sb.append("0" + "\t" + "\\*" + exitLabel() + "\t" + "exit" + "\n");
		
		sb.append("[/NONETWORKCOVERAGE]" + "\n");
		
		return sb.toString();
	}
	
	public final String noNetworkCoverageFirstTimePage() {
		
		StringBuffer sb = new StringBuffer();
		
		sb.append("[NONETWORKCOVERAGEFIRSTTIME]" + "\n");
		
		sb.append("PAGETITLE=" + "\t" + errorTitle() + "\n");

		sb.append("5" + "\t" + noCoverageText() + "\n");
		sb.append("5" + "\t" + noCoverageFirstTimeText() + "\n");
		
		// Diagnostic rows under 333: the registration reason, then each device identifier read
		// live through getProtectedProperty beside the copy cached in Settings, so the two can be
		// compared. A null from any source prints as null through string concatenation.
		sb.append("333" + "\t" + "reg:" + Registration.deleteReason + "\n"); 
		sb.append("333" + "\t" + "MDN:" + com.sprintpcs.util.System.getProtectedProperty("sprint.user.mdn") + "\n"); 
		sb.append("333" + "\t" + "Cached MDN:" + Settings.getValue("MDN") + "\n");
		sb.append("333" + "\t" + "NAI:" + com.sprintpcs.util.System.getProtectedProperty("sprint.user.nai") + "\n"); 
		sb.append("333" + "\t" + "Cached NAI:" + Settings.getValue("NAI") + "\n");
		sb.append("333" + "\t" + "ESN:" + com.sprintpcs.util.System.getProtectedProperty("sprint.device.esn") + "\n");
		sb.append("333" + "\t" + "Cached ESN:" + Settings.getValue("ESN") + "\n");
		sb.append("333" + "\t" + "sprint.device.model:" + System.getProperty("sprint.device.model") + "\n");
		
		sb.append("10" + "\n");
		// Exit is the only action, whereas noNetworkCoveragePage also offers the main menu.
		sb.append("0" + "\t" + "\\*" + exitLabel() + "\t" + "exit" + "\n");
		
		sb.append("[/NONETWORKCOVERAGEFIRSTTIME]" + "\n");
		
		return sb.toString();
	}
	
	public final String storeErrorPage(String errorMessage) {
		
		StringBuffer sb = new StringBuffer();
		
		sb.append("[UNABLETOCONNECTTOSTORE]" + "\n");
		
		sb.append("PAGETITLE=" + "\t" + errorTitle() + "\n");
		
		sb.append("5" + "\t" + "\\B" + storeErrorHeading() + "\\b" + "\n");

		// The message goes through toSingleLine so embedded tabs or line breaks cannot split it
		// into extra fields or rows.
		sb.append("333" + "\t" + toSingleLine(errorMessage) + "\n");
		sb.append("5" + "\t" + tryLaterText() + "\n");

		sb.append("10" + "\n");
		sb.append("0" + "\t" + "\\*" + mainMenuLabel() + "\t" + "MM" + "\n");
		sb.append("0" + "\t" + "\\*" + exitLabel() + "\t" + "exit" + "\n");
		
		sb.append("[/UNABLETOCONNECTTOSTORE]" + "\n");
		
		return sb.toString();
	}

	public final String storeErrorExitPage(String errorMessage) {
		
		StringBuffer sb = new StringBuffer();
		
		sb.append("[UNABLETOCONNECTTOSTORE]" + "\n");
		
		sb.append("PAGETITLE=" + "\t" + errorTitle() + "\n");
		
		sb.append("NOBACK=" + "\tt" + "\n");
		
		sb.append("5" + "\t" + "\\B" + storeErrorHeading() + "\\b" + "\n");

		sb.append("333" + "\t" + toSingleLine(errorMessage) + "\n");
		sb.append("10" + "\n");
		// Exit is the only action row on this variant.
		sb.append("0" + "\t" + "\\*" + exitLabel() + "\t" + "exit" + "\n");
		
		sb.append("[/UNABLETOCONNECTTOSTORE]" + "\n");
		
		return sb.toString();
	}
	
	public final String storeErrorLinkPage(String errorMessage) {
		
		StringBuffer sb = new StringBuffer();
		
		sb.append("[UNABLETOCONNECTTOSTORE]" + "\n");
		
		sb.append("PAGETITLE=" + "\t" + errorTitle() + "\n");
		
		sb.append("NOBACK=" + "\tt" + "\n");
		
		sb.append("5" + "\t" + "\\B" + storeErrorHeading() + "\\b" + "\n");

		sb.append("5" + "\t" + storeUnavailableText() + "\n");
		
		sb.append("10" + "\n");
		// errorMessage is not shown as text here. It fills the third field of the OK row, where
		// other rows carry an action token, and is appended without toSingleLine.
		sb.append("6" + "\t" + "\\*" + okLabel() + "\t" + errorMessage + "\n");
		sb.append("0" + "\t" + "\\*" + exitLabel() + "\t" + "exit" + "\n");
		
		sb.append("[/UNABLETOCONNECTTOSTORE]" + "\n");
		
		return sb.toString();
	}
	
	public final String memoryCardErrorPage(String errorMessage) {
		
		StringBuffer sb = new StringBuffer();
		
		sb.append("[UNABLETOREADMEMORYCARD]" + "\n");
		
		sb.append("PAGETITLE=" + "\t" + errorTitle() + "\n");
		
		sb.append("5" + "\t" + "\\B" + memoryCardErrorHeading() + "\\b" + "\n");

		sb.append("5" + "\t" + memoryCardText() + "\n");
		sb.append("333" + "\t" + toSingleLine(errorMessage) + "\n");
		
		sb.append("10" + "\n");
		// HOME is the only action row.
		sb.append("0" + "\t" + "\\*" + homeLabel() + "\t" + "HOME" + "\n");

		sb.append("[/UNABLETOREADMEMORYCARD]" + "\n");
		
		return sb.toString();
	}	
	
	

	public final String previewErrorPage(String song, String errorMessage) {
		
		StringBuffer sb = new StringBuffer();
		
		sb.append("[UNABLETOPREVIEWSONG]" + "\n");
		sb.append("PAGETITLE=" + "\t" + errorTitle() + "\n");
		
		// This page has no bare 10 row and no action rows, so the OK softkey with 0:back is the
		// only way out it defines.
		sb.append("SOFTKEY1=" + "\t" + okLabel() + "\t" + "0:back" + "\n");
		
		sb.append("5" + "\t" + "\\B" + songErrorHeading() + "\\b" + "\n");

		sb.append("5" + "\t" + previewErrorText(song) + "\n");
		sb.append("333" + "\t" + toSingleLine(errorMessage) + "\n");

		sb.append("[/UNABLETOPREVIEWSONG]" + "\n");
		
		return sb.toString();
	}	
	
	public final String playErrorPage(String song, String errorMessage) {
		
		StringBuffer sb = new StringBuffer();
		
		sb.append("[UNABLETOPLAYSONG]" + "\n");
		sb.append("PAGETITLE=" + "\t" + errorTitle() + "\n");
		
		sb.append("SOFTKEY1=" + "\t" + okLabel() + "\t" + "0:back" + "\n");
		
		sb.append("5" + "\t" + "\\B" + songErrorHeading() + "\\b" + "\n");

		sb.append("5" + "\t" + playErrorText(song) + "\n");
		sb.append("333" + "\t" + toSingleLine(errorMessage) + "\n");
		
		sb.append("10" + "\n");
		// Unlike previewErrorPage, this page adds a main menu action after the softkey.
		sb.append("0" + "\t" + "\\*" + mainMenuLabel() + "\t" + "MM" + "\n");
		
		sb.append("[/UNABLETOPLAYSONG]" + "\n");
		
		return sb.toString();
	}	
	
	public final String versionPage() {
		
		String storageInfo;
		
		try
		{
			// Both sizes are long-divided by 1024000, so the quotient is truncated; for example
			// 2,500,000 bytes shows as 2. An exception from either FileUtil call drops the whole
			// row by leaving storageInfo empty.
			storageInfo = "5" + "\t" + storageText(FileUtil.getAvailableSize(SubMIDletGroove.MY_MUSIC) / 1024000L, 
												   FileUtil.getTotalSize(SubMIDletGroove.MY_MUSIC) / 1024000L) + "\n";
		}
		catch(Exception ex1)
		{
			storageInfo = "";
		}
		
		// These stay empty when the extension check fails, so the four setting rows below still
		// appear with nothing after the colon.
		String airplaneMode = "";
		String dataService = "";
		String dataRoamGuard = "";
		String netGuard = "";
		
		if (DeviceProfile.isExtensionsVersion21()) {
		    airplaneMode = com.sprintpcs.util.System.getSystemState("sprint.device.setting.airplanemode");
			dataService = com.sprintpcs.util.System.getSystemState("sprint.device.setting.dataservice");
			dataRoamGuard = com.sprintpcs.util.System.getSystemState("sprint.device.setting.dataroamguard");
			netGuard = com.sprintpcs.util.System.getSystemState("sprint.device.setting.netguard");
		}
		
		StringBuffer sb = new StringBuffer();
		
		sb.append("[VERSION]" + "\n");		
		sb.append("PAGETITLE=" + "\t" + versionTitle() + "\n");
		
		sb.append("SOFTKEY0=" + "\t" + backLabel() + "\t" + "0:back" + "\n");
		
		// A missing property comes back as null and is printed as null.
		sb.append("5" + "\t" + "Name: " + SubMIDletGroove.m_instanceStatic.getAppProperty("MIDlet-Name") + "\n");
		sb.append("5" + "\t" + "Version: " + SubMIDletGroove.m_instanceStatic.getAppProperty("MIDlet-Version") + "\n");
		sb.append("5" + "\t" + "Vendor: " + SubMIDletGroove.m_instanceStatic.getAppProperty("MIDlet-Vendor") + "\n");
		
		sb.append(GDebug.catalogRow());
		sb.append(storageInfo);
		
		// Width and height come from the Displayable current at the moment the page is built, so
		// they describe whatever screen is showing then.
		sb.append("333" + "\t" + "Screen: " + SubMIDletGroove.m_instanceStatic.getDisplay().getCurrent().getWidth() + "x" + SubMIDletGroove.m_instanceStatic.getDisplay().getCurrent().getHeight() + "\n"); 
		sb.append("333" + "\t" + "Alpha Levels: " + SubMIDletGroove.m_instanceStatic.getDisplay().numAlphaLevels() + "\n");
		sb.append("333" + "\t" + "MIDlet-1: " + SubMIDletGroove.m_instanceStatic.getAppProperty("MIDlet-1") + "\n");
				
		sb.append("333" + "\t" + "Jar-Size: " + SubMIDletGroove.m_instanceStatic.getAppProperty("MIDlet-Jar-Size") + "\n"); 
		sb.append("333" + "\t" + "Jar-URL: " + SubMIDletGroove.m_instanceStatic.getAppProperty("MIDlet-Jar-URL") + "\n");
		sb.append("333" + "\t" + "Svn: " + "$Revision: 25970 $" + "\n");
		sb.append("333" + "\t" + "Server: " + serverUrl() + "\n");

		// The same identifier rows as the first-time no-coverage page, followed by further system
		// properties and states.
		sb.append("333" + "\t" + "reg:" + Registration.deleteReason + "\n"); 
		sb.append("333" + "\t" + "MDN:" + com.sprintpcs.util.System.getProtectedProperty("sprint.user.mdn") + "\n"); 
		sb.append("333" + "\t" + "Cached MDN:" + Settings.getValue("MDN") + "\n");
		sb.append("333" + "\t" + "NAI:" + com.sprintpcs.util.System.getProtectedProperty("sprint.user.nai") + "\n"); 
		sb.append("333" + "\t" + "Cached NAI:" + Settings.getValue("NAI") + "\n");
		sb.append("333" + "\t" + "ESN:" + com.sprintpcs.util.System.getProtectedProperty("sprint.device.esn") + "\n");
		sb.append("333" + "\t" + "Cached ESN:" + Settings.getValue("ESN") + "\n");
		sb.append("333" + "\t" + "sprint.device.model:" + System.getProperty("sprint.device.model") + "\n");
		sb.append("333" + "\t" + "sprint.extensions.version:" + System.getProperty("sprint.extensions.version") + "\n");
		// Network state is read unconditionally, unlike the four settings below, which are read
		// only when DeviceProfile.isExtensionsVersion21() returns true.
		sb.append("333" + "\t" + "sprint.device.network:" + com.sprintpcs.util.System.getSystemState("sprint.device.network") + "\n"); 
		sb.append("333" + "\t" + "sprint.device.setting.airplanemode:" +
				airplaneMode + "\n"); 
		sb.append("333" + "\t" + "sprint.device.setting.dataservice:" +
				dataService + "\n"); 
		sb.append("333" + "\t" + "sprint.device.setting.dataroamguard:" +
				dataRoamGuard + "\n"); 
		sb.append("333" + "\t" + "sprint.device.setting.netguard:" +
				netGuard + "\n"); 
		
		sb.append("[/VERSION]" + "\n");
		
		return sb.toString();
	}
	
}
