/*
 * Builds the playlist screens of a music player as catalogs: confirmation pages for deleting a
 * playlist, a song, or all songs of an artist, genre or album; destination pickers for adding
 * those songs to another playlist; a reorder page; the playlist browser; and four tabbed views of
 * one playlist (songs, artists, genres, albums). Each entry point reads its arguments from a
 * command string with UriUtils.getParams and loads the playlist and the shared SongCache. It then
 * fills one GVector of Variables (title, soft keys, tabs) and one GVector of string rows, and
 * passes both as a named Catalog to a new screen object. A row is a string array of action, label
 * and argument, optionally followed by more triples such as "SOFTKEY2=", label, command. Many of
 * those commands use the same keys these methods read, such as PlaylistEditor, PlaylistModify,
 * PlaylistAddSong or SongDelete. The tabbed views and the reorder page set the shared ScrollState
 * key to the playlist before asking it for the screen URL.
 */
package unnamed;

import com.jalretia.mobile.Skin;
import com.jalretia.mobile.SubMIDletGroove;
import com.jalretia.mobile.util.GVector;
import com.jalretia.mobile.util.Variable;

/**
 * Handles rendering for playlist management UI pages: create, rename,
 * delete, add items, and the tabbed playlist editor/browser views.
 */
public final class PlaylistPages {

    /**
     * Shows the yes/no page for deleting one playlist file, the only part read from params. Unlike
     * the song, artist, genre and album deletes, it does not check whether something is playing.
     */
    public static void showDeletePlaylist(String params) throws Exception {
        // The playlist file is the first and only part after the PlaylistDelete key; it is passed
        // through encodeUri again when it goes back into the Yes command.
        String playlistFile = UriUtils.getParams("PlaylistDelete", params, 1)[0];
        GVector vars = new GVector();
        vars.addElement(new Variable("PAGETITLE", Skin.m_skin.getDeletePlaylistLabel()));

        GVector items = new GVector();
        // The playlist's display name is wrapped in the same \B ... \b markers that these pages
        // put around names, then spliced into the skin's confirmation sentence.
        items.addElement(new String[]{"5", Skin.m_skin.getDeletePlaylistConfirm(
                "\\B" + Playlist.toDisplayName(playlistFile) + "\\b")});
        items.addElement(new String[]{"5", ""});
        items.addElement(new String[]{"5", Skin.m_skin.getSongsRemainMessage()});
        items.addElement(new String[]{"10"});
        // The No row comes before the Yes row; No carries the plain "back" argument, while Yes
        // fires DeleteSongs' sibling DeletePlaylist with the encoded playlist file.
        items.addElement(new String[]{"0", "\\*" + Skin.m_skin.getNoLabel(), "back"});
        items.addElement(new String[]{"nopush:DeletePlaylist",
                "\\*" + Skin.m_skin.getYesLabel(),
                UriUtils.encodeUri(playlistFile)});

        // This page passes params as the screen's first argument, where the song delete pages
        // below pass null.
        new BaseScreen(params, new Catalog("PLAYLISTDELETE",
                vars.toVariableArray(), items.toStringArrayArray()));
    }

    /**
     * Shows the confirmation page for deleting one song file. While something is playing it shows
     * the unable-to-delete page instead and returns before reading any argument.
     */
    public static void showDeleteSong(String params) throws Exception {
        if (SubMIDletGroove.nowPlaying()) {
            new BaseScreen(null, Catalog.parse(PlayerMenus.buildUnableToDeleteScreen()));
            return;
        }
        String songFile = UriUtils.getParams("SongDelete", params, 1)[0];
        GVector vars = new GVector();
        vars.addElement(new Variable("PAGETITLE", Skin.m_skin.getDeleteSongTitle()));

        // The display name comes straight from the cached Song found for the file.
        Song song = SongCache.getInstance().findSong(songFile);
        String displayName = "\\B" + song.displayName + "\\b";
        // Both flags only choose which rows appear: hasPlaylists adds the second action row, and
        // isAudioTrack decides the warning row.
        boolean hasPlaylists = Playlist.listUserPlaylists().length > 0;
        boolean isAudioTrack = Song.isAudioFile(songFile);

        GVector items = new GVector();
        items.addElement(new String[]{"5", Skin.m_skin.getDeleteSongConfirm(displayName)});
        // The warning row is added only when Song.isAudioFile is false for this file.
        if (!isAudioTrack)
            items.addElement(new String[]{"5", Skin.m_skin.getRebuySongWarning()});
        items.addElement(new String[]{"10"});
        items.addElement(new String[]{"0", "\\*" + Skin.m_skin.getNoLabel(), "back"});
        // Both action rows call DeleteSongs on the same encoded file and differ only in the
        // scrubbed flag. For a file F the arguments are F;scrubbed=0 here and F;scrubbed=1 in the
        // optional row below.
        items.addElement(new String[]{"nopush:DeleteSongs",
                "\\*" + Skin.m_skin.getConfirmDeleteSongLabel(),
                UriUtils.encodeUri(songFile) + ";scrubbed=" + 0});
        // With no user playlists the page keeps a single confirm action.
        if (hasPlaylists) {
            items.addElement(new String[]{"nopush:DeleteSongs",
                    "\\*" + Skin.m_skin.getConfirmRemoveFromPlaylistsLabel(),
                    UriUtils.encodeUri(songFile) + ";scrubbed=" + 1});
        }

        // The song page hands null as the screen's first argument instead of params.
        new BaseScreen(null, new Catalog("SONGDELETE",
                vars.toVariableArray(), items.toStringArrayArray()));
    }

    /**
     * Confirms deletion of every song by one artist within a playlist. params carry two parts, the
     * playlist file first and the artist name second, and the page is replaced by the
     * unable-to-delete page while something is playing.
     */
    public static void showDeleteArtist(String params) throws Exception {
        if (SubMIDletGroove.nowPlaying()) {
            new BaseScreen(null, Catalog.parse(PlayerMenus.buildUnableToDeleteScreen()));
            return;
        }
        String[] parts = UriUtils.getParams("ArtistDelete", params, 2);
        String playlistFile = parts[0];
        String artistName = parts[1];

        Playlist playlist = new Playlist(playlistFile);
        // Entries are resolved against the playlist's own folder, and the positions found below
        // index into this songs array.
        Song[] songs = PlayerMenus.resolveTracks(
                FileUtil.getParentPath(playlistFile), playlist.entries);
        // indicesByArtist picks positions in songs, and getNamesAt maps them to the names joined
        // into the DeleteSongs argument. Example: matches at positions 1 and 4 give two names
        // joined by UriUtils.joinParams, followed by ;scrubbed=0 or ;scrubbed=1.
        int[] indices = PlayerMenus.indicesByArtist(artistName, songs);

        GVector vars = new GVector();
        vars.addElement(new Variable("PAGETITLE", Skin.m_skin.getDeleteArtistTitle()));

        String displayArtist = "\\B" + artistName + "\\b";
        boolean hasPlaylists = Playlist.listUserPlaylists().length > 0;
        // allUnlinked is computed over every resolved song of the playlist, not only this artist's
        // songs, and the plural warning row is added when it is false.
        boolean allLocal = PlayerMenus.allUnlinked(songs);
        String[] names = PlayerMenus.getNamesAt(indices, songs);

        GVector items = new GVector();
        items.addElement(new String[]{"5", Skin.m_skin.getDeleteArtistConfirm(displayArtist)});
        if (!allLocal)
            items.addElement(new String[]{"5", Skin.m_skin.getRebuySongsWarning()});
        items.addElement(new String[]{"10"});
        items.addElement(new String[]{"0", "\\*" + Skin.m_skin.getNoLabel(), "back"});
        // As on the song page, the two DeleteSongs rows share one joined name list and differ only
        // in scrubbed=0 versus scrubbed=1, the second appearing only when user playlists exist.
        items.addElement(new String[]{"nopush:DeleteSongs",
                "\\*" + Skin.m_skin.getConfirmDeleteSongsLabel(),
                UriUtils.joinParams(names) + ";scrubbed=" + 0});
        if (hasPlaylists) {
            items.addElement(new String[]{"nopush:DeleteSongs",
                    "\\*" + Skin.m_skin.getConfirmRemoveFromPlaylistsLabel(),
                    UriUtils.joinParams(names) + ";scrubbed=" + 1});
        }

        new BaseScreen(null, new Catalog("ARTISTDELETE",
                vars.toVariableArray(), items.toStringArrayArray()));
    }

