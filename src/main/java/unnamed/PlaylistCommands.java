/*
 * Carries out playlist and song commands that arrive as parameter strings. Each public method
 * splits its parameters with UriUtils.getParams under its own command name, then loads or changes
 * a Playlist file, and ends by navigating through the UrlManager singleton, usually back with
 * backUrl or forward with gotoUrl. Filter commands resolve a playlist's entries to Song objects
 * relative to the playlist's folder, pick indices by artist, genre or album through PlayerMenus,
 * and then remove, play or copy just those entries. Deletions first append XML for the deleted
 * item to a Settings value, but only when that value already exists. Play commands end in a
 * playback URL or a download screen, and add commands end in a popup descriptor attached to the
 * popped URL.
 */
package unnamed;

import com.jalretia.mobile.Skin;

import java.io.IOException;
import java.util.Vector;

public final class PlaylistCommands
{
    /**
        @param  parms   playlistPath lineindex
     */
    public static void removeSongFromPlaylist(String parms)
        throws Exception
    {
        // The index is a line position in the playlist's entries, parsed from the second
        // parameter; a non-numeric value makes parseInt throw before the playlist is touched.
        String[] listParms = UriUtils.getParams("RemoveSongFromPlaylist", parms, 2);
        String playlistPath = listParms[0];
        int index = Integer.parseInt(listParms[1]);

        Playlist p = new Playlist(playlistPath);
        p.removeAt(index);
        UrlManager.getInstance().backUrl();
    }

    /**
        @param  parms   playlistPath artistname
     */
    public static void removeArtistFromPlaylist(String parms)
        throws Exception
    {
        String[] listParms = UriUtils.getParams("RemoveArtistFromPlaylist", parms, 2);
        String playlistPath = listParms[0];
        String artistname = listParms[1];

        Playlist p = new Playlist(playlistPath);
        String playlistNames[] = p.entries;
        Song songs[] = PlayerMenus.resolveTracks(FileUtil.getParentPath(playlistPath), playlistNames);
        // The indices from indicesByArtist are passed straight to removeIndices, so they are taken
        // as positions in entries, and every entry with that artist is removed in one call.
        int[] indices = PlayerMenus.indicesByArtist(artistname, songs);

        p.removeIndices(indices);
        UrlManager.getInstance().backUrl();
    }

    /**
        @param  parms   playlistPath genrename
     */
    public static void removeGenreFromPlaylist(String parms)
        throws Exception
    {
        String[] listParms = UriUtils.getParams("RemoveGenreFromPlaylist", parms, 2);
        String playlistPath = listParms[0];
        String genrename = listParms[1];

        Playlist p = new Playlist(playlistPath);
        String playlistNames[] = p.entries;
        Song songs[] = PlayerMenus.resolveTracks(FileUtil.getParentPath(playlistPath), playlistNames);
        // Same flow as the artist removal, with entries matched on the genre name instead.
        int[] indices = PlayerMenus.indicesByGenre(genrename, songs);

        p.removeIndices(indices);
        UrlManager.getInstance().backUrl();
    }

    /**
     @param  parms   playlistPath albumname
     */
    public static void removeAlbumFromPlaylist(String parms)
        throws Exception
    {
        String[] listParms = UriUtils.getParams("RemoveAlbumFromPlaylist", parms, 2);
        String playlistPath = listParms[0];
        String albumname = listParms[1];

        Playlist p = new Playlist(playlistPath);
        String playlistNames[] = p.entries;
        Song songs[] = PlayerMenus.resolveTracks(FileUtil.getParentPath(playlistPath), playlistNames);
        // Same flow again, matching on the album name.
        int[] indices = PlayerMenus.indicesByAlbum(albumname, songs);
        p.removeIndices(indices);
        UrlManager.getInstance().backUrl();
    }

    /**
        @param  parms   playlistPath
     */
    public static void deletePlaylist(String parms)
        throws Exception
    {
        String[] listParms = UriUtils.getParams("DeletePlaylist", parms, 1);
        String playlistPath = listParms[0];
        String xml;

        // The playlist's XML is appended to PLAYLISTDELETEXML only when that setting already holds
        // a value; a null setting means nothing is recorded. The XML must be built before
        // deleteFile, because the Playlist is read from the file being deleted.
        if ((xml = Settings.getValue("PLAYLISTDELETEXML")) != null)
        {
            Playlist p = new Playlist(playlistPath);
            String p_xml = PlaylistSync.buildPlaylistXml(p);
            Settings.setValue("PLAYLISTDELETEXML", xml + p_xml);
        }

        FileUtil.deleteFile(playlistPath);
        UrlManager.getInstance().backUrl();
    }

