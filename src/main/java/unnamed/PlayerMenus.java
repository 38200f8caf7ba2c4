/*
 * Turns arrays of Song objects into the lists and screens the player shows. Grouping works in two
 * passes: a getDistinct method collects one label per artist, genre or album, unique ignoring case
 * and sorted alphabetically, with blank values folded into the skin's unknown label. The matching
 * indicesBy method then maps a chosen label back to positions in the same Song array. Other
 * helpers read saved settings, collect song paths starting at a rotating offset, add now-playing
 * menu rows and build tab-separated page templates whose text comes from the shared skin. Null
 * array entries are skipped throughout.
 */
package unnamed;

import com.jalretia.mobile.Skin;
import com.jalretia.mobile.SubMIDletGroove;
import com.jalretia.mobile.util.GUtil;
import com.jalretia.mobile.util.GVector;
import com.jalretia.mobile.util.Variable;

import java.io.IOException;

/**
 * Static helpers that build song lists, menu items and page templates
 * for the player screens.
 */
public final class PlayerMenus {
    /**
     * Looks up each file name in the song cache under the given artist and falls back to a new
     * Song built from the file name, so the result keeps the length and order of
     * trackFileNameArray.
     */
    public static Song[] resolveTracks(String artistName, String[] trackFileNameArray)
        throws Exception {
        Song[] songResult = new Song[trackFileNameArray.length];

        for (int i = 0; i < songResult.length; i++) {
            Song cs = SongCache.getInstance().findSongByName(trackFileNameArray[i],
                    artistName);

            if (cs != null) {
                songResult[i] = cs;
            } else {
                songResult[i] = new Song(trackFileNameArray[i]);
            }
        }

        return songResult;
    }

    /**
     * Compares ignoring case and keeps the first spelling seen, so artists "Foo" then "FOO" give
     * the single entry "Foo". All blank artists together add one unknown label. The linear search
     * makes this quadratic in the number of distinct artists.
     */
    public static String[] getDistinctArtists(Song[] songResult) {
        GVector stringVector = new GVector();
        boolean foundBlankArtist = false;

        for (int i = 0; i < songResult.length; i++) {
            if (songResult[i] == null) {
                continue;
            }

            if (!songResult[i].artist.equalsIgnoreCase("")) {
                boolean foundArtist = false;

                for (int j = 0; j < stringVector.size(); j++) {
                    if (songResult[i].artist.equalsIgnoreCase((String) stringVector.elementAt(
                                    j))) {
                        foundArtist = true;

                        break;
                    }
                }

                if (!foundArtist) {
                    stringVector.addElement(songResult[i].artist);
                }
            } else if (!foundBlankArtist) {
                foundBlankArtist = true;
                stringVector.addElement(Skin.m_skin.getUnknownLabel());
            }
        }

        return sortAlphabetical(stringVector.toStringArray());
    }

    /**
     * Counts matches first so both arrays can be allocated exactly, then fills them in a second
     * pass that must apply the same tests. Choosing the unknown label matches blank artists and
     * also any artist literally equal to that label. Titles are the sort keys, falling back to the
     * file name when a title is empty.
     */
    public static int[] indicesByArtist(String artist, Song[] songResult) {
        boolean isUnknownArtist = artist.equalsIgnoreCase(Skin.m_skin.getUnknownLabel());
        int count = 0;

        for (int i = 0; i < songResult.length; i++) {
            if (songResult[i] == null) {
                continue;
            }

            if ((songResult[i].artist.length() == 0) && isUnknownArtist) {
                count++;
            } else if (songResult[i].artist.equalsIgnoreCase(artist)) {
                count++;
            }
        }

        int[] indices = new int[count];
        String[] displayNames = new String[count];

        for (int i = 0, n = 0; i < songResult.length; i++) {
            if (songResult[i] == null) {
                continue;
            }

            if ((songResult[i].artist.length() == 0) && isUnknownArtist) {
                indices[n] = i;
                displayNames[n++] = (songResult[i].title.length() > 0)
                    ? songResult[i].title : songResult[i].fileName;
            } else if (songResult[i].artist.equalsIgnoreCase(artist)) {
                indices[n] = i;
                displayNames[n++] = (songResult[i].title.length() > 0)
                    ? songResult[i].title : songResult[i].fileName;
            }
        }

        return orderCachedFirst(indices, displayNames, songResult);
    }