    /**
     * Same page as showDeleteArtist, filtered by genre name with indicesByGenre and titled with
     * the genre labels; the same now-playing guard, warning rule and two DeleteSongs variants
     * apply.
     */
    public static void showDeleteGenre(String params) throws Exception {
        if (SubMIDletGroove.nowPlaying()) {
            new BaseScreen(null, Catalog.parse(PlayerMenus.buildUnableToDeleteScreen()));
            return;
        }
        String[] parts = UriUtils.getParams("GenreDelete", params, 2);
        String playlistFile = parts[0];
        String genreName = parts[1];

        Playlist playlist = new Playlist(playlistFile);
        Song[] songs = PlayerMenus.resolveTracks(
                FileUtil.getParentPath(playlistFile), playlist.entries);
        int[] indices = PlayerMenus.indicesByGenre(genreName, songs);

        GVector vars = new GVector();
        vars.addElement(new Variable("PAGETITLE", Skin.m_skin.getDeleteGenreTitle()));

        String displayGenre = "\\B" + genreName + "\\b";
        boolean hasPlaylists = Playlist.listUserPlaylists().length > 0;
        // As for artists, the warning check looks at every song of the playlist, not only the
        // genre's.
        boolean allLocal = PlayerMenus.allUnlinked(songs);
        String[] names = PlayerMenus.getNamesAt(indices, songs);

        GVector items = new GVector();
        items.addElement(new String[]{"5", Skin.m_skin.getDeleteGenreConfirm(displayGenre)});
        if (!allLocal)
            items.addElement(new String[]{"5", Skin.m_skin.getRebuySongsWarning()});
        items.addElement(new String[]{"10"});
        items.addElement(new String[]{"0", "\\*" + Skin.m_skin.getNoLabel(), "back"});
        items.addElement(new String[]{"nopush:DeleteSongs",
                "\\*" + Skin.m_skin.getConfirmDeleteSongsLabel(),
                UriUtils.joinParams(names) + ";scrubbed=" + 0});
        if (hasPlaylists) {
            items.addElement(new String[]{"nopush:DeleteSongs",
                    "\\*" + Skin.m_skin.getConfirmRemoveFromPlaylistsLabel(),
                    UriUtils.joinParams(names) + ";scrubbed=" + 1});
        }

        new BaseScreen(null, new Catalog("GENREDELETE",
                vars.toVariableArray(), items.toStringArrayArray()));
    }

    /**
     * Same page as showDeleteArtist, filtered by album name with indicesByAlbum; the two-part
     * params are the playlist file and the album name.
     */
    public static void showDeleteAlbum(String params) throws Exception {
        if (SubMIDletGroove.nowPlaying()) {
            new BaseScreen(null, Catalog.parse(PlayerMenus.buildUnableToDeleteScreen()));
            return;
        }
        String[] parts = UriUtils.getParams("AlbumDelete", params, 2);
        String playlistFile = parts[0];
        String albumName = parts[1];

        Playlist playlist = new Playlist(playlistFile);
        Song[] songs = PlayerMenus.resolveTracks(
                FileUtil.getParentPath(playlistFile), playlist.entries);
        int[] indices = PlayerMenus.indicesByAlbum(albumName, songs);

        GVector vars = new GVector();
        vars.addElement(new Variable("PAGETITLE", Skin.m_skin.getDeleteAlbumTitle()));

        String displayAlbum = "\\B" + albumName + "\\b";
        boolean hasPlaylists = Playlist.listUserPlaylists().length > 0;
        boolean allLocal = PlayerMenus.allUnlinked(songs);
        String[] names = PlayerMenus.getNamesAt(indices, songs);

        GVector items = new GVector();
        items.addElement(new String[]{"5", Skin.m_skin.getDeleteAlbumConfirm(displayAlbum)});
        if (!allLocal)
            items.addElement(new String[]{"5", Skin.m_skin.getRebuySongsWarning()});
        items.addElement(new String[]{"10"});
        items.addElement(new String[]{"0", "\\*" + Skin.m_skin.getNoLabel(), "back"});
        items.addElement(new String[]{"nopush:DeleteSongs",
                "\\*" + Skin.m_skin.getConfirmDeleteSongsLabel(),
                UriUtils.joinParams(names) + ";scrubbed=" + 0});
        if (hasPlaylists) {
            items.addElement(new String[]{"nopush:DeleteSongs",
                    "\\*" + Skin.m_skin.getConfirmRemoveFromPlaylistsLabel(),
                    UriUtils.joinParams(names) + ";scrubbed=" + 1});
        }

        new BaseScreen(null, new Catalog("ALBUMDELETE",
                vars.toVariableArray(), items.toStringArrayArray()));
    }

    /**
     * Lets the user pick a destination playlist for one song, plus a row that creates a new
     * playlist holding it. params carry the source playlist file first and the song file second.
     */
    public static void showAddSongToPlaylist(String params) throws Exception {
        String[] parts = UriUtils.getParams("PlaylistAddSong", params, 2);
        String playlistFile = parts[0];
        String songFile = parts[1];
        String encodedSong = UriUtils.encodeUri(songFile);

        GVector vars = new GVector();
        vars.addElement(new Variable("PAGETITLE", Skin.m_skin.getAddSongToPlaylistTitle()));
        vars.addElement(new Variable("BACK", Skin.m_skin.cancelLabel(), "0:back"));

        Song song = SongCache.getInstance().findSong(songFile);
        // A song missing from the cache still gets a page: its file name stands in for the title
        // and the artist line is empty.
        String songName = song != null ? song.title : FileUtil.getFileName(songFile);
        String songArtist = song != null ? song.artist : "";

        // The source playlist is passed to listPlaylistsExcept, and the returned files become the
        // destination rows in the same order.
        String[] playlists = Playlist.listPlaylistsExcept(playlistFile);
        // Each destination row's argument is the encoded song, a ';' and the encoded destination,
        // giving <song>;<playlist>.
        String addCmd = encodedSong + ";";

        GVector items = new GVector();
        items.addElement(new String[]{"5", "\\B" + songName + "\\b"});
        items.addElement(new String[]{"0", songArtist});
        items.addElement(new String[]{"10"});
        items.addElement(new String[]{"5", Skin.m_skin.getSelectPlaylistForSongPrompt()});
        for (int i = 0; i < playlists.length; i++) {
            items.addElement(new String[]{"AddSongToPlaylist",
                    Playlist.toDisplayName(playlists[i]),
                    addCmd + UriUtils.encodeUri(playlists[i])});
        }
        // The create row always comes after every destination and carries only the encoded song.
        items.addElement(new String[]{"PlaylistCreateWithSong",
                Skin.m_skin.getNewPlaylistLabel(), encodedSong});

        new BaseScreen(params, new Catalog("PLAYLISTADDSONG",
                vars.toVariableArray(), items.toStringArrayArray()));
    }

