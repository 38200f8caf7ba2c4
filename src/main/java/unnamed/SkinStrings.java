/*
 * Supplies the English text of the user interface as methods on a Skin subclass: labels, titles,
 * prompts and messages for the main screens, search, the music library, playlists, downloads and
 * playback. Most methods return fixed strings; some build text from Skin.appName(), the My Music
 * label or arguments such as counts and titles. Several strings carry backslash-letter markers,
 * such as \B and \b around a phrase or a leading \*, which stay in the text as literal characters.
 * getExtraText is the one instance method a subclass can override.
 */
package unnamed;

import com.jalretia.mobile.Skin;

public abstract class SkinStrings extends Skin
{

   // Main
   public final String getPpcBackLabel()
   {
      // Only PPC devices get a back label; on other devices this returns the empty string.
      return (DeviceProfile.isPpcDevice() ? "Back" : "");
   }
   public final String getBackLabel()
   {
      return "Back";
   }
   /**
    * Static form of the My Music label, usable without a skin instance; getMyMusicLabel returns
    * the same text.
    */
   public static String myMusicLabel()
   {
      return "All My Music";
   }
   public final String getMyMusicLabel()
   {
      return "All My Music";
   }
   public final String getErrorM501()
   {
      return "Error M501: Unable to Connect to Store.";
   }
   public final String getErrorM505()
   {
      return "Error M505: Unable to Read Memory Card.";
   }
   public final String getErrorM506()
   {
      return "Error M506: Unable to Play Song.";
   }
   /**
    * Same wording as M506; only the code differs.
    */
   public final String getErrorM507()
   {
      return "Error M507: Unable to Play Song.";
   }
   public final String getErrorM508()
   {
      return "Error M508: Application Error.";
   }
   public final String[] getModeNames()
   {
      // A new array is built on each call, so a caller may change it without affecting later
      // calls.
      return new String[]
      {
         "Store",
         "Player",
      };
   }
   public final String getExitLabel()
   {
      return "Exit";
   }
   public final String getExitAppLabel()
   {
      // With appName() returning "X", this gives "Exit X".
      return "Exit " + Skin.appName();
   }
   public final String getHomeLabel()
   {
      return "Home";
   }
   public final String getCancelLabel()
   {
      return "Cancel";
   }
   public final String getHideLabel()
   {
      // The leading space is part of the label.
      return " Hide";
   }
   public final String getPlayLabel()
   {
      return "Play";
   }
   public final String getGoToStoreLabel()
   {
      return "Go to Store";
   }
   public final String getGoToPlayerLabel()
   {
      return "Go to Player";
   }
   public final String getLicenseInfoLabel()
   {
      return "License Info";
   }
   public final String getErrorTitle()
   {
      return "Error";
   }
   public final String getOkLabel()
   {
      return "OK";
   }
   public final String getYesLabel()
   {
      return "Yes";
   }
   public final String getNoLabel()
   {
      return "No";
   }
   public final String getDoneLabel()
   {
      return "Done";
   }
   public final String getUnknownLabel()
   {
      return "Unknown";
   }
   public final String getBySeparator()
   {
      return " by ";
   }
   public final String getNextPrefix()
   {
      return "Next: ";
   }
   public final String getDownloadErrorTitle()
   {
      return "Download Error";
   }
   public final String getNotEnoughSpaceMessage()
   {
      return "Your phone does not have enough space for this track. Please delete some content off the phone.";
   }
   public final String getContinueShoppingLabel()
   {
      return "Continue Shopping";
   }
   public final String getGoToMyMusicLabel()
   {
      // Built from getMyMusicLabel, so it reads "Go to All My Music".
      return "Go to " + getMyMusicLabel();
   }
   public final String getGoToMyMusicMessage()
   {
      // Uses the static label and the app name: "You may go to All My Music and play songs already
      // downloaded, or exit X."
      return "You may go to " + myMusicLabel() + " and play songs already downloaded, or exit " + Skin.appName() + ".";
   }
   public final String getCannotPreviewMessage(String title)
   {
      // A null or empty title falls back to "This song", capitalised because it starts the
      // sentence; null gives "\BThis song\b cannot be previewed."
      if (title == null || title.length() <= 0)
         title = "This song";
      return "\\B" + title + "\\b" + " cannot be previewed.";
   }
   public final String getCannotPlayMessage(String title)
   {
      if (title == null || title.length() <= 0)
         title = "This song";
      // Same fallback as the preview message, with the ending "cannot be played."
      return "\\B" + title + "\\b" + " cannot be played.";
   }
   public final String getNoLicenseMessage(String title)
   {
      // Here the fallback is lower case because it ends the sentence, giving "...to play \Bthis
      // song\b".
      if (title == null || title.length() <= 0)
         title = "this song";
      return "Your phone does not have the proper license to play " + "\\B" + title + "\\b";
   }
   public final String getDeleteSongConfirm(String title)
   {
      // There is no fallback here, so the title goes in as given.
      return "Are you sure you want to delete " + title + " from your phone?";
   }
   public final String getRedirectMessage()
   {
      return "You are being redirected to the WAP browser.";
   }
   public final String getSongMemoryMessage(long available, long total)
   {
      // The numbers are inserted unchanged, so (12, 64) gives "Song Memory: 12 of 64 megabytes
      // available".
      return "Song Memory: " + available + " of " + total + " megabytes available";
   }
   public final String getPleaseWaitMessage()
   {
      return "Please Wait...";
   }
   public final String getLoadingPageMessage()
   {
      return "Loading Page...";
   }
   public final String getProcessingPurchaseMessage()
   {
      // "\\n" puts a backslash and an n, not a newline, into the string; these markers separate
      // the message's three lines.
      return "\\BProcessing Purchase Request...\\b" +
         "\\n" +
         "Please do NOT exit the " + Skin.appName() + "." + "\\n" +
         "Upon approval, your song will be downloaded to \"" + getMyMusicLabel() + "\".";
   }
   public final String getLoadingSongInfoMessage()
   {
      return "\\BLoading Song Information...\\b";
   }
   public final String getSearchingMessage()
   {
      // The app name sits inside the markers: "\BSearching X...\b".
      return "\\BSearching " + Skin.appName() + "..." + "\\b";
   }
   public final String getLoadingMusicMessage(int song, int songs)
   {
      // (2, 5) gives "\BLoading Music...\b\nSong 2 of 5 is being loaded.", where \n is two literal
      // characters.
      return "\\BLoading Music...\\b" + "\\n" +
         "Song " + song + " of " + songs + " is being loaded.";
   }
   public final String getVersionLabel()
   {
      return "Version";
   }
   public final String getNoCoverageTitle()
   {
      return "\\BNo Network Coverage Available\\b";
   }
   public final String getNoCoverageMessage()
   {
      return "You need network coverage to start " + Skin.appName() + " for the first time.  Please try again later.";
   }
   public final String getErrorTryLaterMessage()
   {
      return "An error has occurred. Please try again later.";
   }
   public final String getFatalErrorMessage()
   {
      return "A fatal error has occurred. Please restart the application.";
   }
   public final String getInsertMemoryCardMessage()
   {
      return "Please make sure your memory card is properly inserted into your phone.";
   }
   public final String getGoToAppLabel()
   {
      // Gives "Go to X", with X taken from Skin.appName().
      return "Go to " + Skin.appName();
   }
   public final String getUpdateAvailableTitle()
   {
      return "Update Available";
   }
   public final String getUpdateAvailableMessage()
   {
      return "There is a new update available for the " + Skin.appName() + "! Would you like to download this free update?";
   }
   public final String getUpdateRequiredWarning()
   {
      // Only the word Warning sits between the markers.
      return "\\BWarning\\b: You will need to download this update to continue using the " + Skin.appName() + ".";
   }