    /**
        @param  parms   playlistPath newName
     */
    public static void renamePlaylist(String parms)
        throws Exception
    {
        String[] listParms = UriUtils.getParams("RenamePlaylist", parms, 2);
        String playlistPath = listParms[0];
        String newName = listParms[1];

        // newPath is built from the old parent folder plus the new name, while renameFile is given
        // only the bare name, so the lookup below expects the renamed file to stay in the same
        // folder.
        String newPath = FileUtil.getParentPath(playlistPath)+newName;

        FileUtil.renameFile(playlistPath, newName);

        // findPlaylistIndex locates the renamed entry by its new full path, and that position goes
        // to modifyLine before backUrl returns to the list.
        int listIndex = PlaylistPages.findPlaylistIndex(newPath);

        UrlManager.getInstance().modifyLine(listIndex);
        UrlManager.getInstance().backUrl();
    }

    /**
        @param  parms   newName
     */
    public static void createPlaylist(String parms)
        throws Exception
    {
        String[] listParms = UriUtils.getParams("CreatePlaylist", parms, 1);
        String name = listParms[0];

        // The single parameter serves both as the file to create and as the path searched for in
        // the playlist list, so it is expected to be a full path.
        FileUtil.createFile(name);

        int listIndex = PlaylistPages.findPlaylistIndex(name);

        UrlManager.getInstance().modifyLine(listIndex);
        UrlManager.getInstance().backUrl();
    }

    /**
        @param url    songpath1 [songpath2...]
     */
    public static void deleteSongs(String url)
        throws Exception
    {
        // scrubbed is read as an integer key in the url, with 0 as the default. Only the value 1
        // turns on removal from user playlists, so 2 or a missing key leaves playlists untouched.
        int scrubbed = UriUtils.getIntParam(url, ";scrubbed=", 0);
        boolean removeFromPlaylists = (scrubbed == 1);

        // Trimming at the next key leaves only the song paths for getParams. That call gets -1
        // rather than a fixed count because the list length varies.
        String parms = UriUtils.trimAtNextKey(url);

        String[] songPathList = UriUtils.getParams("DeleteSongs", parms, -1);

        Vector songXml_list = new Vector();

        // Track XML is gathered before any file is deleted or the song cache is invalidated,
        // because findSong looks the songs up in that cache; when SONGDELETEXML is unset the list
        // stays empty.
        if (Settings.getValue("SONGDELETEXML") != null)
        {
            for (int i=0; i<songPathList.length; ++i)
            {
                Song s = SongCache.getInstance().findSong(songPathList[i]);

                songXml_list.addElement(PlaylistSync.buildTrackXml(s));
            }
        }

        if (removeFromPlaylists)
        {
            String[] playlists = Playlist.listUserPlaylists();
            for (int p=0; p<playlists.length; ++p)
            {
                Playlist playlist = null;

                // A playlist that fails to load leaves playlist null and is skipped, so one
                // unreadable file does not stop the deletion.
                try { playlist = new Playlist(playlists[p]); } catch (Exception e) { }

                if (playlist != null)
                {
                    String playlistNames[] = playlist.entries;
                    String fullNameArray[] = new String[playlistNames.length];
                    String parentPath = FileUtil.getParentPath(playlists[p]);

                    for (int i=0; i<fullNameArray.length; ++i)
                    {
                        // Each entry is turned into a full song path through the cache. An entry
                        // the cache cannot resolve is kept as written, so it can still match a
                        // deleted path given in the same form.
                        Song s = SongCache.getInstance().findSongByName(playlistNames[i], parentPath);
                        String fullName = (s != null) ? s.path : playlistNames[i];

                        fullNameArray[i] = fullName;
                    }

                    Vector indices = new Vector();

                    // remove indices that were deleted:
                    for (int i=0; i<fullNameArray.length; ++i)
                    {
                        boolean found = false;
                        for (int d=0; d<songPathList.length; ++d)
                        {
                            // Matching ignores case. For example, entries resolving to /m/a.mp3
                            // and /m/b.mp3, with /M/B.MP3 deleted, give indices [1].
                            if (fullNameArray[i].equalsIgnoreCase(songPathList[d]))
                            {
                                found = true;
                                break;
                            }
                        }

                        if (found) indices.addElement(new Integer(i));
                    }

                    // The Vector of Integer indices is unpacked into an ascending int array, the
                    // form removeIndices takes; an empty array is passed when no entry matched.
                    int[] indexArray = new int[indices.size()];
                    for (int i=0; i<indexArray.length; ++i) indexArray[i] = ((Integer)indices.elementAt(i)).intValue();

                    playlist.removeIndices(indexArray);
                }
            }
        }

        // The cache is invalidated once, after every playlist has been scanned with it and before
        // the files are removed.
        SongCache.getInstance().invalidateSongs();

        for (int i=0; i<songPathList.length; ++i)
        {
            FileUtil.deleteFile(songPathList[i]);
            // The size check limits appending to the case where XML was gathered. Each song's XML
            // is appended after its own file deletion, rereading the setting each time, so the
            // value grows one track at a time.
            if (songXml_list.size() > i)
            {
                Settings.setValue("SONGDELETEXML", Settings.getValue("SONGDELETEXML")+(String)(songXml_list.elementAt(i)));
            }
        }

        UrlManager.getInstance().backUrl();
    }