    /**
     * Destination picker for all songs of one artist in the source playlist. The commands carry
     * the source playlist and the artist name, not a list of song files.
     */
    public static void showAddArtistToPlaylist(String params) throws Exception {
        String[] parts = UriUtils.getParams("PlaylistAddArtist", params, 2);
        String playlistFile = parts[0];
        String artistName = parts[1];
        String encodedTarget = UriUtils.encodeUri(playlistFile);
        String encodedArtist = UriUtils.encodeUri(artistName);

        GVector vars = new GVector();
        vars.addElement(new Variable("PAGETITLE", Skin.m_skin.getAddSongsToPlaylistTitle()));
        vars.addElement(new Variable("BACK", Skin.m_skin.cancelLabel(), "0:back"));

        // Destination arguments read <source>;<artist>;<destination>, three parts, while the
        // create row below carries only <source>;<artist>.
        String addCmd = encodedTarget + ";" + encodedArtist + ";";
        Playlist playlist = new Playlist(playlistFile);
        String[] playlists = Playlist.listPlaylistsExcept(playlistFile);
        Song[] songs = PlayerMenus.resolveTracks(
                FileUtil.getParentPath(playlistFile), playlist.entries);
        // The songs are resolved here only so their count can fill the header label; names.length
        // is that count.
        int[] indices = PlayerMenus.indicesByArtist(artistName, songs);
        String[] names = PlayerMenus.getNamesAt(indices, songs);

        GVector items = new GVector();
        items.addElement(new String[]{"5", Skin.m_skin.getAllSongsByLabel(names.length)});
        items.addElement(new String[]{"0", "\\B" + artistName + "\\b"});
        items.addElement(new String[]{"10"});
        items.addElement(new String[]{"5", Skin.m_skin.getSelectPlaylistForSongsPrompt()});
        for (int i = 0; i < playlists.length; i++) {
            items.addElement(new String[]{"AddArtistToPlaylist",
                    Playlist.toDisplayName(playlists[i]),
                    addCmd + UriUtils.encodeUri(playlists[i])});
        }
        items.addElement(new String[]{"PlaylistCreateWithArtist",
                Skin.m_skin.getNewPlaylistLabel(),
                encodedTarget + ";" + encodedArtist});

        new BaseScreen(params, new Catalog("PLAYLISTADDARTIST",
                vars.toVariableArray(), items.toStringArrayArray()));
    }

    /**
     * Same picker as showAddArtistToPlaylist, keyed by genre: destination rows carry
     * <source>;<genre>;<destination> and the header uses the "all songs of" label with the genre's
     * song count.
     */
    public static void showAddGenreToPlaylist(String params) throws Exception {
        String[] parts = UriUtils.getParams("PlaylistAddGenre", params, 2);
        String playlistFile = parts[0];
        String genreName = parts[1];
        String encodedTarget = UriUtils.encodeUri(playlistFile);
        String encodedGenre = UriUtils.encodeUri(genreName);

        GVector vars = new GVector();
        vars.addElement(new Variable("PAGETITLE", Skin.m_skin.getAddSongsToPlaylistTitle()));
        vars.addElement(new Variable("BACK", Skin.m_skin.cancelLabel(), "0:back"));

        String addCmd = encodedTarget + ";" + encodedGenre + ";";
        Playlist playlist = new Playlist(playlistFile);
        String[] playlists = Playlist.listPlaylistsExcept(playlistFile);
        Song[] songs = PlayerMenus.resolveTracks(
                FileUtil.getParentPath(playlistFile), playlist.entries);
        int[] indices = PlayerMenus.indicesByGenre(genreName, songs);
        String[] names = PlayerMenus.getNamesAt(indices, songs);

        GVector items = new GVector();
        items.addElement(new String[]{"5", Skin.m_skin.getAllSongsOfLabel(names.length)});
        items.addElement(new String[]{"0", "\\B" + genreName + "\\b"});
        items.addElement(new String[]{"10"});
        items.addElement(new String[]{"5", Skin.m_skin.getSelectPlaylistForSongsPrompt()});
        for (int i = 0; i < playlists.length; i++) {
            items.addElement(new String[]{"AddGenreToPlaylist",
                    Playlist.toDisplayName(playlists[i]),
                    addCmd + UriUtils.encodeUri(playlists[i])});
        }
        items.addElement(new String[]{"PlaylistCreateWithGenre",
                Skin.m_skin.getNewPlaylistLabel(),
                encodedTarget + ";" + encodedGenre});

        new BaseScreen(params, new Catalog("PLAYLISTADDGENRE",
                vars.toVariableArray(), items.toStringArrayArray()));
    }

    /**
     * Same picker as showAddArtistToPlaylist, keyed by album, with arguments
     * <source>;<album>;<destination> and the album's song count in the header.
     */
    public static void showAddAlbumToPlaylist(String params) throws Exception {
        String[] parts = UriUtils.getParams("PlaylistAddAlbum", params, 2);
        String playlistFile = parts[0];
        String albumName = parts[1];
        String encodedTarget = UriUtils.encodeUri(playlistFile);
        String encodedAlbum = UriUtils.encodeUri(albumName);

        GVector vars = new GVector();
        vars.addElement(new Variable("PAGETITLE", Skin.m_skin.getAddSongsToPlaylistTitle()));
        vars.addElement(new Variable("BACK", Skin.m_skin.cancelLabel(), "0:back"));

        String addCmd = encodedTarget + ";" + encodedAlbum + ";";
        Playlist playlist = new Playlist(playlistFile);
        String[] playlists = Playlist.listPlaylistsExcept(playlistFile);
        Song[] songs = PlayerMenus.resolveTracks(
                FileUtil.getParentPath(playlistFile), playlist.entries);
        int[] indices = PlayerMenus.indicesByAlbum(albumName, songs);
        String[] names = PlayerMenus.getNamesAt(indices, songs);

        GVector items = new GVector();
        items.addElement(new String[]{"5", Skin.m_skin.getAllSongsOfLabel(names.length)});
        items.addElement(new String[]{"0", "\\B" + albumName + "\\b"});
        items.addElement(new String[]{"10"});
        items.addElement(new String[]{"5", Skin.m_skin.getSelectPlaylistForSongsPrompt()});
        for (int i = 0; i < playlists.length; i++) {
            items.addElement(new String[]{"AddAlbumToPlaylist",
                    Playlist.toDisplayName(playlists[i]),
                    addCmd + UriUtils.encodeUri(playlists[i])});
        }
        items.addElement(new String[]{"PlaylistCreateWithAlbum",
                Skin.m_skin.getNewPlaylistLabel(),
                encodedTarget + ";" + encodedAlbum});

        new BaseScreen(params, new Catalog("PLAYLISTADDALBUM",
                vars.toVariableArray(), items.toStringArrayArray()));
    }

    /**
     * These six entry points only construct the matching form with the unchanged params string;
     * all further work happens in the form's constructor.
     */
    public static void openPlaylistCreateByNameForm(String params) throws Exception {
        new PlaylistCreateByNameForm(params);
    }

    public static void openPlaylistCreateForm(String params) throws Exception {
        new PlaylistCreateForm(params);
    }

    public static void openPlaylistCreateWithArtistForm(String params) throws Exception {
        new PlaylistCreateWithArtistForm(params);
    }

    public static void openPlaylistGenreForm(String params) throws Exception {
        new PlaylistGenreForm(params);
    }

    public static void openPlaylistCreateWithAlbum(String params) throws Exception {
        new PlaylistCreateWithAlbum(params);
    }

    public static void openPlaylistRenameForm(String params) throws Exception {
        new PlaylistRenameForm(params);
    }