   // Search
   public final String getSearchBothLabel()
   {
      return "Search Both";
   }
   public final String getSearchArtistsLabel()
   {
      return "Search Artists";
   }
   public final String getSearchTitlesLabel()
   {
      return "Search Titles";
   }
   public final String getSearchLabel()
   {
      return "Search";
   }
   public final String getSearchPrompt()
   {
      return "Search for:";
   }
   public final String getInvalidSearchTitle()
   {
      return "Invalid Search";
   }
   public final String getInvalidSearchMessage()
   {
      return "Please enter the text you wish to search for.";
   }
   public static String artistsLabel()
   {
      // Static, like myMusicLabel, so these category labels can be read without a skin instance.
      return "Artists";
   }
   public static String genresLabel()
   {
      return "Genres";
   }
   public static String albumsLabel()
   {
      return "Albums";
   }
   public final String[] getBrowseCategories()
   {
      // Order is Songs, then the static artist, genre and album labels.
      return new String[]
      {
         "Songs",
         artistsLabel(),
         genresLabel(),
         albumsLabel(),
      };
   }
   public String getExtraText()
   {
      // Returns null, meaning no extra text, unless a subclass overrides it.
      return null;
   }

   // MyMusic
   public final String getHelpLabel()
   {
      return "Help";
   }
   public final String getVersionTitle()
   {
      return "Version";
   }
   public final String getNoMusicMessage()
   {
      return "No music found.";
   }
   public final String getEmptyPlaylistMessage()
   {
      return "No music in playlist.";
   }
   public final String getAddToPlaylistLabel()
   {
      return "Add to Playlist...";
   }
   public final String getRenamePlaylistTitle()
   {
      return "Rename Playlist";
   }
   public final String getRenameLabel()
   {
      return "Rename";
   }
   public final String getRenameCommandLabel()
   {
      return "Rename";
   }
   public final String getDeleteLabel()
   {
      return "Delete";
   }
   public final String getReturnToPlayerLabel()
   {
      return "Return to Player";
   }
   public final String getRenamePlaylistPrompt()
   {
      return "Enter a new name for this Playlist:";
   }
   public final String getCreatePlaylistCommandLabel()
   {
      return "Create Playlist";
   }
   public final String getCreatePlaylistTitle()
   {
      return "Create Playlist";
   }
   public final String getDeletePlaylistLabel()
   {
      return "Delete Playlist";
   }
   public final String getCreatePlaylistMenuLabel()
   {
      return "Create Playlist...";
   }
   public final String getNewPlaylistPrompt()
   {
      return "Name your new Playlist:";
   }
   public final String getPlaylistUpdatedTitle()
   {
      return "Playlist Updated";
   }
   public final String getSongAddedMessage(String playlist)
   {
      return "This song has been added to " + playlist;
   }
   public final String getSongsAddedMessage(String playlist)
   {
      return "These songs have been added to " + playlist;
   }
   public final String getBuyOrLoadMusicMessage()
   {
      return "You can buy music from the " + Skin.appName() + ", or you can load music from your PC.";
   }
   public final String getAddMusicHelpMessage()
   {
      // Built from getMyMusicLabel and getAddToPlaylistLabel, with quotes around the second label.
      return "To add music, go to " + getMyMusicLabel() + ", highlight each song that you would like to add, and select " + "\"" + getAddToPlaylistLabel() + "\"" + ".";
   }
   public final String getAllSongsByLabel(int count)
   {
      // A count of 3 gives "All songs (3) by".
      return "All songs (" + count + ") by";
   }
   public final String getAllSongsOfLabel(int count)
   {
      return "All songs (" + count + ") of";
   }
   public final String getMoveSongLabel()
   {
      return "Move Song";
   }
   public final String getRemoveLabel()
   {
      return "Remove";
   }
   public final String getMissingNameTitle()
   {
      return "Missing Name";
   }
   public final String getMissingNameMessage()
   {
      return "Please give your playlist a name.";
   }
   public final String getInvalidNameTitle()
   {
      return "Invalid Name";
   }
   public final String getInvalidNameMessage()
   {
      return "Invalid characters have been removed from your playlist name.";
   }
   public final String getDuplicateNameTitle()
   {
      return "Duplicate Name";
   }
   public final String getDuplicateNameMessage()
   {
      return "Another playlist already has that name.";
   }
   public final String getDeletePlaylistConfirm(String playlist)
   {
      // "Road" gives "Are you sure you want to delete your playlist, Road?"
      return "Are you sure you want to delete your playlist, " + playlist + "?";
   }
   public final String getCannotDeleteWhilePlayingMessage()
   {
      return "You are unable to delete songs while playing";
   }
   public final String getDeleteArtistConfirm(String artist)
   {
      return "Are you sure you want to delete all songs by " + artist + " from your phone?";
   }
   public final String getDeleteGenreConfirm(String genre)
   {
      return "Are you sure you want to delete all songs of genre " + genre + " from your phone?";
   }
   public final String getDeleteAlbumConfirm(String album)
   {
      return "Are you sure you want to delete all songs from album " + album + " from your phone?";
   }
   public final String getSongsRemainMessage()
   {
      // Wraps the My Music label in markers: "The songs will still be in \BAll My Music\b."
      return "The songs will still be in " + "\\B" + getMyMusicLabel() + "\\b" + ".";
   }
   public final String getConfirmDeleteSongLabel()
   {
      return "Yes, delete the song";
   }
   public final String getConfirmRemoveFromPlaylistsLabel()
   {
      return "Yes, also remove from playlists";
   }
   public final String getConfirmDeleteSongsLabel()
   {
      return "Yes, delete these songs";
   }
   public final String getDeleteErrorTitle()
   {
      return "Delete Error";
   }
   public final String getDeleteSongTitle()
   {
      return "Delete Song";
   }
   public final String getDeleteArtistTitle()
   {
      return "Delete Songs by Artist";
   }
   public final String getDeleteGenreTitle()
   {
      return "Delete Songs by Genre";
   }
   public final String getDeleteAlbumTitle()
   {
      return "Delete Songs by Album";
   }
   public final String getRebuySongWarning()
   {
      return "\\BWarning\\b: To re-download this song, you may need to buy it again.";
   }
   public final String getRebuySongsWarning()
   {
      return "\\BWarning\\b: To re-download these songs, you may need to buy them again.";
   }
   public final String getNewPlaylistLabel()
   {
      return "New Playlist...";
   }
   public final String getAddSongToPlaylistTitle()
   {
      return "Add Song to Playlist";
   }
   public final String getAddSongsToPlaylistTitle()
   {
      return "Add Songs to Playlist";
   }
   public final String getSelectPlaylistForSongPrompt()
   {
      return "Select the Playlist to add the song to:";
   }
   public final String getSelectPlaylistForSongsPrompt()
   {
      return "Select the Playlist to add the songs to:";
   }
   public final String getSongNotDownloadedTitle()
   {
      return "Song not Downloaded";
   }
   public final String getSongsNotDownloadedTitle()
   {
      return "Songs not Downloaded";
   }
   public final String getMoreInPrefix()
   {
      return "...and more in ";
   }
   public final String getDownloadSongLabel()
   {
      return "Download this song";
   }
   public final String getDownloadAllSongsLabel()
   {
      return "Download all songs";
   }
   public final String getNoPlayableSongsTitle()
   {
      return "No Playable Songs";
   }
   public final String getNoPlayableSongsMessage()
   {
      return "All songs in this playlist are either missing or unplayable.";
   }
   public final String getSynchingMessage(int step, int steps)
   {
      // (2, 4) gives "\BNow Synching...\b\nStep 2 of 4", again with a literal backslash-n.
      return "\\BNow Synching...\\b" + "\\n" + "Step " + step + " of " + steps;
   }
   public final String getNowPlayingTitle()
   {
      return "Now Playing";
   }
   public final String getLastPlayedLabel()
   {
      return "Last Played:";
   }
   public final String getTellAFriendLabel()
   {
      return "Tell a Friend";
   }
   public final String getSendLabel()
   {
      return "Send";
   }
   public final String getSelectLabel()
   {
      return "Select";
   }
   public final String getInvalidPhoneNumberMessage()
   {
      return "Invalid phone number";
   }
   public final String getDeliveryCancelledTitle()
   {
      return "Delivery Cancelled";
   }
   public final String getRecommendationNotSentMessage(String songTitle, String phone)
   {
      // ("t", "p") gives "Your Recommendation t was not sent to p"; the sent message below uses
      // the same shape.
      return "Your Recommendation " + songTitle + " was not sent to " + phone;
   }
   public final String getDeliveryConfirmationTitle()
   {
      return "Delivery Confirmation";
   }
   public final String getRecommendationSentMessage(String songTitle, String phone)
   {
      return "Your Recommendation " + songTitle + " has been sent to " + phone;
   }
   public final String getAddMessageLabel()
   {
      return "Add Message";
   }
   public final String[] getRecommendationMessages()
   {
      // Ten fixed messages; the last entry is "Custom Message".
      return new String[]
      {
         "This song Rocks.",
         "Here's that song you asked me about.",
         "You have to hear this",
         "This song makes me think of you!",
         "I can't stop listening to this song.  Check it out.",
         "I know you are going to like this.",
         "I found a cool new band, check out their single.",
         "Here's the song we heard on the radio",
         "Remember when we used to listen to this song?",
         "Custom Message"
      };
   }
   public final String getEditLabel()
   {
      return "Edit";
   }
   public final String getChangeSkinLabel()
   {
      return "Change Skin";
   }
   public final String getSkinsTitle()
   {
      return "Skins";
   }
   public final String getChooseSkinPrompt()
   {
      return "Please choose one of the following skin colors";
   }
   public final String getGettingPreviewMessage()
   {
      return "Getting Preview...";
   }
   public final String getDownloadingSongMessage()
   {
      return "Downloading Song...";
   }
   public final String getSongInfoTitle()
   {
      return "Song Information";
   }
   public final String getDownloadSongTitle()
   {
      return "Download Song";
   }
   public final String getSongDownloadedTitle()
   {
      return "Song Downloaded";
   }
   public final String getCancelDownloadLabel()
   {
      return "Cancel Download";
   }
   public final String getDownloadCompleteMessage()
   {
      // The whole message sits between the markers, as in the cancelled message below.
      return "\\BDownload Complete\\b";
   }
   public final String getWhatNextPrompt()
   {
      return "What would you like to do next?";
   }
   public final String getPlayThisSongLabel()
   {
      return "Play this Song";
   }
   public final String getLearnPcDownloadsLabel()
   {
      return "Learn about PC downloads";
   }
   public final String getDownloadCancelledMessage()
   {
      return "\\BDownload Cancelled\\b";
   }
   public final String getPurchaseRecordedMessage()
   {
      return "Your purchase has been recorded so you may download this later at your leisure.";
   }
   public final String getDownloadLaterLabel()
   {
      return "Download later";
   }
   public final String getRetryDownloadLabel()
   {
      return "Re-try Download now";
   }
   public final String getHowToDownloadLaterLabel()
   {
      return "Tell me how to download later";
   }
   public final String getLoadingSongMessage()
   {
      return "Loading Song...";
   }
   public final String getPauseLabel()
   {
      return "Pause";
   }
   public final String getResumeLabel()
   {
      return "Resume";
   }
   public final String getShuffleOffLabel()
   {
      // Each toggle has two labels, one per state: shuffle and repeat here, and the transmitter
      // below.
      return "Turn off Shuffle";
   }
   public final String getShuffleOnLabel()
   {
      return "Shuffle Order";
   }
   public final String getRepeatOffLabel()
   {
      return "Turn off Repeat";
   }
   public final String getRepeatOnLabel()
   {
      return "Repeat Song";
   }
   public final String getTransmitterOnLabel()
   {
      return "Music Transmitter On";
   }
   public final String getTransmitterOffLabel()
   {
      return "Music Transmitter Off";
   }
   public final String getBluetoothWarning()
   {
      return "Bluetooth audio may not work for this file type";
   }
   public final String getPauseButtonLabel()
   {
      // The button labels start with the \* marker, unlike the plain getPauseLabel text.
      return "\\*Pause";
   }
   public final String getPreviewButtonLabel()
   {
      return "\\*Preview";
   }
   public final String getBuySongButtonLabel()
   {
      return "\\*Buy Song";
   }
   public final String getPlayButtonLabel()
   {
      // Adds a second phrase between \F and \f after the button text.
      return "\\*Play\\FThis song is already on your phone\\f";
   }
   public final String getDownloadButtonLabel()
   {
      return "\\*Download\\FYou have purchased, but not downloaded, this song.\\f";
   }

}