    /**
     * A song with several genres adds each of them; only songs with no genres at all contribute
     * the unknown label, and it is added once for the whole array.
     */
    public static String[] getDistinctGenres(Song[] songResult) {
        GVector stringVector = new GVector();
        boolean foundUnknownGenre = false;

        for (int i = 0; i < songResult.length; i++) {
            if (songResult[i] == null) {
                continue;
            }

            if (songResult[i].genres.length == 0) {
                if (!foundUnknownGenre) {
                    foundUnknownGenre = true;
                    stringVector.addElement(Skin.m_skin.getUnknownLabel());
                }
            } else {
                for (int j = 0; j < songResult[i].genres.length; j++) {
                    boolean foundGenre = false;

                    for (int l = 0; l < stringVector.size(); l++) {
                        if (songResult[i].genres[j].equalsIgnoreCase(
                                    (String) stringVector.elementAt(l))) {
                            foundGenre = true;

                            break;
                        }
                    }

                    if (!foundGenre) {
                        stringVector.addElement(songResult[i].genres[j]);
                    }
                }
            }
        }

        return sortAlphabetical(stringVector.toStringArray());
    }

    /**
     * A song is counted once per matching genre entry, so a song listing the same genre twice in
     * any case appears twice in the result. Both passes must agree, or n would overrun or
     * underfill the arrays.
     */
    public static int[] indicesByGenre(String genre, Song[] songResult) {
        boolean isUnknownGenre = genre.equalsIgnoreCase(Skin.m_skin.getUnknownLabel());
        int count = 0;

        for (int i = 0; i < songResult.length; i++) {
            if (songResult[i] == null) {
                continue;
            }

            int l;

            if ((l = songResult[i].genres.length) == 0) {
                if (isUnknownGenre) {
                    count++;
                }

                continue;
            }

            for (int k = 0; k < l; k++) {
                if (songResult[i].genres[k].equalsIgnoreCase(genre)) {
                    count++;
                }
            }
        }

        int[] indices = new int[count];
        String[] displayNames = new String[count];

        for (int i = 0, n = 0; i < songResult.length; i++) {
            if (songResult[i] == null) {
                continue;
            }

            int l;

            if ((l = songResult[i].genres.length) == 0) {
                if (isUnknownGenre) {
                    indices[n] = i;
                    displayNames[n++] = songResult[i].displayName;
                }

                continue;
            }

            for (int k = 0; k < l; k++) {
                if (songResult[i].genres[k].equalsIgnoreCase(genre)) {
                    indices[n] = i;
                    displayNames[n++] = songResult[i].displayName;
                }
            }
        }

        return orderCachedFirst(indices, displayNames, songResult);
    }

    /**
     * Same scheme as the artist list: blank albums fold into one unknown label, and the others are
     * deduplicated ignoring case and sorted.
     */
    public static String[] getDistinctAlbums(Song[] songResult) {
        GVector stringVector = new GVector();
        boolean foundUnknownAlbum = false;

        for (int i = 0; i < songResult.length; i++) {
            if (songResult[i] == null) {
                continue;
            }

            if (!songResult[i].album.equalsIgnoreCase("")) {
                boolean foundAlbum = false;

                for (int j = 0; j < stringVector.size(); j++) {
                    if (songResult[i].album.equalsIgnoreCase((String) stringVector.elementAt(
                                    j))) {
                        foundAlbum = true;

                        break;
                    }
                }

                if (!foundAlbum) {
                    stringVector.addElement(songResult[i].album);
                }
            } else if (!foundUnknownAlbum) {
                foundUnknownAlbum = true;
                stringVector.addElement(Skin.m_skin.getUnknownLabel());
            }
        }

        return sortAlphabetical(stringVector.toStringArray());
    }