    /**
     * Returns the row a playlist name takes on the page built by showPlaylistBrowser: its position
     * in listAllPlaylists plus the number of now-playing rows placed before the playlists.
     */
    public static int findPlaylistIndex(String name) throws Exception {
        String[] playlists = Playlist.listAllPlaylists();
        GVector view = new GVector();
        // The scratch vector is thrown away and only its size is used. The browser passes
        // Skin.selectNowPlaying() as the flag, so this offset matches that layout only when the
        // flag does not change how many rows are added.
        PlayerMenus.addNowPlayingItems(view, false);
        // Playlist rows follow the now-playing rows added above
        int offset = view.size();
        // Names are compared without regard to case and the first match wins. Example: with two
        // now-playing rows and a match at i = 3 the result is 5.
        for (int i = 0; i < playlists.length; i++) {
            if (name.equalsIgnoreCase(playlists[i])) {
                return i + offset;
            }
        }
        // When no playlist matches, the result is 0.
        return 0;
    }

    /**
     * Builds the reorder page for one playlist: one row per entry, each firing ModifyPlaylist with
     * the encoded playlist file, with SOFTKEY1 sending the same command for the whole playlist.
     */
    public static void showModifyPlaylist(String params) throws Exception {
        String[] parts = UriUtils.getParams("PlaylistModify", params, 1);
        String playlistFile = parts[0];
        String encodedTarget = UriUtils.encodeUri(playlistFile);

        Playlist playlist = new Playlist(playlistFile);
        GVector vars = new GVector();
        vars.addElement(new Variable("PAGETITLE", playlist.name));
        vars.addElement(new Variable("BACK", Skin.m_skin.cancelLabel(), "0:back"));
        vars.addElement(new Variable("SOFTKEY1", Skin.m_skin.selectLabel(),
                "nopush:ModifyPlaylist:" + encodedTarget));
        // Tabs are added only when the skin defines browse categories; this page sets tab 0 as
        // active but no tab URLs or LEFT/RIGHT moves.
        if (Skin.m_skin.getBrowseCategories() != null) {
            vars.addElement(new Variable("TABS", Skin.m_skin.getBrowseCategories()));
            vars.addElement(new Variable("ACTIVETAB", "0"));
        }

        String[] entries = playlist.entries;
        String dir = FileUtil.getParentPath(playlistFile);
        GVector items = new GVector();
        GVector row = new GVector();

        // Every entry yields exactly one row, whether its song is found or not, so row positions
        // stay equal to entry positions in playlist.entries.
        for (int i = 0; i < entries.length; i++) {
            Song song = SongCache.getInstance().findSongByName(entries[i], dir);
            row.addElement("nopush:ModifyPlaylist");
            // Entries the cache cannot resolve show their normalized file name between the skin's
            // warning markers instead of a decorated display name.
            row.addElement(song != null ? song.decorate(song.displayName)
                    : Skin.warningMarkerStart() + FileUtil.getFileNameNormalized(entries[i]) + Skin.warningMarkerEnd());
            row.addElement(encodedTarget);
            items.addElement(row.toStringArray());
            // The shared row vector is cleared after each add so the next row starts empty.
            row.removeAllElements();
        }

        // The scroll key is set to this playlist just before buildSongsViewUrl is called on the same
        // instance, so the URL reflects this playlist's scroll state.
        ScrollState.getInstance().setKey(playlistFile);
        new PlaylistModifyScreen(
                ScrollState.getInstance().buildSongsViewUrl(params),
                new Catalog("PLAYLISTMODIFY", vars.toVariableArray(), items.toStringArrayArray()));
    }

    /**
     * Generates the SONGVIEW catalog for the PlaylistEditor page.
     */
    public static void showPlaylistEditor(String url) throws Exception {
        // The URL goes through trimAtNextKey before getParams reads one part after the
        // PlaylistEditor key.
        String[] parts = UriUtils.getParams("PlaylistEditor", UriUtils.trimAtNextKey(url), 1);
        // A value without ':' is prefixed with SubMIDletGroove.MY_MUSIC; for example "Rock.m3u"
        // becomes MY_MUSIC + "Rock.m3u", while a value that already contains ':' is used
        // unchanged.
        String playlistFile = parts[0].indexOf(':') < 0
                ? SubMIDletGroove.MY_MUSIC + parts[0] : parts[0];

        boolean allMyMusic = Playlist.isAllMyMusic(playlistFile);
        boolean userPlaylist = Playlist.isUserPlaylist(playlistFile);
        String encodedTarget = UriUtils.encodeUri(playlistFile);

        Playlist playlist = new Playlist(playlistFile);
        // An empty playlist gets a message page instead of the editor, and the method returns. The
        // checks run in order: the whole library or a recently-added list gets the no-music-found
        // page, a recently-played list the playlist variant, anything else the user-playlist
        // variant.
        if (playlist.isEmpty()) {
            boolean addedRecent = Playlist.isRecentlyAdded(playlistFile);
            boolean playedRecent = Playlist.isRecentlyPlayed(playlistFile);
            String emptyCxml;
            if (allMyMusic || addedRecent) {
                emptyCxml = PlayerMenus.buildNoMusicFoundScreen(playlist.name);
            } else if (playedRecent) {
                emptyCxml = PlayerMenus.buildNoMusicInPlaylistScreen(playlist.name);
            } else {
                emptyCxml = PlayerMenus.buildNoMusicInUserPlaylistScreen(playlist.name);
            }
            new BaseScreen(url, Catalog.parse(emptyCxml));
            return;
        }

        // Build variables
        GVector vars = new GVector();
        vars.addElement(new Variable("PAGETITLE", playlist.name));
        addCommonSoftKeys(vars);

        // With browse categories the editor is tab 0 of four; RIGHT moves to the artists tab and
        // there is no LEFT. TABURLS lists the views in tab order (songs, artists, genres, albums),
        // the order each view's ACTIVETAB value from 0 to 3 relies on.
        if (Skin.m_skin.getBrowseCategories() != null) {
            vars.addElement(new Variable("TABS", Skin.m_skin.getBrowseCategories()));
            vars.addElement(new Variable("ACTIVETAB", "0"));
            vars.addElement(new Variable("RIGHT",
                    "nopush:ViewArtistsFromPlaylist:" + encodedTarget));
            String[] tabUrls = new String[]{
                    "nopush:PlaylistEditor:" + encodedTarget,
                    "nopush:ViewArtistsFromPlaylist:" + encodedTarget,
                    "nopush:ViewGenresFromPlaylist:" + encodedTarget,
                    "nopush:ViewAlbumsFromPlaylist:" + encodedTarget
            };
            vars.addElement(new Variable("TABURLS", tabUrls));
        }

        // Build items
        String[] eqParamCache = PlayerMenus.readPlaylistIds();
        String encodedTargetSlash = encodedTarget + ";";
        // The command prefixes are built once outside the loop; each row only appends its entry
        // index or encoded song path.
        String modifyCmd = "PlaylistModify:" + encodedTarget;
        String addSongCmd = "PlaylistAddSong:" + encodedTarget + ";";
        String removeSongCmd = "RemoveSongFromPlaylist:" + encodedTarget + ";";
        String[] entries = playlist.entries;
        String dir = FileUtil.getParentPath(playlistFile);
        GVector items = new GVector();
        GVector row = new GVector();

        for (int i = 0; i < entries.length; i++) {
            Song song = SongCache.getInstance().findSongByName(entries[i], dir);
            if (song != null) {
                String encodedSong = UriUtils.encodeUri(song.path);
                // The PlaySong argument is the encoded playlist, ';' and the entry index i, for
                // example <playlist>;3 for the fourth entry.
                String prefixedPath = encodedTargetSlash + i;
                row.addElement("PlaySong");
                row.addElement(song.decorate(song.displayName));
                row.addElement(prefixedPath);

                // The third soft key depends on the list: Delete by song file for the whole
                // library, Remove by entry index for a user playlist, and none for any other list.
                if (allMyMusic) {
                    row.addElement("SOFTKEY3=");
                    row.addElement(Skin.m_skin.getDeleteLabel());
                    row.addElement("SongDelete:" + encodedSong);
                } else if (userPlaylist) {
                    row.addElement("SOFTKEY3=");
                    row.addElement(Skin.m_skin.getRemoveLabel());
                    row.addElement(removeSongCmd + i);
                }
                row.addElement("SOFTKEY2=");
                row.addElement(Skin.m_skin.getAddToPlaylistLabel());
                row.addElement(addSongCmd + encodedSong);
                // Move is offered only on the whole library or a user playlist holding at least
                // two entries, and it opens the PlaylistModify page for the whole playlist rather
                // than for this entry.
                if ((allMyMusic || userPlaylist) && entries.length > 1) {
                    row.addElement("SOFTKEY1=");
                    row.addElement(Skin.m_skin.getMoveSongLabel());
                    row.addElement(modifyCmd);
                }
                // When playlist ids exist and the song has a URL, the cached elements are appended
                // in order, and every third one (positions 2, 5, 8 ...) gets the encoded song URL
                // appended. Example: six cached elements A to F give A, B, C+url, D, E, F+url.
                if (eqParamCache.length > 0 && song.url != null) {
                    String encodedUrl = UriUtils.encodeUri(song.url);
                    for (int p = 0; p < eqParamCache.length; p++) {
                        if (p % 3 == 2) {
                            row.addElement(eqParamCache[p] + encodedUrl);
                        } else {
                            row.addElement(eqParamCache[p]);
                        }
                    }
                }
            } else {
                // An unresolved entry becomes a row with "0" as its action and an empty argument,
                // labelled by the warning-marked file name. It gets Remove by entry index whatever
                // kind of list this is, and Move when there are two or more entries.
                row.addElement("0");
                row.addElement(Skin.warningMarkerStart() + FileUtil.getFileNameNormalized(entries[i]) + Skin.warningMarkerEnd());
                row.addElement("");

                row.addElement("SOFTKEY3=");
                row.addElement(Skin.m_skin.getRemoveLabel());
                row.addElement(removeSongCmd + i);
                if (entries.length > 1) {
                    row.addElement("SOFTKEY1=");
                    row.addElement(Skin.m_skin.getMoveSongLabel());
                    row.addElement(modifyCmd);
                }
            }
            items.addElement(row.toStringArray());
            row.removeAllElements();
        }

        // The scroll key must be set before buildSongsViewUrl so the URL is built for this
        // playlist.
        ScrollState.getInstance().setKey(playlistFile);
        new PlaylistScreen(
                ScrollState.getInstance().buildSongsViewUrl(url),
                new Catalog("SONGVIEW", vars.toVariableArray(), items.toStringArrayArray()));
    }