    /**
        @param  parms   playlistPath
     */
    public static void modifyPlaylist(String parms)
        throws Exception
    {
        String[] listParms = UriUtils.getParams("ModifyPlaylist", parms, 1);
        String playlistPath = listParms[0];

        Playlist p = new Playlist(playlistPath);

        // Moves the entry picked on the reorder page to the line selected now, then syncs the range
        // back to the current line so the selection does not carry over.
        p.moveEntry(ScrollState.getInstance().getMovedLine(), ScrollState.getInstance().getTargetLine());

        ScrollState.getInstance().selectMovedLine();

        UrlManager.getInstance().backUrl();
    }


    /**
        @param  parms   playlistPath
     */
    public static void playPlaylist(String parms)
        throws Exception
    {
        String[] listParms = UriUtils.getParams("PlayPlaylist", parms, 1);
        String playlistPath = listParms[0];

        Playlist p = new Playlist(playlistPath);

        // An empty playlist never reaches playback, and the screen shown depends on its kind.
        // All-music and recently-added playlists share the no-music-found screen, recently played
        // gets the empty-playlist screen, and any other playlist gets the user-playlist screen.
        if (p.isEmpty())
        {
            boolean isAllMyMusic = Playlist.isAllMyMusic(playlistPath);
            boolean isRecentlyAdded = Playlist.isRecentlyAdded(playlistPath);
            boolean isRecentlyPlayed = Playlist.isRecentlyPlayed(playlistPath);

            if (isAllMyMusic || isRecentlyAdded)
            {
                UrlManager.getInstance().gotoUrl(
                    null, PlayerMenus.buildNoMusicFoundScreen(p.name)
                );
            }
            else if (isRecentlyPlayed)
            {
                UrlManager.getInstance().gotoUrl(
                    null, PlayerMenus.buildNoMusicInPlaylistScreen(p.name)
                );
            }
            else
            {
                UrlManager.getInstance().gotoUrl(
                    null, PlayerMenus.buildNoMusicInUserPlaylistScreen(p.name)
                );
            }
            return;
        }

        String playlistNames[] = p.entries;
        Song[] songs = new Song[playlistNames.length];
        String parentPath = FileUtil.getParentPath(playlistPath);

        // Songs are resolved by entry name within the playlist's folder; an entry the cache does
        // not know stays null.
        for (int i=0; i<songs.length; ++i)
        {
            songs[i] = SongCache.getInstance().findSongByName(playlistNames[i], parentPath);
        }

        // The first resolved song flagged isKzi, in playlist order, switches to the download
        // screen for that song, with the cached names rotated from position 0 and the playlist
        // name; null entries are passed over. Without such a song, playback starts from the first
        // entry.
        for (int p_song=0; p_song<songs.length; ++p_song)
        {
            if (songs[p_song] != null && songs[p_song].isKzi)
            {
                UrlManager.getInstance().gotoUrl(
                    null, PlayerMenus.buildSongCompleteDownloadScreen(
                        songs[p_song].artist, songs[p_song].title,
                        PlayerMenus.getCachedNamesRotatedAll(0, songs), p.name
                    )
                );
                return;
            }
        }

        UrlManager.getInstance().gotoUrl(
            null, buildPlaybackUrl(PlayerMenus.getRotatedNamesAll(0, songs))
        );
    }