    /**
     * Matches like indicesByArtist but sorts by displayName; with the unknown label chosen, songs
     * with an empty album are included.
     */
    public static int[] indicesByAlbum(String album, Song[] songResult) {
        boolean isUnknownAlbum = album.equalsIgnoreCase(Skin.m_skin.getUnknownLabel());
        int count = 0;

        for (int i = 0; i < songResult.length; i++) {
            if (songResult[i] == null) {
                continue;
            }

            if ((songResult[i].album.length() == 0) && isUnknownAlbum) {
                count++;
            } else if (songResult[i].album.equalsIgnoreCase(album)) {
                count++;
            }
        }

        int[] indices = new int[count];
        String[] displayNames = new String[count];

        for (int i = 0, n = 0; i < songResult.length; i++) {
            if (songResult[i] == null) {
                continue;
            }

            if ((songResult[i].album.length() == 0) && isUnknownAlbum) {
                indices[n] = i;
                displayNames[n++] = songResult[i].displayName;
            } else if (songResult[i].album.equalsIgnoreCase(album)) {
                indices[n] = i;
                displayNames[n++] = songResult[i].displayName;
            }
        }

        return orderCachedFirst(indices, displayNames, songResult);
    }

    /**
     * Returns true at the first non-null song with either flag set; an empty or all-null array
     * gives false.
     */
    public static boolean anyAvailable(Song[] s) {
        for (int i = 0; i < s.length; i++) {
            if ((s[i] != null) && (s[i].isKoz || s[i].isKzi)) {
                return true;
            }
        }

        return false;
    }