    /**
     * Generates the root playlist browser page.
     * This shows the list of all playlists with Now Playing items.
     */
    public static void showPlaylistBrowser(String url) throws Exception {
        // System playlists are deleted before listAllPlaylists runs below, so the list shown is
        // read after that deletion.
        Playlist.deleteSystemPlaylists();

        GVector vars = new GVector();
        vars.addElement(new Variable("PAGETITLE", Skin.m_skin.playlistsTitle()));
        // Add common player variables
        Variable[] playerVars = PlayerMenus.readPlayerVariables();
        for (int i = 0; i < playerVars.length; i++)
            vars.addElement(playerVars[i]);

        // Skin-specific soft keys
        if (Skin.m_skin.getExtraText() != null)
            vars.addElement(new Variable("SOFTKEY5", Skin.m_skin.getExtraText(),
                    "0:request_service.cgi?ACTION=usrpk"));
        vars.addElement(new Variable("SOFTKEY6", Skin.m_skin.getVersionLabel(), "0:JSABOUT"));
        vars.addElement(new Variable("SOFTKEY7", Skin.m_skin.getChangeSkinLabel(), "SkinChange"));
        vars.addElement(new Variable("SOFTKEY8", Skin.m_skin.getHelpLabel(), "0:JSFAQ"));
        // With mode names the page is tab 1 of two (HOME, MM) and LEFT returns to HOME; without
        // them, SOFTKEY9 goes to HOME instead.
        if (Skin.m_skin.getModeNames() != null) {
            vars.addElement(new Variable("TABS", Skin.m_skin.getModeNames()));
            vars.addElement(new Variable("ACTIVETAB", "1"));
            vars.addElement(new Variable("LEFT", "0:HOME"));
            vars.addElement(new Variable("TABURLS", new String[]{"0:HOME", "0:MM"}));
        } else {
            vars.addElement(new Variable("SOFTKEY9", Skin.m_skin.getGoToStoreLabel(), "0:HOME"));
        }
        // The exit key is added only on devices for which isPpcDevice is true.
        if (DeviceProfile.isPpcDevice()) {
            vars.addElement(new Variable("SOFTKEY10", Skin.m_skin.getExitLabel(), "0:exit"));
        }

        GVector items = new GVector();
        GVector row = new GVector();
        String[] playlists = Playlist.listAllPlaylists();
        // Now-playing rows are added before any playlist row, and SELECTEDROW is set to the
        // returned count, which puts the first selection on the first playlist when that count
        // equals the rows added.
        int nowPlayingCount = PlayerMenus.addNowPlayingItems(items, Skin.selectNowPlaying());
        vars.addElement(new Variable("SELECTEDROW", "" + nowPlayingCount));

        // Each playlist row opens PlaylistEditor with the encoded file and offers Play on
        // SOFTKEY1; rename and delete keys are added only for user playlists.
        for (int i = 0; i < playlists.length; i++) {
            String encodedName = UriUtils.encodeUri(playlists[i]);
            row.addElement("PlaylistEditor");
            row.addElement(Playlist.toDisplayName(playlists[i]));
            row.addElement(encodedName);
            row.addElement("SOFTKEY1=");
            row.addElement(Skin.m_skin.getPlayLabel());
            row.addElement("PlayPlaylist:" + encodedName);
            if (Playlist.isUserPlaylist(playlists[i])) {
                row.addElement("SOFTKEY2=");
                row.addElement(Skin.m_skin.getRenameCommandLabel());
                row.addElement("PlaylistRename:" + encodedName);
                row.addElement("SOFTKEY3=");
                row.addElement(Skin.m_skin.getDeleteLabel());
                row.addElement("PlaylistDelete:" + encodedName);
            }
            items.addElement(row.toStringArray());
            row.removeAllElements();
        }

        // The create row is always last, after every playlist, and has an empty argument.
        row.addElement("PlaylistCreate");
        row.addElement(Skin.m_skin.getCreatePlaylistMenuLabel());
        row.addElement("");
        items.addElement(row.toStringArray());
        row.removeAllElements();

        new BaseScreen(url, new Catalog("BROWSEPLAYLISTS",
                vars.toVariableArray(), items.toStringArrayArray()));
    }

