/*
 * Synchronises the phone's playlists with a remote sync service in one blocking call to
 * syncPlaylists. It sends a PlaylistCollection document holding the reserved list of all songs
 * (read from AllMyMusic.m3u), every loadable user playlist and any stored delete fragments, then
 * reads a PlaylistMods reply. The reply is applied in two passes: first the reserved list's items
 * delete local tracks or create stub track files, then the other playlists are deleted or
 * rewritten against a freshly read song list. Only after a final completion request succeeds are
 * the stored delete fragments and the change flags cleared, so a failed sync leaves them to be
 * sent again.
 */
package unnamed;

import com.jalretia.mobile.GDebug;
import com.jalretia.mobile.Skin;
import com.jalretia.mobile.SubMIDletGroove;
import com.jalretia.mobile.media.Id3Header;
import com.jalretia.mobile.media.KozHeader;
import com.jalretia.mobile.util.GHex;
import com.jalretia.mobile.util.GVector;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class PlaylistSync {
	/**
	 * An exception from resolving songs, the reply or a file operation propagates out and skips
	 * the clean-up and the backUrl call at the end. Changes already applied by the passes stay
	 * applied.
	 */
	public static void syncPlaylists() throws Exception {
		Playlist.deleteSystemPlaylists();

		String syncPath = SubMIDletGroove.MY_MUSIC + "AllMyMusic.m3u";

		Playlist noSyncPlaylist = new Playlist(syncPath);
		String[] userPlaylistNames = Playlist.listUserPlaylists();
		Vector/* <Playlist> */userPlaylists = new Vector();
		// A user playlist that fails to load is dropped silently. It is neither sent nor matched
		// by guid later, so a server delete for it only logs a warning.
		for (int i = 0; i < userPlaylistNames.length; i++) {
			try {
				userPlaylists.addElement(new Playlist(userPlaylistNames[i]));
			} catch (Exception e) {
			}
		}
		Playlist[] userPlaylistArray = new Playlist[userPlaylists.size()];
		userPlaylists.copyInto(userPlaylistArray);
		String[] songNames = noSyncPlaylist.entries;
		Song[] songs = new Song[songNames.length];
		String songListDir = FileUtil.getParentPath(noSyncPlaylist.path);
		// Each entry is resolved relative to the reserved list's own directory. One unresolved
		// entry aborts the sync with an IOException before anything is sent.
		for (int i = 0; i < songs.length; i++) {
			songs[i] = SongCache.getInstance().findSongByName(songNames[i],
					songListDir);
			if (songs[i] == null) {
				throw new IOException("Playlist.syncPlaylists "
						+ noSyncPlaylist.name + " reconcile error");
			}
		}
		String xml = buildSyncXml(noSyncPlaylist, songs, userPlaylistArray); // create
																			// xml
																			// file
		DownloadStream s = null;
		try {
			WaitScreen wait = UrlManager.getInstance().waitScreen;
			if (wait != null) {
				// Progress runs as steps 1 to 5 of 5. The wait screen is read from waitScreen again
				// before each step because it can be replaced or cleared meanwhile.
				wait.message = Skin.m_skin.getSynchingMessage(1, 5);
			}
			// The built XML is URI-encoded before it goes into the request body for the sync
			// service.
			s = new DownloadStream(ServiceUrls.syncServiceUrl,
					ServiceUrls.buildSyncRequestBody(UriUtils.encodeUri(xml),
							false), 0);
			DocumentReader r;
			wait = UrlManager.getInstance().waitScreen;
			if (wait != null) {
				wait.message = Skin.m_skin.getSynchingMessage(2, 5);
			}
			r = new DocumentReader(s);
			XmlElement root = r.document;
			// The stream is closed and nulled right after parsing, so the finally block won't
			// close it a second time.
			s.close();
			s = null;
			// An Error root becomes an IOException, and a missing code or msg child shows as "?".
			// For example, a reply with code 7 and no msg gives "error code = 7, error msg = ?".
			if (root.name.equals("Error")) {
				String error = root.getChildText("code");
				String msg = root.getChildText("msg");
				if (error == null)
					error = "?";
				if (msg == null)
					msg = "?";
				throw new IOException("Playlist.syncPlaylists error code = "
						+ error + ", error msg = " + msg);
			}
			if (!root.name.equals("PlaylistMods")) {
				throw new IOException(
						"Playlist.syncPlaylists invalid root element name = "
								+ root.name);
			}
			String version = root.getChildText("version");
			if (version == null) {
				throw new IOException("Playlist.syncPlaylists missing version");
			}
			// Only version "1.0" exactly is accepted, so "1.1" or "1" fails the sync.
			if (!version.equals("1.0")) {
				throw new IOException("Playlist.syncPlaylists invalid version = "
						+ version);
			}
			wait = UrlManager.getInstance().waitScreen;
			if (wait != null) {
				wait.message = Skin.m_skin.getSynchingMessage(3, 5);
			}
			XmlElement[] playlistElements = root.getChildren("playlist");
			// handle tracks in the reserved playlist
			playlistLoop: for (int p = 0; p < playlistElements.length; ++p) {
				String name = playlistElements[p].getChildText("name");
				if (name == null) {
					logSyncWarning("missing name for playlist");
					continue;
				}
				if (!name.equals("RESERVEDPHONELIST"))
					continue;
				String guid = playlistElements[p].getChildText("guid");
				if (guid == null) {
					logSyncWarning("missing guid for " + name + " playlist");
					continue;
				}
				XmlElement[] itemElements = playlistElements[p]
						.getChildren("item");
				// Items are matched against the songs resolved from the reserved list before the
				// upload, so a delete can only hit a track that was listed in AllMyMusic.m3u.
				for (int i = 0; i < itemElements.length; ++i) {
					// call separate function to handle transfer of individual
					// items
					processPlaylistItem(itemElements[i], name, songs);
				}
				break playlistLoop;
			}
			// handle create and delete updates to playlists
			songs = SongCache.getInstance().getAllSongs();
			// generate user created playlists
			wait = UrlManager.getInstance().waitScreen;
			if (wait != null) {
				wait.message = Skin.m_skin.getSynchingMessage(4, 5);
			}
			// The second pass goes over every playlist element using the full song list just
			// re-read from the cache. The first pass may have invalidated the cache by deleting
			// files or writing stubs, and re-reading lets items here refer to those stubs by
			// transaction id.
			for (int p = 0; p < playlistElements.length; ++p) {
				processPlaylist(playlistElements[p], userPlaylistArray, songs);
			}
			wait = UrlManager.getInstance().waitScreen;
			if (wait != null) {
				wait.message = Skin.m_skin.getSynchingMessage(5, 5);
			}
			// The completion request's reply is parsed, but its content is not checked. Only a
			// failure to fetch or parse it stops the sync here.
			s = new DownloadStream(ServiceUrls.buildSyncCompleteUrl(), null, 0);
			new DocumentReader(s);
			s.close();
			s = null;
			// reset "toupload", "todelete" xml lists
			Settings.setValue("PLAYLISTDELETEXML", "");
			Settings.setValue("SONGDELETEXML", "");
			// clear the change flag on all playlists
			String[] plist = Playlist.listAllPlaylists();
			// Lists every playlist, not just user ones, and clears each one's change flag. A
			// playlist that fails to load is skipped.
			for (int i = 0; i < plist.length; ++i) {
				Playlist current = null;
				try {
					String name = plist[i];
					current = new Playlist(name); // get playlist
				} catch (Exception e) {
				}
				if (current != null) {
					current.clearChangeFlag();
				}
			}
		} finally {
			// Closes a stream left open by an exception. A close failure is swallowed so that the
			// original exception is the one thrown.
			if (s != null) {
				try {
					s.close();
				} catch (IOException e) {
				}
			}
		}
		// Reached only when every step above succeeded.
		UrlManager.getInstance().backUrl();
	}

	/**
	 * Builds one item fragment with both flags set to "1". The transactionid element is left out
	 * when the song has no url, and genre and duration are always empty.
	 */
	public static String buildTrackXml(Song song) throws IOException {
		StringBuffer buffer = new StringBuffer();
		buffer.append("<item>");
		if (song.url != null)
			buffer.append("<transactionid>")
					.append(XmlInputStream.escape(song.url))
					.append("</transactionid>");
		buffer.append("<trackname>").append(XmlInputStream.escape(song.title))
				.append("</trackname>");
		buffer.append("<artistname>")
				.append(XmlInputStream.escape(song.artist))
				.append("</artistname>");
		buffer.append("<albumname>").append(XmlInputStream.escape(song.album))
				.append("</albumname>");
		buffer.append("<genre/>");
		buffer.append("<duration/>");
		buffer.append("<changeflag>").append(XmlInputStream.escape("1"))
				.append("</changeflag>");
		buffer.append("<deleteflag>").append(XmlInputStream.escape("1"))
				.append("</deleteflag>");
		buffer.append("<trackfilename>")
				.append(XmlInputStream.escape(song.path))
				.append("</trackfilename>");
		buffer.append("</item>");
		return buffer.toString();
	}

	/**
	 * Builds a playlist fragment with no items and both flags set to "1". Only guid and name come
	 * from the playlist.
	 */
	public static String buildPlaylistXml(Playlist playlist) throws IOException {
		StringBuffer buffer = new StringBuffer();
		buffer.append("<playlist>");
		buffer.append("<guid>").append(XmlInputStream.escape(playlist.guid))
				.append("</guid>");
		buffer.append("<name>").append(XmlInputStream.escape(playlist.name))
				.append("</name>");
		buffer.append("<changeflag>").append(XmlInputStream.escape("1"))
				.append("</changeflag>");
		buffer.append("<deleteflag>").append(XmlInputStream.escape("1"))
				.append("</deleteflag>");
		buffer.append("</playlist>");
		return buffer.toString();
	}

	/**
	 * Builds the upload document. The first playlist is the reserved one, sent under the fixed
	 * name RESERVEDPHONELIST with the real list's guid and change flag and full metadata for each
	 * song. Every user playlist follows with its own guid, name and change flag. Every delete flag
	 * written here is "0", so deletions travel only in the stored fragments appended from
	 * settings.
	 */
	private static String buildSyncXml(Playlist currentNoSyncList,
			Song[] songs, Playlist[] playlists) throws Exception {
		// assemble the playlist collection XML
		StringBuffer buffer = new StringBuffer();
		buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		buffer.append("<PlaylistCollection>");
		buffer.append("<version>").append(XmlInputStream.escape("1.0"))
				.append("</version>");
		buffer.append("<playlist>");
		buffer.append("<guid>").append(
				XmlInputStream.escape(currentNoSyncList.guid)).append("</guid>");
		buffer.append("<name>").append(
				XmlInputStream.escape("RESERVEDPHONELIST")).append("</name>");
		buffer.append("<changeflag>").append(
				XmlInputStream.escape(currentNoSyncList.changeFlag)).append(
				"</changeflag>");
		buffer.append("<deleteflag>").append(XmlInputStream.escape("0")).append(
				"</deleteflag>");
		for (int i = 0; i < songs.length; ++i) {
			buffer.append("<item>");
			if (songs[i].url != null) {
				buffer.append("<transactionid>").append(
						XmlInputStream.escape(songs[i].url)).append(
						"</transactionid>");
			}
			buffer.append("<trackname>").append(
					XmlInputStream.escape(songs[i].title)).append("</trackname>");
			buffer.append("<artistname>").append(
					XmlInputStream.escape(songs[i].artist)).append(
					"</artistname>");
			buffer.append("<albumname>").append(
					XmlInputStream.escape(songs[i].album)).append("</albumname>");
			buffer.append("<genre/>");
			buffer.append("<duration/>");
			buffer.append("<changeflag>").append(XmlInputStream.escape("1")).append(
					"</changeflag>");
			buffer.append("<deleteflag>").append(XmlInputStream.escape("0")).append(
					"</deleteflag>");
			buffer.append("<trackfilename>").append(
					XmlInputStream.escape(songs[i].path)).append("</trackfilename>");
			buffer.append("</item>");
		}
		// The stored song-delete fragment is appended verbatim and unescaped inside the reserved
		// playlist, so it must already be well-formed item XML.
		String songDeleteXml = Settings.getValue("SONGDELETEXML");
		if (songDeleteXml != null) {
			buffer.append(songDeleteXml);
		}
		buffer.append("</playlist>");
		for (int p = 0; p < playlists.length; ++p) {
			String[] songFileNames = playlists[p].entries;
			String songListDir = FileUtil.getParentPath(playlists[p].path);
			buffer.append("<playlist>");
			buffer.append("<guid>").append(
					XmlInputStream.escape(playlists[p].guid)).append("</guid>");
			buffer.append("<name>").append(
					XmlInputStream.escape(playlists[p].name)).append("</name>");
			buffer.append("<changeflag>").append(
					XmlInputStream.escape(playlists[p].changeFlag)).append(
					"</changeflag>");
			buffer.append("<deleteflag>")
					.append(XmlInputStream.escape("0"))
					.append("</deleteflag>");
			// Each user playlist item carries a transactionid when the cached song has a url, and
			// the raw entry name otherwise. For example, an entry "a.mp3" with no cached match
			// gives <item><trackfilename>a.mp3</trackfilename></item>. Unlike in the reserved
			// list, an unresolved entry here is still sent.
			for (int i = 0; i < songFileNames.length; ++i) {
				Song current = SongCache.getInstance().findSongByName(
						songFileNames[i], songListDir);
				buffer.append("<item>");
				if (current != null && current.url != null) {
					buffer.append("<transactionid>")
							.append(XmlInputStream.escape(current.url))
							.append("</transactionid>");
				} else {
					buffer.append("<trackfilename>").append(
							XmlInputStream.escape(songFileNames[i])).append(
							"</trackfilename>");
				}
				buffer.append("</item>");
			}
			buffer.append("</playlist>");
		}
		// The playlist-delete fragment goes after all playlists, directly inside
		// PlaylistCollection, and is likewise unescaped.
		String playlistDeleteXml = Settings.getValue("PLAYLISTDELETEXML");
		if (playlistDeleteXml != null) {
			buffer.append(playlistDeleteXml);
		}
		buffer.append("</PlaylistCollection>");
		return buffer.toString();
	}

	/**
	 * Encodes the transaction id once with Encoder.encodeString and returns the path of the first
	 * song whose matchesHash accepts it. It returns null when no song matches or the array is
	 * empty.
	 */
	private static String findTrackFilenameByTskp(String transactionid,
			Song[] songs) throws IOException {
		String tskp = Encoder.encodeString(transactionid);
		String trackfilename = null;
		for (int i = 0; i < songs.length; ++i) {
			if (songs[i].matchesHash(tskp)) {
				trackfilename = songs[i].path;
				break;
			}
		}
		return trackfilename;
	}

	/**
	 * Returns the path, not the name, of the first playlist with an equal guid, or null if there
	 * is none. Callers use the result as a file to delete or overwrite.
	 */
	private static String findPlaylistNameByGuid(String guid,
			Playlist[] playlists) {
		String name = null;
		for (int i = 0; i < playlists.length; ++i) {
			if (playlists[i].guid.equals(guid)) {
				name = playlists[i].path;
				break;
			}
		}
		return name;
	}

	/**
	 * Applies one item of the reserved list. A missing piece only logs a warning and returns, so
	 * one bad item doesn't stop the sync, while a failed delete or stub write throws and does stop
	 * it.
	 */
	private static void processPlaylistItem(XmlElement itemElement,
			String playlistname, Song[] songs) throws Exception {
		String error;
		String artist;
		String tracklength;
		String tracktitle;
		String albumname;
		String tskp = null;
		String deleteflag;
		String changeflag;
		tskp = itemElement.getChildText("transactionid");
		if (tskp == null) {
			error = "missing transactionid for " + playlistname
					+ " playlist item";
			logSyncWarning(error);
		} else {
			deleteflag = itemElement.getChildText("deleteflag");
			if (deleteflag == null) {
				error = "missing deleteflag for " + playlistname
						+ " playlist item";
				logSyncWarning(error);
			} else if (deleteflag.equals("1")) { // look for one delete entry
				String path = null;
				path = findTrackFilenameByTskp(tskp, songs); // look up in the
																// song cache
				if (path != null) {
					// if there is a match then delete
					// clear the cache here
					SongCache.getInstance().invalidateSongs();
					FileUtil.deleteFile(path);
				} else {
					// no match
					logSyncWarning("unable to find song with matching tskp");
					return;
				}
			} else {
				// The changeflag must be present, but its value isn't checked.
				changeflag = itemElement.getChildText("changeflag");
				if (changeflag == null) {
					error = "missing changeflag for " + playlistname
							+ " playlist item";
					logSyncWarning(error);
				} else {
					artist = itemElement.getChildText("artistname");
					tracklength = itemElement.getChildText("duration");
					tracktitle = itemElement.getChildText("trackname");
					albumname = itemElement.getChildText("albumname");
					// Artist and track name are required. Duration and album are optional and
					// become ID3 frames only when present.
					if (artist == null || tracktitle == null) {
						error = "missing kzi stub parameters for "
								+ playlistname + " playlist item";
						logSyncWarning(error);
					} else {
						// The transaction id is encoded with Encoder.encodeString here and then
						// encoded again inside uploadTrackFile. Arguments line up by position, so
						// the artist lands in the parameter named title and ends up in the TPE1
						// frame.
						uploadTrackFile(Encoder.encodeString(tskp), tracktitle,
								artist, tracklength, albumname);
					}
				}
			}
		}
	}

	/**
	 * Applies one non-reserved playlist from the reply. A delete flag of "1" removes the local
	 * file with the same guid, and any other value writes the playlist's items into a file. A
	 * missing guid, change flag or delete flag only logs a warning.
	 */
	private static void processPlaylist(XmlElement playlistItem,
			Playlist[] userPlaylists, Song[] songs) throws IOException {
		String error;
		String guid;
		String changeflag;
		String deleteflag;
		String playlistName = playlistItem.getChildText("name");
		// The reserved list, and a playlist without a name, were already handled in the first pass.
		if (playlistName == null || playlistName.equals("RESERVEDPHONELIST")) {
			return;
		}
		guid = playlistItem.getChildText("guid");
		changeflag = playlistItem.getChildText("changeflag");
		deleteflag = playlistItem.getChildText("deleteflag");
		if (guid == null || changeflag == null || deleteflag == null) {
			error = "missing parameter for " + playlistName + " playlist";
			logSyncWarning(error);
		} else {
			if (deleteflag.equals("1")) { // look for one delete entry
				// find the matching local playlist and delete it
				String playlistFileName = findPlaylistNameByGuid(guid,
						userPlaylists);
				if (playlistFileName != null) {
					FileUtil.deleteFile(playlistFileName);
				} else {
					logSyncWarning("unable to find playlist with matching guid");
					return;
				}
			} else {
				// The target file is the existing local playlist with this guid. Otherwise the
				// condition assigns MY_MUSIC plus the converted name and writes there only if
				// isUserPlaylist accepts it. For example, an unknown guid named "Road" writes to
				// MY_MUSIC + toFileName("Road") unless isUserPlaylist rejects that path.
				String filename = findPlaylistNameByGuid(guid, userPlaylists);
				if (filename == null
						&& !Playlist.isUserPlaylist(filename = SubMIDletGroove.MY_MUSIC
								+ Playlist.toFileName(playlistName))) {
					logSyncWarning(playlistName + " is a reserved playlist name");
				} else {
					XmlElement[] itemElements = playlistItem
							.getChildren("item");
					GVector filenames = new GVector();
					// For each item, the cached track matching its transaction id wins, then its
					// trackfilename. An item with neither is dropped with a warning, so the
					// written list can be shorter than the reply's.
					for (int i = 0; i < itemElements.length; ++i) {
						// prefer the cached track matching the transaction id
						String tskp = itemElements[i].getChildText("transactionid");
						String cachedFilename;
						if (tskp != null
								&& (cachedFilename = findTrackFilenameByTskp(tskp, songs)) != null) {
							filenames.addElement(cachedFilename);
						} else {
							String trackFilename = itemElements[i]
									.getChildText("trackfilename");
							if (trackFilename != null) {
								// using the filename
								filenames.addElement(trackFilename);
							} else {
								logSyncWarning("unable to find user playlist item");
							}
						}
					}
					// Constructing the Playlist from the file name, guid and collected entries is
					// the only step taken to store it, and the object isn't kept.
					new Playlist(filename, guid, filenames.toStringArray());
				}
			}
		}
	}

	/**
	 * Prints to GDebug.out with a "Sync Warning:  " prefix and never stops the sync.
	 */
	private static void logSyncWarning(String msg) throws IOException {
		msg = "Sync Warning:  " + msg;
		GDebug.out.println(msg);
	}

	// creates a stub track file for a synced item
	private static void uploadTrackFile(String tskp, String trackname,
			String title, String tracklength, String albumname)
			throws Exception {
		// The Encoder is built on each call with fixed arguments. Its output for the id's bytes,
		// taken in the platform's default encoding, is hex-encoded into the KTID frame.
		Encoder encoder = new Encoder(true,
				2,
				"ENCODER_SECRET_1_PLACEHOLDER",
				"ENCODER_SECRET_2_PLACEHOLDER", null);
		byte[] aesBytes = encoder.encodeBytes(tskp.getBytes());
		String hexString = GHex.encode(aesBytes, false);
		// The stub holds only headers: the ID3 frames, then the KozHeader.
		Id3Header idh = new Id3Header();
		if (tracklength != null) {
			idh.addFrame("TLEN", tracklength);
		}
		idh.addFrame("TPE1", title);
		idh.addFrame("TIT2", trackname);
		if (albumname != null) {
			idh.addFrame("TALB", albumname);
		}
		idh.addFrame("KTID", hexString);
		KozHeader kozh = new KozHeader(2);
		// write the stub file
		FileConnection connection = null;
		OutputStream os = null;
		try {
			// The cache is invalidated before writing, so the next getAllSongs call re-reads the
			// song list and can see the new stub.
			SongCache.getInstance().invalidateSongs();
			String path = SubMIDletGroove.MY_MUSIC;
			// The file name is derived from the ID3 header and the directory by
			// FileUtil.buildFileName, then passed through Song.toKziName.
			String filename = Song.toKziName(FileUtil.buildFileName(idh, path));
			path += filename;
			connection = FileUtil.openConnection(path, Connector.READ_WRITE);
			// FileConnection.create throws an IOException if the file already exists, and that
			// aborts the whole sync.
			connection.create();
			os = connection.openOutputStream();
			idh.write(os);
			kozh.write(os);
			os.flush();
		} finally {
			// The stream is closed before its connection. Close errors are swallowed so they can't
			// hide an earlier exception.
			if (os != null) {
				try {
					os.close();
				} catch (Exception e) {
				}
			}
			if (connection != null) {
				try {
					connection.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