    /**
     * True when no non-null song has a url; an empty or all-null array also gives true.
     */
    public static boolean allUnlinked(Song[] s) {
        for (int i = 0; i < s.length; i++) {
            if ((s[i] != null) && (s[i].url != null)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Each value in indices must be a valid position in s; null songs are dropped, so the result
     * can be shorter than indices.
     */
    public static String[] getNamesAt(int[] indices, Song[] s) {
        GVector stringVector = new GVector();

        for (int i = 0; i < indices.length; i++) {
            int j = indices[i];

            if (s[j] != null) {
                stringVector.addElement(s[j].path);
            }
        }

        return stringVector.toStringArray();
    }

    /**
     * Walks indices as a ring starting at base modulo its length, e.g. base 5 with three indices
     * visits indices[2], indices[0], indices[1]. Only songs with isKzi set are kept, and a path
     * already collected (ignoring case) is skipped. base must not be negative, since a negative
     * remainder would index out of range; an empty indices array returns empty without dividing.
     */
    public static String[] getCachedNamesRotated(int base, int[] indices, Song[] s) {
        GVector stringVector = new GVector();

        for (int i = 0; i < indices.length; i++) {
            int j = indices[(base + i) % indices.length];

            if ((s[j] != null) && s[j].isKzi) {
                boolean foundPath = true;

                for (int k = 0; k < stringVector.size(); k++) {
                    if (s[j].path.equalsIgnoreCase((String) stringVector.elementAt(k))) {
                        foundPath = false;

                        break;
                    }
                }

                if (foundPath) {
                    stringVector.addElement(s[j].path);
                }
            }
        }

        return stringVector.toStringArray();
    }

    /**
     * Same rotation and path dedup as getCachedNamesRotated, but over every position of s instead
     * of a list of indices.
     */
    public static String[] getCachedNamesRotatedAll(int base, Song[] s) {
        GVector stringVector = new GVector();

        for (int i = 0; i < s.length; i++) {
            int j = (base + i) % s.length;

            if ((s[j] != null) && s[j].isKzi) {
                boolean foundPath = true;

                for (int k = 0; k < stringVector.size(); k++) {
                    if (s[j].path.equalsIgnoreCase((String) stringVector.elementAt(k))) {
                        foundPath = false;

                        break;
                    }
                }

                if (foundPath) {
                    stringVector.addElement(s[j].path);
                }
            }
        }

        return stringVector.toStringArray();
    }

    /**
     * Rotates like getCachedNamesRotated but keeps songs with isKoz set and does not remove
     * repeated paths.
     */
    public static String[] getRotatedNames(int base, int[] indices, Song[] s) {
        GVector stringVector = new GVector();

        for (int i = 0; i < indices.length; i++) {
            int j = indices[(base + i) % indices.length];

            if ((s[j] != null) && s[j].isKoz) {
                stringVector.addElement(s[j].path);
            }
        }

        return stringVector.toStringArray();
    }

    /**
     * Whole-array form of getRotatedNames, starting at base modulo s.length.
     */
    public static String[] getRotatedNamesAll(int base, Song[] s) {
        GVector stringVector = new GVector();

        for (int i = 0; i < s.length; i++) {
            int j = (base + i) % s.length;

            if ((s[j] != null) && s[j].isKoz) {
                stringVector.addElement(s[j].path);
            }
        }

        return stringVector.toStringArray();
    }

    /**
     * Splits the saved value on tabs. A trailing tab adds no empty entry because the loop ends
     * once i reaches the length, but adjacent tabs give an empty string; e.g. "a\t\tb\t" yields
     * "a", "", "b". A missing or empty setting gives an empty array.
     */
    public static String[] readPlaylistIds() {
        String xIdStr = Settings.getValue("PLAYLISTXIDSOFTKEY");
        GVector relations = new GVector();

        if (xIdStr != null) {
            int i = 0;

            // Parse on TAB character
            while (i < xIdStr.length()) {
                int index = xIdStr.indexOf('\t', i);
                String aRelation = null;

                if (index == -1) {
                    aRelation = xIdStr.substring(i);
                    relations.addElement(aRelation);

                    break;
                }

                aRelation = xIdStr.substring(i, index);
                relations.addElement(aRelation);
                i = index + 1;
            }
        }

        return relations.toStringArray();
    }

    /**
     * A missing setting yields an empty array rather than null, so callers can loop over the
     * result directly.
     */
    public static Variable[] readPlayerVariables() throws Exception {
        String encodedVariables;
        Variable[] variables;

        if ((encodedVariables = Settings.getValue("PLAYERVARIABLES")) != null) {
            variables = Variable.readVariableList(encodedVariables + '\n');
        } else {
            variables = new Variable[0];
        }

        return variables;
    }

    /**
     * Returns a position in v that depends on which rows were added. With v holding 3 items: while
     * playing, one row is added and 3, its index, is returned; with a last-played row, two rows
     * are added and 3, the last-played row's index, is returned; otherwise two filler rows are
     * added and 5, the new size, is returned.
     */
    public static int addNowPlayingItems(GVector v, boolean addLastPlayed)
        throws Exception {
        int mainStringsLen = 0;

        if (SubMIDletGroove.nowPlaying()) {
            String s = Skin.m_skin.getNowPlayingTitle();
            v.addElement(new String[] { "NowPlaying", "\\*" + s, "" });
            mainStringsLen = v.size() - 1;
        } else {
            String[] lastPlayedMenuItem;

            if (addLastPlayed &&
                    ((lastPlayedMenuItem = buildLastPlayedItem()) != null)) {
                v.addElement(lastPlayedMenuItem);
                v.addElement(new String[] { "10", "0 2 0" });
                mainStringsLen = v.size() - 2;
            } else {
                v.addElement(new String[] { "10", "0" });
                v.addElement(new String[] { "10", "0" });
                mainStringsLen = v.size();
            }
        }

        return mainStringsLen;
    }

    /**
     * Prefixes the saved value with "Playback:" and trims it at the next key before parsing, but
     * the returned row carries the untrimmed saved value. Returns null when the setting is missing
     * or no songs can be parsed, and the label uses only the first parsed song.
     */
    private static String[] buildLastPlayedItem() throws Exception {
        String lastPlayedVal = Settings.getValue("LASTPLAYED");

        if (lastPlayedVal != null) {
            String lastPlayedMenu = "Playback:" + lastPlayedVal;
            lastPlayedMenu = UriUtils.trimAtNextKey(lastPlayedMenu);

            Song[] ss;

            if ((ss = Song.fromPlaybackUrl(lastPlayedMenu)) != null) {
                return new String[] {
                    "Playback",
                    ("\\*\\Q" + Skin.m_skin.getLastPlayedLabel() + "  " +
                    ss[0].displayName),
                    (lastPlayedVal)
                };
            }
        }

        return null;
    }

    /**
     * Does nothing for a null requester or when the recently played path is not a system playlist.
     * Otherwise system playlists are deleted before the playlist object is created and the
     * requester is added to its front.
     */
    public static void saveRecentlyPlayed(String currentRequester)
        throws Exception {
        if (currentRequester == null) {
            return;
        }

        String recentlyPlayedPlaylist = SubMIDletGroove.MY_MUSIC +
            "RecentlyPlayed.m3u";

        if (Playlist.isSystemPlaylist(recentlyPlayedPlaylist)) {
            Playlist.deleteSystemPlaylists();

            Playlist aPlaylist = new Playlist(recentlyPlayedPlaylist);
            aPlaylist.addToFront(currentRequester);
        }
    }

    /**
     * Each template is a section opened and closed by the same bracketed tag, with one line per
     * entry and tab-separated fields; all visible text comes from the skin.
     */
    public static String buildUnableToDeleteScreen() {
        String s = "[UNABLETODELETESONGSWHILEPLAYING]" + '\n' +
            "PAGETITLE=\t" + Skin.m_skin.getDeleteErrorTitle() + '\n' + "SOFTKEY0=\t" +
            Skin.m_skin.getBackLabel() + '\t' + "0:back" + '\n' + "5" +
            '\t' + Skin.m_skin.getCannotDeleteWhilePlayingMessage() + '\n' +
            "[/UNABLETODELETESONGSWHILEPLAYING]" + '\n';

        return s;
    }

    /**
     * The exit softkey line is added only on PPC devices. playlistName goes into the title line as
     * is, so a tab or newline in it would split that line.
     */
    public static String buildNoMusicFoundScreen(String playlistName) {
        String softkey0Add1 = "";

        if (DeviceProfile.isPpcDevice()) {
            softkey0Add1 = "SOFTKEY7=\t" + Skin.m_skin.getExitLabel() + '\t' +
                "0:exit" + '\n';
        }

        String s = "[NOMUSICFOUND]" + '\n' + "PAGETITLE=\t" + playlistName +
            '\n' + "SOFTKEY5=\t" + Skin.m_skin.getGoToStoreLabel() + '\t' + "0:HOME" +
            '\n' + "SOFTKEY6=\t" + Skin.m_skin.getGoToPlayerLabel() + '\t' + "0:MM" +
            '\n' + softkey0Add1 + "5" + '\t' + "\\B" +
            Skin.m_skin.getNoMusicMessage() + "\\b" + '\n' + "5" + '\t' +
            Skin.m_skin.getBuyOrLoadMusicMessage() + '\n' + "10" + '\n' + "0\t" + "\\*" +
            Skin.m_skin.getGoToStoreLabel() + '\t' + "HOME" + '\n' + "0\t" + "\\*" +
            Skin.m_skin.getBackLabel() + '\t' + "back" + '\n' +
            "[/NOMUSICFOUND]" + '\n';

        return s;
    }

    /**
     * Differs from buildNoMusicFoundScreen in its tag, a single empty-playlist message and a row
     * leading to AllMyMusic in place of the store row.
     */
    public static String buildNoMusicInPlaylistScreen(String playlistName)
        throws IOException {
        String softkey0Add1 = "";

        if (DeviceProfile.isPpcDevice()) {
            softkey0Add1 = "SOFTKEY7=\t" + Skin.m_skin.getExitLabel() + '\t' +
                "0:exit" + '\n';
        }

        String s = "[NOMUSICINPLAYLIST]" + '\n' + "PAGETITLE=\t" + playlistName +
            '\n' + "SOFTKEY5=\t" + Skin.m_skin.getGoToStoreLabel() + '\t' + "0:HOME" +
            '\n' + "SOFTKEY6=\t" + Skin.m_skin.getGoToPlayerLabel() + '\t' + "0:MM" +
            '\n' + softkey0Add1 + "5" + '\t' + "\\B" +
            Skin.m_skin.getEmptyPlaylistMessage() + "\\b" + '\n' + "10" + '\n' +
            "nopush:" + "AllMyMusic" + '\t' + "\\*" +
            Skin.m_skin.getGoToMyMusicLabel() + '\t' + "" + '\n' + "0\t" + "\\*" +
            Skin.m_skin.getBackLabel() + '\t' + "back" + '\n' +
            "[/NOMUSICINPLAYLIST]" + '\n';

        return s;
    }

    /**
     * Like buildNoMusicInPlaylistScreen, with its own tag and an extra help line after the
     * empty-playlist message.
     */
    public static String buildNoMusicInUserPlaylistScreen(String playlistName)
        throws IOException {
        String softkey0Add1 = "";

        if (DeviceProfile.isPpcDevice()) {
            softkey0Add1 = "SOFTKEY7=\t" + Skin.m_skin.getExitLabel() + '\t' +
                "0:exit" + '\n';
        }

        String s = "[NOMUSICINUSERPLAYLIST]" + '\n' + "PAGETITLE=\t" +
            playlistName + '\n' + "SOFTKEY5=\t" + Skin.m_skin.getGoToStoreLabel() +
            '\t' + "0:HOME" + '\n' + "SOFTKEY6=\t" + Skin.m_skin.getGoToPlayerLabel() +
            '\t' + "0:MM" + '\n' + softkey0Add1 + "5" + '\t' + "\\B" +
            Skin.m_skin.getEmptyPlaylistMessage() + "\\b" + '\n' + "5" + '\t' +
            Skin.m_skin.getAddMusicHelpMessage() + '\n' + "10" + '\n' + "nopush:" +
            "AllMyMusic" + '\t' + "\\*" + Skin.m_skin.getGoToMyMusicLabel() +
            '\t' + "" + '\n' + "0\t" + "\\*" + Skin.m_skin.getBackLabel() +
            '\t' + "back" + '\n' + "[/NOMUSICINUSERPLAYLIST]" + '\n';

        return s;
    }

    /**
     * The first path is URI-encoded on its own for the single-download row, while the download-all
     * row joins all paths with UriUtils.joinParams.
     */
    public static String buildSongCompleteDownloadScreen(String artist,
        String title, String[] songPaths, String playlistName)
        throws IOException {
        // songPaths must have at least one element, because index 0 is read
        // unconditionally. With more than one element, the title changes and an extra text row and
        // an extra resume row listing every playlist are added.
        String s = "[SONGCOMPLETEDOWNLOAD]" + '\n' + "PAGETITLE=\t" +
            ((songPaths.length > 1)
            ? Skin.m_skin.getSongsNotDownloadedTitle() : Skin.m_skin.getSongNotDownloadedTitle()) +
            '\n' + "5" + '\t' + "\\B" + title + "\\b" + '\n' + "5" +
            '\t' + artist + '\n' +
            ((songPaths.length > 1)
            ? ("5\t" + Skin.m_skin.getMoreInPrefix() + "\\B" + playlistName +
            "\\b" + '\n') : "") + "10" + '\n' + "nopush:" + "ResumeDownload" +
            '\t' + "\\*" + Skin.m_skin.getDownloadSongLabel() + '\t' +
            UriUtils.encodeUri(songPaths[0]) + '\n' +
            ((songPaths.length > 1)
            ? ("nopush:" + "ResumeDownload" + '\t' + "\\*" +
            Skin.m_skin.getDownloadAllSongsLabel() + '\t' +
            (UriUtils.joinParams(songPaths)) + '\n') : "") + "0\t" +
            "\\*" + Skin.m_skin.cancelLabel() + '\t' + "back" + '\n' +
            "[/SONGCOMPLETEDOWNLOAD]" + '\n';

        return s;
    }

    /**
     * GUtil.orderAlphabetical returns positions into values in sorted order, which are then copied
     * across; e.g. values {"b", "a"} give order {1, 0} and the result {"a", "b"}.
     */
    private static String[] sortAlphabetical(String[] values) {
        int[] order = GUtil.orderAlphabetical(values);
        String[] ordered = new String[order.length];

        for (int i = 0; i < ordered.length; i++) {
            ordered[i] = values[order[i]];
        }

        return ordered;
    }

    // Sorts by name, putting cached songs ahead of the others.
    private static int[] orderCachedFirst(int[] list, String[] names, Song[] s) {
        // The first pass counts songs with isKzi set; that count, held in uncached, becomes the
        // slot where the remaining songs start. The second pass walks the names in alphabetical
        // order, filling isKzi songs from slot 0 and the rest from that count, so each group stays
        // sorted. E.g. list {4, 7, 9} with only 7 flagged: 7 goes to slot 0, and 4 and 9 follow in
        // name order.
        int cached = 0;
        int uncached = 0;

        for (int i = 0; i < list.length; i++) {
            int j = list[i];

            if ((s[j] != null) && s[j].isKzi) {
                uncached++;
            }
        }

        // names must be parallel to list, since the same order value indexes both.
        int[] order = GUtil.orderAlphabetical(names);
        int[] ordered = new int[order.length];

        for (int i = 0; i < ordered.length; i++) {
            int j = list[order[i]];

            if ((s[j] != null) && s[j].isKzi) {
                ordered[cached++] = j;
            } else {
                ordered[uncached++] = j;
            }
        }

        return ordered;
    }
}