    /**
     * Generates the CatalogView for ViewArtistsFromPlaylist page.
     */
    public static void showArtistsFromPlaylist(String url) throws Exception {
        // Artists tab (ACTIVETAB 1): one header row per distinct artist, followed by that artist's
        // songs indented with Skin.indentPrefix().
        String[] parts = UriUtils.getParams("ViewArtistsFromPlaylist",
                UriUtils.trimAtNextKey(url), 1);
        String playlistFile = parts[0];
        boolean allMyMusic = Playlist.isAllMyMusic(playlistFile);
        String encodedTarget = UriUtils.encodeUri(playlistFile);

        Playlist playlist = new Playlist(playlistFile);
        // Same empty-playlist branch and message choice as in showPlaylistEditor, checked before
        // any tab or row is built.
        if (playlist.isEmpty()) {
            boolean addedRecent = Playlist.isRecentlyAdded(playlistFile);
            boolean playedRecent = Playlist.isRecentlyPlayed(playlistFile);
            String emptyCxml;
            if (allMyMusic || addedRecent) {
                emptyCxml = PlayerMenus.buildNoMusicFoundScreen(playlist.name);
            } else if (playedRecent) {
                emptyCxml = PlayerMenus.buildNoMusicInPlaylistScreen(playlist.name);
            } else {
                emptyCxml = PlayerMenus.buildNoMusicInUserPlaylistScreen(playlist.name);
            }
            new BaseScreen(url, Catalog.parse(emptyCxml));
            return;
        }

        GVector vars = new GVector();
        vars.addElement(new Variable("PAGETITLE", playlist.name));
        addCommonSoftKeys(vars);

        // LEFT goes to the songs tab and RIGHT to genres, the neighbours of tab 1 in TABURLS
        // order.
        if (Skin.m_skin.getBrowseCategories() != null) {
            vars.addElement(new Variable("TABS", Skin.m_skin.getBrowseCategories()));
            vars.addElement(new Variable("ACTIVETAB", "1"));
            vars.addElement(new Variable("LEFT",
                    "nopush:PlaylistEditor:" + encodedTarget));
            vars.addElement(new Variable("RIGHT",
                    "nopush:ViewGenresFromPlaylist:" + encodedTarget));
            String[] tabUrls = new String[]{
                    "nopush:PlaylistEditor:" + encodedTarget,
                    "nopush:ViewArtistsFromPlaylist:" + encodedTarget,
                    "nopush:ViewGenresFromPlaylist:" + encodedTarget,
                    "nopush:ViewAlbumsFromPlaylist:" + encodedTarget
            };
            vars.addElement(new Variable("TABURLS", tabUrls));
        }

        Song[] songs = PlayerMenus.resolveTracks(
                FileUtil.getParentPath(playlistFile), playlist.entries);
        String[] artists = PlayerMenus.getDistinctArtists(songs);
        String[] eqParamCache = PlayerMenus.readPlaylistIds();
        String encodedTargetSlash = encodedTarget + ";";
        // Header rows play from song 0 of the group: their argument is <playlist>;0;<artist>.
        String artistActionPrefix = encodedTargetSlash + "0;";
        String deleteArtistCmd = "ArtistDelete:" + encodedTargetSlash;
        String removeArtistCmd = "RemoveArtistFromPlaylist:" + encodedTargetSlash;
        String addArtistCmd = "PlaylistAddArtist:" + encodedTargetSlash;
        String removeSongCmd = "RemoveSongFromPlaylist:" + encodedTargetSlash;
        String addSongCmd = "PlaylistAddSong:" + encodedTargetSlash;

        GVector items = new GVector();
        GVector row = new GVector();

        for (int i = 0; i < artists.length; i++) {
            int[] indices = PlayerMenus.indicesByArtist(artists[i], songs);
            String encodedArtist = UriUtils.encodeUri(artists[i]);

            // anyAvailable is evaluated on the whole resolved song list, not on this artist's
            // indices, so every header row on the page takes the same branch. The playable branch
            // gives Delete by artist on the whole library or Remove elsewhere, plus Add to
            // playlist; the other branch gives a "0" row with Remove only.
            if (PlayerMenus.anyAvailable(songs)) {
                row.addElement("PlayArtist");
                row.addElement("\\B" + artists[i] + "\\b");
                row.addElement(artistActionPrefix + encodedArtist);
                if (allMyMusic) {
                    row.addElement("SOFTKEY2=");
                    row.addElement(Skin.m_skin.getDeleteLabel());
                    row.addElement(deleteArtistCmd + encodedArtist);
                } else {
                    row.addElement("SOFTKEY2=");
                    row.addElement(Skin.m_skin.getRemoveLabel());
                    row.addElement(removeArtistCmd + encodedArtist);
                }
                row.addElement("SOFTKEY1=");
                row.addElement(Skin.m_skin.getAddToPlaylistLabel());
                row.addElement(addArtistCmd + encodedArtist);
            } else {
                row.addElement("0");
                row.addElement("\\B" + artists[i] + "\\b");
                row.addElement("");
                row.addElement("SOFTKEY2=");
                row.addElement(Skin.m_skin.getRemoveLabel());
                row.addElement(removeArtistCmd + encodedArtist);
            }
            items.addElement(row.toStringArray());
            row.removeAllElements();

            // Song rows use two different indices: the play argument carries j, the position
            // within this artist's group, while Remove carries indices[j], the position in the
            // playlist. Example: songs at playlist positions 4 and 7 give play arguments
            // <playlist>;0;<artist> and <playlist>;1;<artist>, and Remove commands ending in 4 and
            // 7.
            for (int j = 0; j < indices.length; j++) {
                Song song = songs[indices[j]];
                // Only songs with isKoz or isKzi set get play, delete or remove, add and
                // playlist-id entries; other songs get a "0" row with Remove by playlist position.
                if (song.isKoz || song.isKzi) {
                    String encodedSong = UriUtils.encodeUri(song.path);
                    row.addElement("PlayArtist");
                    // A song with an empty title is labelled by its file name instead.
                    row.addElement(Skin.indentPrefix()
                            + song.decorate(song.title.length() > 0
                            ? song.title : song.fileName));
                    row.addElement(encodedTargetSlash + j + ";" + encodedArtist);
                    if (allMyMusic) {
                        row.addElement("SOFTKEY2=");
                        row.addElement(Skin.m_skin.getDeleteLabel());
                        row.addElement("SongDelete:" + encodedSong);
                    } else {
                        row.addElement("SOFTKEY2=");
                        row.addElement(Skin.m_skin.getRemoveLabel());
                        row.addElement(removeSongCmd + indices[j]);
                    }
                    row.addElement("SOFTKEY1=");
                    row.addElement(Skin.m_skin.getAddToPlaylistLabel());
                    row.addElement(addSongCmd + encodedSong);
                    if (eqParamCache.length > 0 && song.url != null) {
                        String encodedUrl = UriUtils.encodeUri(song.url);
                        for (int p = 0; p < eqParamCache.length; p++) {
                            if (p % 3 == 2) {
                                row.addElement(eqParamCache[p] + encodedUrl);
                            } else {
                                row.addElement(eqParamCache[p]);
                            }
                        }
                    }
                } else {
                    row.addElement("0");
                    row.addElement(Skin.indentPrefix() + song.decorate(
                            song.title.length() > 0 ? song.title : song.fileName));
                    row.addElement("");
                    row.addElement("SOFTKEY2=");
                    row.addElement(Skin.m_skin.getRemoveLabel());
                    row.addElement(removeSongCmd + indices[j]);
                }
                items.addElement(row.toStringArray());
                row.removeAllElements();
            }
        }

        // As in the other tabs, the scroll key is set before the artist-view URL is built from it.
        ScrollState.getInstance().setKey(playlistFile);
        new CatalogScreen(ScrollState.getInstance().buildArtistViewUrl(url),
                new Catalog("ARTISTVIEW", vars.toVariableArray(), items.toStringArrayArray()));
    }