    /**
        @param  parms   playlistPath trackIndex
     */
    public static void playSong(String parms)
        throws Exception
    {
        String[] listParms = UriUtils.getParams("PlaySong", parms, 2);
        String playlistPath = listParms[0];
        int playIndex = Integer.parseInt(listParms[1]);

        Playlist p = new Playlist(playlistPath);
        String playlistNames[] = p.entries;
        Song[] songs = new Song[playlistNames.length];
        String parentPath = FileUtil.getParentPath(playlistPath);

        for (int i=0; i<songs.length; ++i)
        {
            songs[i] = SongCache.getInstance().findSongByName(playlistNames[i], parentPath);
        }

        // playIndex indexes songs directly, so it must lie within the playlist's entries. The
        // isKzi check and both rotations start at that position; with five entries and playIndex
        // 3, the rotation begins at entry 3.
        if (songs[playIndex] != null && songs[playIndex].isKzi)
        {
            UrlManager.getInstance().gotoUrl(
                null, PlayerMenus.buildSongCompleteDownloadScreen(
                    songs[playIndex].artist, songs[playIndex].title,
                    PlayerMenus.getCachedNamesRotatedAll(playIndex, songs), p.name
                )
            );
            return;
        }

        UrlManager.getInstance().gotoUrl(
            null, buildPlaybackUrl(PlayerMenus.getRotatedNamesAll(playIndex, songs))
        );
    }

    /**
        @param  parms   playlistPath trackIndex artistname
     */
    public static void playArtist(String parms)
        throws Exception
    {
        String[] listParms = UriUtils.getParams("PlayArtist", parms, 3);
        String playlistPath = listParms[0];
        int playIndex = Integer.parseInt(listParms[1]);
        String artistname = listParms[2];

        Playlist p = new Playlist(playlistPath);
        String playlistNames[] = p.entries;
        String parentPath = FileUtil.getParentPath(playlistPath);
        Song songs_all[] = PlayerMenus.resolveTracks(parentPath, playlistNames);
        int[] indices = PlayerMenus.indicesByArtist(artistname, songs_all);

        // playIndex counts within the artist's matches, not the whole playlist, so it is mapped
        // through indices. Example: indices {2,5,9} and playIndex 1 gives song 5. The rotated
        // order starts from that match.
        if (songs_all[indices[playIndex]].isKzi)
        {
            UrlManager.getInstance().gotoUrl(
                null, PlayerMenus.buildSongCompleteDownloadScreen(
                    songs_all[indices[playIndex]].artist, songs_all[indices[playIndex]].title,
                    PlayerMenus.getCachedNamesRotated(playIndex, indices, songs_all), artistname
                )
            );
            return;
        }

        // getRotatedNames also receives indices, so the playback list is built from the artist's
        // matched songs only.
        UrlManager.getInstance().gotoUrl(
            null, buildPlaybackUrl(PlayerMenus.getRotatedNames(playIndex, indices, songs_all))
        );
    }

    /**
        @param  parms   playlistPath trackIndex genrename
     */
    public static void playGenre(String parms)
        throws Exception
    {
        String[] listParms = UriUtils.getParams("PlayGenre", parms, 3);
        String playlistPath = listParms[0];
        int playIndex = Integer.parseInt(listParms[1]);
        String genrename = listParms[2];

        Playlist p = new Playlist(playlistPath);
        String playlistNames[] = p.entries;
        String parentPath = FileUtil.getParentPath(playlistPath);
        Song songs_all[] = PlayerMenus.resolveTracks(parentPath, playlistNames);
        int[] indices = PlayerMenus.indicesByGenre(genrename, songs_all);

        // The chosen song is read directly, so the matched index must resolve to a Song, and
        // playIndex must be below indices.length. The genre name takes the place of the playlist
        // name in the download screen.
        if (songs_all[indices[playIndex]].isKzi)
        {
            UrlManager.getInstance().gotoUrl(
                null, PlayerMenus.buildSongCompleteDownloadScreen(
                    songs_all[indices[playIndex]].artist, songs_all[indices[playIndex]].title,
                    PlayerMenus.getCachedNamesRotated(playIndex, indices, songs_all), genrename
                )
            );
            return;
        }

        UrlManager.getInstance().gotoUrl(
            null, buildPlaybackUrl(PlayerMenus.getRotatedNames(playIndex, indices, songs_all))
        );
    }

