/*
 * Supplies every user-visible text of a skin, plus the store server's URL. Most texts delegate to
 * an inherited SkinStrings getter, and the rest are fixed English literals. serverUrl and
 * getMidletUrl are final, so all skins resolve the server the same way. Every other method can be
 * overridden, so a colour skin such as WhiteSkin inherits the texts unchanged and only adds
 * colours. Several titles are picked out of the arrays that getModeNames and getBrowseCategories
 * return, so those arrays must keep their order.
 */
package unnamed;

import com.jalretia.mobile.SubMIDletGroove;

/**
 * The default skin and the base of the colour skins: every text of Skin, taken from the English
 * strings of SkinStrings (or plain text where no string exists), and the store server's URL, which
 * is the same for every skin.
 */
public class SkinBase extends SkinStrings
{
    /**
     * The server's base URL, ending in '/': the descriptor attribute Store-Server-URL.
     */
    public final String serverUrl() { return SubMIDletGroove.m_instanceStatic.getAppProperty("Store-Server-URL"); }
    /**
     * The same value as serverUrl, read from the running MIDlet's descriptor on each call; being
     * final, no skin can point it elsewhere.
     */
    public final String getMidletUrl() { return serverUrl(); }

    public String appTitle() { return appName(); }
    public String loadingText() { return getLoadingPageMessage(); }
    public String connectingText() { return "Connecting..."; }
    public String storeErrorHeading() { return getErrorM501(); }
    public String memoryCardErrorHeading() { return getErrorM505(); }
    public String songErrorHeading() { return getErrorM506(); }
    public String downloadErrorHeading() { return getDownloadErrorTitle(); }
    public String networkErrorHeading() { return getNoCoverageTitle(); }
    /**
     * The same array is also indexed by storeTitle (entry 0) and playlistsTitle (entry 1), so menu
     * order and those titles stay in step.
     */
    public String[] mainMenuItems() { return getModeNames(); }
    public String selectLabel() { return getSelectLabel(); }
    public String exitLabel() { return getExitLabel(); }
    public String cancelLabel() { return getCancelLabel(); }
    public String saveLabel() { return "Save"; }
    public String mainMenuLabel() { return getGoToMyMusicLabel(); }
    public String helpLabel() { return getHelpLabel(); }
    public String errorTitle() { return getErrorTitle(); }
    public String okLabel() { return getOkLabel(); }
    public String updateLabel() { return "Update"; }
    public String backLabel() { return getBackLabel(); }
    public String optionsLabel() { return "Options"; }
    public String playLabel() { return getErrorM507(); }
    public String pauseLabel() { return getPauseLabel(); }
    public String stopLabel() { return "Stop"; }
    public String deleteLabel() { return getDeleteLabel(); }
    public String editLabel() { return getEditLabel(); }
    public String moreLabel() { return "More"; }
    public String tryLaterText() { return getGoToMyMusicMessage(); }
    /**
     * The title is handed to the inherited formatter, which decides where it goes in the sentence.
     */
    public String previewErrorText(String title) { return getCannotPreviewMessage(title); }
    public String playErrorText(String title) { return getCannotPlayMessage(title); }
    /**
     * The title is put between the literal \B and \b markers used by the other title texts; with
     * the title "Rain" this gives "\BRain\b could not be downloaded.".
     */
    public String downloadErrorText(String title) { return "\\B" + title + "\\b could not be downloaded."; }
    /**
     * Any padding around the separator is trimmed, and exactly one space is put before the artist,
     * so the result never starts with a space.
     */
    public String artistText(String artist) { return getBySeparator().trim() + " " + artist; }
    public String storeUnavailableText() { return getRedirectMessage(); }
    /**
     * Both byte counts pass through as longs, so sizes above the int range are not cut short here.
     */
    public String storageText(long available, long total) { return getSongMemoryMessage(available, total); }
    public String myMusicTitle() { return getMyMusicLabel(); }
    /**
     * Needs getModeNames to return at least two entries, or this throws
     * ArrayIndexOutOfBoundsException.
     */
    public String playlistsTitle() { return getModeNames()[1]; }
    public String artistsTitle() { return artistsLabel(); }
    public String albumsTitle() { return albumsLabel(); }
    public String genresTitle() { return genresLabel(); }
    /**
     * The arguments are printed in the opposite order to their declaration: signalText(5, 3) gives
     * "Signal: 3 of 5".
     */
    public String signalText(int coverage_bars, int signal_bars) { return "Signal: " + signal_bars + " of " + coverage_bars; }
    public String versionTitle() { return getVersionTitle(); }
    public String noCoverageText() { return getNoCoverageTitle(); }
    public String noCoverageFirstTimeText() { return getNoCoverageMessage(); }
    public String nowPlayingTitle() { return getNowPlayingTitle(); }
    /**
     * Takes entry 0 of the browse categories, so that array must not be empty.
     */
    public String songsTitle() { return getBrowseCategories()[0]; }
    public String memoryCardText() { return getInsertMemoryCardMessage(); }
    public String homeLabel() { return getHomeLabel(); }
    public String updateAvailableTitle() { return getUpdateAvailableTitle(); }
    public String updateAvailableText() { return getUpdateAvailableMessage(); }
    public String updateAvailableDetailsText() { return getUpdateRequiredWarning(); }
    public String settingsTitle() { return "Settings"; }
    public String aboutTitle() { return "About"; }
    public String searchTitle() { return getSearchLabel(); }
    /**
     * Shares entry 0 of getModeNames with the first main menu item.
     */
    public String storeTitle() { return getModeNames()[0]; }
    public String recentTitle() { return "Recently Played"; }
    public String favoritesTitle() { return "Favorites"; }
    public String emptyListText() { return getEmptyPlaylistMessage(); }
    /**
     * A new one-element array is built on each call, so a caller may change it without affecting
     * later calls.
     */
    public String[] settingsItems() { return new String[] { getChangeSkinLabel() }; }
    public String helpText() { return getAddMusicHelpMessage(); }
    public String repeatOnText() { return getRepeatOnLabel(); }
    public String repeatOffText() { return getRepeatOffLabel(); }
    public String shuffleOnText() { return getShuffleOnLabel(); }
    public String shuffleOffText() { return getShuffleOffLabel(); }
    public String addToPlaylistLabel() { return getAddToPlaylistLabel(); }
    public String removeFromPlaylistLabel() { return getRemoveLabel(); }
    public String newPlaylistLabel() { return getNewPlaylistLabel(); }
    public String renamePlaylistLabel() { return getRenamePlaylistTitle(); }
    public String deletePlaylistLabel() { return getDeletePlaylistLabel(); }
    public String playlistNameText() { return getNewPlaylistPrompt(); }
    public String playlistCreatedText() { return "Playlist created."; }
    public String confirmDeleteText() { return "Are you sure?"; }
    public String deletingText() { return "Deleting..."; }
    public String deletedText() { return "Deleted."; }
    public String screenWidthText(String width) { return "Screen width: " + width; }
    public String screenWidthWarningText(String width) { return "This screen width (" + width + ") is not supported."; }
    public String lowMemoryTitle() { return getDownloadErrorTitle(); }
    public String lowMemoryText() { return getNotEnoughSpaceMessage(); }
    /**
     * The count is appended with no unit or formatting; 2048 gives "Space available: 2048".
     */
    public String spaceAvailableText(int spaceAvail) { return "Space available: " + spaceAvail; }
    public String spaceRequiredText(int spaceReq) { return "Space required: " + spaceReq; }
    public String downloadingText() { return getDownloadingSongMessage(); }
    public String downloadCompleteText() { return getDownloadCompleteMessage(); }
    public String downloadFailedText() { return "Download failed."; }
    public String buyLabel() { return "Buy"; }
    public String purchaseTitle() { return "Purchase"; }
    public String purchaseText() { return getProcessingPurchaseMessage(); }
    public String purchaseCompleteText() { return "Purchase complete."; }
    public String purchaseFailedText() { return "Purchase failed."; }
    public String errorText(String err) { return "Error: " + err; }
    /**
     * For "Rain" this gives "Buy \BRain\b?".
     */
    public String buyConfirmText(String title) { return "Buy \\B" + title + "\\b?"; }
    public String buyCompleteText(String title) { return "\\B" + title + "\\b has been bought."; }
    public String addedText(String title) { return getSongAddedMessage(title); }
    public String syncTitle() { return "Sync"; }
    /**
     * The formatter gets fixed counts of 1 and 1, so this text never shows real progress.
     */
    public String syncingText() { return getSynchingMessage(1, 1); }
    public String syncCompleteText() { return "Sync complete."; }
    public String syncFailedText() { return "Sync failed."; }
    public String scanningText() { return "Scanning..."; }
    public String scanCompleteText() { return "Scan complete."; }
    public String noSongsText() { return getNoMusicMessage(); }
    /**
     * Fixed counts of 0 and 0 are passed, giving the same text however much has been loaded.
     */
    public String loadingLibraryText() { return getLoadingMusicMessage(0, 0); }
    public String libraryUpdatedText() { return "Library updated."; }
    public String sortByLabel() { return "Sort by"; }
    public String sortByArtistLabel() { return "Sort by Artist"; }
    public String sortByAlbumLabel() { return "Sort by Album"; }
    public String sortByTitleLabel() { return "Sort by Title"; }
    public String sortByGenreLabel() { return "Sort by Genre"; }
    public String viewLabel() { return "View"; }
    /**
     * Returns the same text as songInfoTitle.
     */
    public String detailsLabel() { return getSongInfoTitle(); }
    public String songInfoTitle() { return getSongInfoTitle(); }
    public String titleLabel() { return "Title"; }
    public String fileSizeLabel() { return "File Size"; }
    public String importTitle() { return "Import"; }
    /**
     * Both counts go straight into the sentence: (12, 2) gives "12 songs imported, 2 errors.".
     */
    public String importResultText(int totalSongs, int numErrors) { return totalSongs + " songs imported, " + numErrors + " errors."; }
    public String importingText() { return "Importing..."; }
    public String importCompleteText() { return "Import complete."; }
    public String importFailedText() { return "Import failed."; }
    public String ringtoneLabel() { return "Ringtone"; }
    public String setAsRingtoneLabel() { return "Set as Ringtone"; }
    public String ringtoneSetText() { return "Ringtone set."; }
    /**
     * The title comes first even though it is the second parameter, followed by the two-character
     * \n marker (not a newline character) and then the subtitle: ("Hinge", "Flip Song") gives
     * "\BFlip Song\b\nHinge".
     */
    public String nowPlayingText(String subtitle, String title) { return "\\B" + title + "\\b\\n" + subtitle; }
    public String sendLabel() { return getSendLabel(); }
    /**
     * Title and phone number go to the inherited formatter in that order.
     */
    public String sendText(String songTitle, String phone) { return getRecommendationSentMessage(songTitle, phone); }
    public String sentText() { return getDeliveryConfirmationTitle(); }
    /**
     * A new one-element array on each call, like settingsItems.
     */
    public String[] helpItems() { return new String[] { getHelpLabel() }; }
    public String skinsLabel() { return getSkinsTitle(); }
    /**
     * Same text as skinsLabel.
     */
    public String changeSkinTitle() { return getSkinsTitle(); }
    public String skinChangedText() { return "Skin changed."; }
    public String changeSkinHeading() { return getChooseSkinPrompt(); }
    /**
     * The five colour-skin labels are fixed English words, even where the other texts come from
     * SkinStrings.
     */
    public String blueSkinLabel() { return "Blue"; }
    public String purpleSkinLabel() { return "Purple"; }
    public String greenSkinLabel() { return "Green"; }
    public String pinkSkinLabel() { return "Pink"; }
    public String whiteSkinLabel() { return "White"; }
    public String alarmTitle() { return "Alarm"; }
    public String alarmOnText() { return "Alarm on"; }
    public String alarmOffText() { return "Alarm off"; }
    public String alarmTimeLabel() { return "Alarm Time"; }
    public String alarmSongLabel() { return "Alarm Song"; }
    public String sleepTimerLabel() { return "Sleep Timer"; }
    public String sleepTimerOnText() { return "Sleep timer on"; }
    public String sleepTimerOffText() { return "Sleep timer off"; }
    public String bassBoostLabel() { return "Bass Boost"; }
    public String headsetLabel() { return "Headset"; }
    public String speakerLabel() { return "Speaker"; }
    public String bluetoothLabel() { return getBluetoothWarning(); }
    public String externalPlayerLabel() { return "External Player"; }
    public String termsTitle() { return "Terms of Use"; }
    public String termsText() { return "Terms of Use"; }
    public String acceptLabel() { return "Accept"; }
    public String declineLabel() { return "Decline"; }
    public String privacyTitle() { return "Privacy"; }
    public String privacyText() { return "Privacy"; }
    public String feedbackTitle() { return "Feedback"; }
    public String feedbackText() { return "Feedback"; }
    public String registeringText() { return "Registering..."; }
    public String registrationFailedText() { return "Registration failed."; }
}