    /**
     * Generates the CatalogView for ViewGenresFromPlaylist page.
     */
    public static void showGenresFromPlaylist(String url) throws Exception {
        // Genres tab (ACTIVETAB 2), built like the artists tab but grouped by genre and using
        // genre commands; song labels use displayName instead of the title or file-name fallback.
        String[] parts = UriUtils.getParams("ViewGenresFromPlaylist",
                UriUtils.trimAtNextKey(url), 1);
        String playlistFile = parts[0];
        boolean allMyMusic = Playlist.isAllMyMusic(playlistFile);
        String encodedTarget = UriUtils.encodeUri(playlistFile);

        Playlist playlist = new Playlist(playlistFile);
        if (playlist.isEmpty()) {
            boolean addedRecent = Playlist.isRecentlyAdded(playlistFile);
            boolean playedRecent = Playlist.isRecentlyPlayed(playlistFile);
            String emptyCxml;
            if (allMyMusic || addedRecent) {
                emptyCxml = PlayerMenus.buildNoMusicFoundScreen(playlist.name);
            } else if (playedRecent) {
                emptyCxml = PlayerMenus.buildNoMusicInPlaylistScreen(playlist.name);
            } else {
                emptyCxml = PlayerMenus.buildNoMusicInUserPlaylistScreen(playlist.name);
            }
            new BaseScreen(url, Catalog.parse(emptyCxml));
            return;
        }

        GVector vars = new GVector();
        vars.addElement(new Variable("PAGETITLE", playlist.name));
        addCommonSoftKeys(vars);

        if (Skin.m_skin.getBrowseCategories() != null) {
            vars.addElement(new Variable("TABS", Skin.m_skin.getBrowseCategories()));
            vars.addElement(new Variable("ACTIVETAB", "2"));
            vars.addElement(new Variable("LEFT",
                    "nopush:ViewArtistsFromPlaylist:" + encodedTarget));
            // LEFT goes to the artists tab and RIGHT to albums.
            vars.addElement(new Variable("RIGHT",
                    "nopush:ViewAlbumsFromPlaylist:" + encodedTarget));
            String[] tabUrls = new String[]{
                    "nopush:PlaylistEditor:" + encodedTarget,
                    "nopush:ViewArtistsFromPlaylist:" + encodedTarget,
                    "nopush:ViewGenresFromPlaylist:" + encodedTarget,
                    "nopush:ViewAlbumsFromPlaylist:" + encodedTarget
            };
            vars.addElement(new Variable("TABURLS", tabUrls));
        }

        Song[] songs = PlayerMenus.resolveTracks(
                FileUtil.getParentPath(playlistFile), playlist.entries);
        String[] genres = PlayerMenus.getDistinctGenres(songs);
        String[] eqParamCache = PlayerMenus.readPlaylistIds();
        for (int i = 0; i < genres.length; i++)
            PlayerMenus.indicesByGenre(genres[i], songs);

        String encodedTargetSlash = encodedTarget + ";";
        // Header arguments read <playlist>;0;<genre>; song rows use <playlist>;j;<genre> with j
        // the position within the genre group, while Remove uses the playlist position indices[j].
        String genreActionPrefix = encodedTargetSlash + "0;";
        String deleteGenreCmd = "GenreDelete:" + encodedTargetSlash;
        String removeGenreCmd = "RemoveGenreFromPlaylist:" + encodedTargetSlash;
        String addGenreCmd = "PlaylistAddGenre:" + encodedTargetSlash;
        String removeSongCmd = "RemoveSongFromPlaylist:" + encodedTargetSlash;
        String addSongCmd = "PlaylistAddSong:" + encodedTargetSlash;

        GVector items = new GVector();
        GVector row = new GVector();

        for (int i = 0; i < genres.length; i++) {
            int[] indices = PlayerMenus.indicesByGenre(genres[i], songs);
            String encodedGenre = UriUtils.encodeUri(genres[i]);

            // As in the artists tab, anyAvailable checks all resolved songs, so every genre header
            // takes the same branch.
            if (PlayerMenus.anyAvailable(songs)) {
                row.addElement("PlayGenre");
                row.addElement("\\B" + genres[i] + "\\b");
                row.addElement(genreActionPrefix + encodedGenre);
                if (allMyMusic) {
                    row.addElement("SOFTKEY2=");
                    row.addElement(Skin.m_skin.getDeleteLabel());
                    row.addElement(deleteGenreCmd + encodedGenre);
                } else {
                    row.addElement("SOFTKEY2=");
                    row.addElement(Skin.m_skin.getRemoveLabel());
                    row.addElement(removeGenreCmd + encodedGenre);
                }
                row.addElement("SOFTKEY1=");
                row.addElement(Skin.m_skin.getAddToPlaylistLabel());
                row.addElement(addGenreCmd + encodedGenre);
            } else {
                row.addElement("0");
                row.addElement("\\B" + genres[i] + "\\b");
                row.addElement("");
                row.addElement("SOFTKEY2=");
                row.addElement(Skin.m_skin.getRemoveLabel());
                row.addElement(removeGenreCmd + encodedGenre);
            }
            items.addElement(row.toStringArray());
            row.removeAllElements();

            for (int j = 0; j < indices.length; j++) {
                Song song = songs[indices[j]];
                if (song.isKoz || song.isKzi) {
                    String encodedSong = UriUtils.encodeUri(song.path);
                    row.addElement("PlayGenre");
                    row.addElement(Skin.indentPrefix() + song.decorate(song.displayName));
                    row.addElement(encodedTargetSlash + j + ";" + encodedGenre);
                    if (allMyMusic) {
                        row.addElement("SOFTKEY2=");
                        row.addElement(Skin.m_skin.getDeleteLabel());
                        row.addElement("SongDelete:" + encodedSong);
                    } else {
                        row.addElement("SOFTKEY2=");
                        row.addElement(Skin.m_skin.getRemoveLabel());
                        row.addElement(removeSongCmd + indices[j]);
                    }
                    row.addElement("SOFTKEY1=");
                    row.addElement(Skin.m_skin.getAddToPlaylistLabel());
                    row.addElement(addSongCmd + encodedSong);
                    if (eqParamCache.length > 0 && song.url != null) {
                        String encodedUrl = UriUtils.encodeUri(song.url);
                        for (int p = 0; p < eqParamCache.length; p++) {
                            if (p % 3 == 2) {
                                row.addElement(eqParamCache[p] + encodedUrl);
                            } else {
                                row.addElement(eqParamCache[p]);
                            }
                        }
                    }
                } else {
                    row.addElement("0");
                    row.addElement(Skin.indentPrefix() + song.decorate(song.displayName));
                    row.addElement("");
                    row.addElement("SOFTKEY2=");
                    row.addElement(Skin.m_skin.getRemoveLabel());
                    row.addElement(removeSongCmd + indices[j]);
                }
                items.addElement(row.toStringArray());
                row.removeAllElements();
            }
        }

        // The scroll key is set before buildGenreViewUrl, and this tab's catalog goes to a
        // PlayerCanvas instead of the CatalogScreen used by the artists tab.
        ScrollState.getInstance().setKey(playlistFile);
        new PlayerCanvas(ScrollState.getInstance().buildGenreViewUrl(url),
                new Catalog("GENREVIEW", vars.toVariableArray(), items.toStringArrayArray()));
    }