    /**
        @param  parms   playlistPath trackIndex albumname
     */
    public static void playAlbum(String parms)
        throws Exception
    {
        String[] listParms = UriUtils.getParams("PlayAlbum", parms, 3);
        String playlistPath = listParms[0];
        int playIndex = Integer.parseInt(listParms[1]);
        String albumname = listParms[2];

        Playlist p = new Playlist(playlistPath);
        String playlistNames[] = p.entries;
        String parentPath = FileUtil.getParentPath(playlistPath);
        Song songs_all[] = PlayerMenus.resolveTracks(parentPath, playlistNames);
        int[] indices = PlayerMenus.indicesByAlbum(albumname, songs_all);

        // Same mapping as the genre case, with the album name passed to the download screen in
        // place of the playlist name.
        if (songs_all[indices[playIndex]].isKzi)
        {
            UrlManager.getInstance().gotoUrl(
                null, PlayerMenus.buildSongCompleteDownloadScreen(
                    songs_all[indices[playIndex]].artist, songs_all[indices[playIndex]].title,
                    PlayerMenus.getCachedNamesRotated(playIndex, indices, songs_all), albumname
                )
            );
            return;
        }

        UrlManager.getInstance().gotoUrl(
            null, buildPlaybackUrl(PlayerMenus.getRotatedNames(playIndex, indices, songs_all))
        );
    }

    /**
        @param  parms   songpath playlistPath
     */
    public static void addSongToPlaylist(String parms)
        throws Exception
    {
        String[] listParms = UriUtils.getParams("AddSongToPlaylist", parms, 2);
        String songPath = listParms[0];
        String playlistPath = listParms[1];

        // The target file is created before the Playlist is loaded from it, and the song goes to
        // the front of the list rather than the end.
        FileUtil.createFile(playlistPath);

        Playlist p = new Playlist(playlistPath);
        p.addToFront(songPath);

        // The playlist name and the title are wrapped between \B and \b.
        String p_name = "\\B" + p.name + "\\b";
        String ok_label = "\\B" + Skin.m_skin.getPlaylistUpdatedTitle() + "\\b";
        String msg = Skin.m_skin.getSongAddedMessage(p_name);
        int delay = Skin.splashWarningTime();
        // The popup descriptor is one tab-separated line: the POPUP= key, the title, the message,
        // the display delay and the action 0:back, ended by a newline.
        String popDesc = "POPUP=\t"+ok_label+"\t"+msg+"\t"+delay+"\t"+"0:back"+"\n";

        // The descriptor is URL-encoded and appended as catalogVariable to the URL returned by
        // popUrl, and gotoUrl then navigates to that combined URL.
        UrlManager.getInstance().gotoUrl(
            null,
            UrlManager.getInstance().popUrl()+";catalogVariable=" + UriUtils.encodeUri(popDesc)
        );
    }


    /**
        @param  parms   playlistPath artistname targetPlaylistPath
     */
    public static void addArtistToPlaylist(String parms)
        throws Exception
    {
        String[] listParms = UriUtils.getParams("AddArtistToPlaylist", parms, 3);
        String playlistPath = listParms[0];
        String artistname = listParms[1];
        // The third parameter names the playlist that receives the songs, while the first is the
        // playlist the songs are read from.
        String fullname = listParms[2];

        Playlist p = new Playlist(playlistPath);
        String nameList[] = p.entries;
        String parentPath = FileUtil.getParentPath(playlistPath);
        Song songs_all[] = PlayerMenus.resolveTracks(parentPath, nameList);
        int[] indices = PlayerMenus.indicesByArtist(artistname, songs_all);
        // Only the names of the matched songs are collected for copying.
        String songList[] = PlayerMenus.getNamesAt(indices, songs_all);

        showAddPopup(fullname, songList);
    }