    /**
     * Generates the AnimatedAlert for ViewAlbumsFromPlaylist page.
     */
    public static void showAlbumsFromPlaylist(String url) throws Exception {
        // Albums tab (ACTIVETAB 3), the last tab, so only LEFT to genres is set. Rows follow the
        // artists-tab layout grouped by album, with the same title or file-name fallback for song
        // labels.
        String[] parts = UriUtils.getParams("ViewAlbumsFromPlaylist",
                UriUtils.trimAtNextKey(url), 1);
        String playlistFile = parts[0];
        boolean allMyMusic = Playlist.isAllMyMusic(playlistFile);
        String encodedTarget = UriUtils.encodeUri(playlistFile);

        Playlist playlist = new Playlist(playlistFile);
        if (playlist.isEmpty()) {
            boolean addedRecent = Playlist.isRecentlyAdded(playlistFile);
            boolean playedRecent = Playlist.isRecentlyPlayed(playlistFile);
            String emptyCxml;
            if (allMyMusic || addedRecent) {
                emptyCxml = PlayerMenus.buildNoMusicFoundScreen(playlist.name);
            } else if (playedRecent) {
                emptyCxml = PlayerMenus.buildNoMusicInPlaylistScreen(playlist.name);
            } else {
                emptyCxml = PlayerMenus.buildNoMusicInUserPlaylistScreen(playlist.name);
            }
            new BaseScreen(url, Catalog.parse(emptyCxml));
            return;
        }

        GVector vars = new GVector();
        vars.addElement(new Variable("PAGETITLE", playlist.name));
        addCommonSoftKeys(vars);

        if (Skin.m_skin.getBrowseCategories() != null) {
            vars.addElement(new Variable("TABS", Skin.m_skin.getBrowseCategories()));
            vars.addElement(new Variable("ACTIVETAB", "3"));
            vars.addElement(new Variable("LEFT",
                    "nopush:ViewGenresFromPlaylist:" + encodedTarget));
            String[] tabUrls = new String[]{
                    "nopush:PlaylistEditor:" + encodedTarget,
                    "nopush:ViewArtistsFromPlaylist:" + encodedTarget,
                    "nopush:ViewGenresFromPlaylist:" + encodedTarget,
                    "nopush:ViewAlbumsFromPlaylist:" + encodedTarget
            };
            vars.addElement(new Variable("TABURLS", tabUrls));
        }

        Song[] songs = PlayerMenus.resolveTracks(
                FileUtil.getParentPath(playlistFile), playlist.entries);
        String[] albums = PlayerMenus.getDistinctAlbums(songs);
        String[] eqParamCache = PlayerMenus.readPlaylistIds();

        String encodedTargetSlash = encodedTarget + ";";
        // Header arguments read <playlist>;0;<album>, and album commands append the encoded album
        // to the <playlist>; prefix.
        String albumActionPrefix = encodedTargetSlash + "0;";
        String deleteAlbumCmd = "AlbumDelete:" + encodedTargetSlash;
        String removeAlbumCmd = "RemoveAlbumFromPlaylist:" + encodedTargetSlash;
        String addAlbumCmd = "PlaylistAddAlbum:" + encodedTargetSlash;
        String removeSongCmd = "RemoveSongFromPlaylist:" + encodedTargetSlash;
        String addSongCmd = "PlaylistAddSong:" + encodedTargetSlash;

        GVector items = new GVector();
        GVector row = new GVector();

        for (int i = 0; i < albums.length; i++) {
            int[] indices = PlayerMenus.indicesByAlbum(albums[i], songs);
            String encodedAlbum = UriUtils.encodeUri(albums[i]);

            // anyAvailable again checks all resolved songs, so every album header on the page
            // takes the same branch.
            if (PlayerMenus.anyAvailable(songs)) {
                row.addElement("PlayAlbum");
                row.addElement("\\B" + albums[i] + "\\b");
                row.addElement(albumActionPrefix + encodedAlbum);
                if (allMyMusic) {
                    row.addElement("SOFTKEY2=");
                    row.addElement(Skin.m_skin.getDeleteLabel());
                    row.addElement(deleteAlbumCmd + encodedAlbum);
                } else {
                    row.addElement("SOFTKEY2=");
                    row.addElement(Skin.m_skin.getRemoveLabel());
                    row.addElement(removeAlbumCmd + encodedAlbum);
                }
                row.addElement("SOFTKEY1=");
                row.addElement(Skin.m_skin.getAddToPlaylistLabel());
                row.addElement(addAlbumCmd + encodedAlbum);
            } else {
                row.addElement("0");
                row.addElement("\\B" + albums[i] + "\\b");
                row.addElement("");
                row.addElement("SOFTKEY2=");
                row.addElement(Skin.m_skin.getRemoveLabel());
                row.addElement(removeAlbumCmd + encodedAlbum);
            }
            items.addElement(row.toStringArray());
            row.removeAllElements();

            // Play arguments carry j within the album group, while Remove carries the playlist
            // position indices[j], as in the artists tab.
            for (int j = 0; j < indices.length; j++) {
                Song song = songs[indices[j]];
                if (song.isKoz || song.isKzi) {
                    String encodedSong = UriUtils.encodeUri(song.path);
                    row.addElement("PlayAlbum");
                    row.addElement(Skin.indentPrefix()
                            + song.decorate(song.title.length() > 0
                            ? song.title : song.fileName));
                    row.addElement(encodedTargetSlash + j + ";" + encodedAlbum);
                    if (allMyMusic) {
                        row.addElement("SOFTKEY2=");
                        row.addElement(Skin.m_skin.getDeleteLabel());
                        row.addElement("SongDelete:" + encodedSong);
                    } else {
                        row.addElement("SOFTKEY2=");
                        row.addElement(Skin.m_skin.getRemoveLabel());
                        row.addElement(removeSongCmd + indices[j]);
                    }
                    row.addElement("SOFTKEY1=");
                    row.addElement(Skin.m_skin.getAddToPlaylistLabel());
                    row.addElement(addSongCmd + encodedSong);
                    if (eqParamCache.length > 0 && song.url != null) {
                        String encodedUrl = UriUtils.encodeUri(song.url);
                        for (int p = 0; p < eqParamCache.length; p++) {
                            if (p % 3 == 2) {
                                row.addElement(eqParamCache[p] + encodedUrl);
                            } else {
                                row.addElement(eqParamCache[p]);
                            }
                        }
                    }
                } else {
                    row.addElement("0");
                    row.addElement(Skin.indentPrefix() + song.decorate(
                            song.title.length() > 0 ? song.title : song.fileName));
                    row.addElement("");
                    row.addElement("SOFTKEY2=");
                    row.addElement(Skin.m_skin.getRemoveLabel());
                    row.addElement(removeSongCmd + indices[j]);
                }
                items.addElement(row.toStringArray());
                row.removeAllElements();
            }
        }

        // The scroll key is set before buildAlbumViewUrl, and this tab's catalog goes to an
        // AnimatedAlert.
        ScrollState.getInstance().setKey(playlistFile);
        new AnimatedAlert(ScrollState.getInstance().buildAlbumViewUrl(url),
                new Catalog("ALBUMVIEW", vars.toVariableArray(), items.toStringArrayArray()));
    }

    /** Adds the common SOFTKEY8 (HOME), SOFTKEY9 (MM) and, on some devices, SOFTKEY10 (exit) variables. */
    private static void addCommonSoftKeys(GVector vars) {
        // showPlaylistBrowser does not call this; it gives SOFTKEY8 to help and, when the skin has
        // no mode names, gives SOFTKEY9 the store label.
        vars.addElement(new Variable("SOFTKEY8", Skin.m_skin.getGoToStoreLabel(), "0:HOME"));
        vars.addElement(new Variable("SOFTKEY9", Skin.m_skin.getGoToPlayerLabel(), "0:MM"));
        if (DeviceProfile.isPpcDevice()) {
            vars.addElement(new Variable("SOFTKEY10", Skin.m_skin.getExitLabel(), "0:exit"));
        }
    }
}