    /**
        @param  parms   playlistPath genrename targetPlaylistPath
     */
    public static void addGenreToPlaylist(String parms)
        throws Exception
    {
        String[] listParms = UriUtils.getParams("AddGenreToPlaylist", parms, 3);
        String playlistPath = listParms[0];
        String genrename = listParms[1];
        String fullname = listParms[2];

        Playlist p = new Playlist(playlistPath);
        String playlistNames[] = p.entries;
        String parentPath = FileUtil.getParentPath(playlistPath);
        Song songs_all[] = PlayerMenus.resolveTracks(parentPath, playlistNames);
        int[] indices = PlayerMenus.indicesByGenre(genrename, songs_all);
        // Same flow as the artist copy, matching on genre.
        String songList[] = PlayerMenus.getNamesAt(indices, songs_all);

        showAddPopup(fullname, songList);
    }

    /**
     * @param  parms   playlistPath albumname targetPlaylistPath
     */
    public static void addAlbumToPlaylist(String parms)
        throws Exception
    {
        String[] listParms = UriUtils.getParams("AddAlbumToPlaylist", parms, 3);
        String playlistPath = listParms[0];
        String albumname = listParms[1];
        String fullname = listParms[2];

        Playlist p = new Playlist(playlistPath);
        String playlistNames[] = p.entries;
        String parentPath = FileUtil.getParentPath(playlistPath);
        Song songs_all[] = PlayerMenus.resolveTracks(parentPath, playlistNames);
        int[] indices = PlayerMenus.indicesByAlbum(albumname, songs_all);
        // Same flow again, matching on album.
        String songList[] = PlayerMenus.getNamesAt(indices, songs_all);

        showAddPopup(fullname, songList);
    }

    /**
     * Creates the target file, appends the given names with addEntries, and shows the same kind of
     * popup as addSongToPlaylist. Unlike that method, it adds names through addEntries rather than
     * at the front.
     */
    private static void showAddPopup(String fullname, String[] songList)
        throws Exception
    {
        FileUtil.createFile(fullname);
        Playlist p = new Playlist(fullname);

        p.addEntries(songList);

        String p_name = "\\B" + p.name + "\\b";
        String ok_label = "\\B" + Skin.m_skin.getPlaylistUpdatedTitle() + "\\b";
        // The plural message is used only for more than one song, so 3 names give
        // getSongsAddedMessage; one song, and also an empty list, gets the singular message.
        String msg = (songList.length > 1) ? Skin.m_skin.getSongsAddedMessage(p_name) : Skin.m_skin.getSongAddedMessage(p_name);
        int delay = Skin.splashWarningTime();
        String popDesc = "POPUP=\t"+ok_label+"\t"+msg+"\t"+delay+"\t"+"0:back"+"\n";

        UrlManager.getInstance().gotoUrl(null, UrlManager.getInstance().popUrl()+";catalogVariable=" + UriUtils.encodeUri(popDesc));
    }

    /**
     * Returns a URL in both cases, so callers can hand the result straight to gotoUrl.
     */
    private static String buildPlaybackUrl(String[] songArray)
        throws IOException
    {
        if (songArray.length > 0)
        {
            StringBuffer buffer = new StringBuffer();
            buffer.append("Playback:");
            // Each name is URL-encoded, and names are joined by ';' with none after the last. Two
            // names a and b that encode unchanged give Playback:a;b.
            for (int i=0; i<songArray.length; ++i)
            {
                buffer.append(UriUtils.encodeUri(songArray[i]));
                if (i < songArray.length-1) buffer.append(";");
            }
            return buffer.toString();
        }
        else
        {
            // With no playable names, the result is the popped URL carrying a no-playable-songs
            // popup. Its descriptor has four fields, without the 0:back action used by the add
            // popups.
            String ok_label = "\\B" + Skin.m_skin.getNoPlayableSongsTitle() + "\\b";
            String msg = Skin.m_skin.getNoPlayableSongsMessage();
            int delay = Skin.splashWarningTime();
            String popDesc = "POPUP=\t"+ok_label+"\t"+msg+"\t"+delay+"\n";

            return UrlManager.getInstance().popUrl()+";catalogVariable=" + UriUtils.encodeUri(popDesc);
        }
    }

}
