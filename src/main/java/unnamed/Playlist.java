/*
 * Reads, syncs and rewrites m3u playlist files that begin with a #guid= line and a #changeflag=
 * line, followed by one song path per line. A Playlist object holds the parsed entries of one
 * file. Every mutator builds a new entries array, sets changeFlag to "1" and rewrites the whole
 * file through writePlaylist. For All My Music and the Recently Added and Recently Played names,
 * loading also reconciles the entries with SongCache. Static helpers list playlist paths, map
 * paths to display names and check names typed for new playlists.
 */
package unnamed;

import com.jalretia.mobile.Skin;
import com.jalretia.mobile.SubMIDletGroove;
import com.jalretia.mobile.io.GBufferedOutputStream;
import com.jalretia.mobile.util.GUtil;
import com.jalretia.mobile.util.GVector;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class Playlist
{
// system playlists
	private static final String allMusicTitle = Skin.m_skin.getMyMusicLabel();
	/**
	 * These are parallel arrays. toDisplayName returns systemTitles[i] for the path MY_MUSIC +
	 * systemFileNames[i], so both arrays must keep the same length and order.
	 */
	private static final String systemFileNames[] = {};
	private static final String systemTitles[] = {};

// accessible data
	public String entries[];
	/**
	 * Holds the text after #changeflag=. Every mutator and the new-file constructor set it to "1".
	 * Only clearChangeFlag sets it to "0".
	 */
	public String changeFlag;
	public final String path; // including parent path
	public final String name; // display name
	/**
	 * Holds the text after #guid=, or a fresh UUID from Registration when the file had no such
	 * line. It never changes after construction and is written first on every save.
	 */
	public final String guid;

	/**
	 * Loads an existing file in a fixed order. It reads the lines, takes the first #guid= and
	 * #changeflag= lines, and keeps the other non-# lines as entries. It then lets syncPlaylist
	 * adjust those entries. The file is rewritten only when sync changed something or a header was
	 * missing, so a complete, unchanged file is not written. Exceptions from reading, SongCache or
	 * writing propagate out of the constructor.
	 */
	public Playlist(String _path)
	throws
		Exception
	{
		path = _path ;
		name = Playlist.toDisplayName(path) ;

	// read lines
		final Vector lines = new Vector();
		Playlist.readEntries(path, lines);

	// get special entries
		final String gotGuid = Playlist.findGuid(lines);
		final String gotChangeFlag = Playlist.findChangeFlag(lines);

	// get entry list
		final GVector entryList = new GVector();
		Playlist.copyEntries(lines, entryList);

	// sync the playlist entry list
		final boolean changed = Playlist.syncPlaylist(path, entryList);
		// syncPlaylist has edited entryList in place by now, so the array holds the reconciled
		// list, not necessarily what was on disk.
		entries = (String[])entryList.toStringArray();

	// get guid or generate a guid
		guid = gotGuid != null ? gotGuid.substring("#guid=".length()) : Registration.generateUuid();
		// A missing flag starts as "1". Because gotChangeFlag is null, the check below then
		// rewrites the file with both headers present.
		changeFlag = gotChangeFlag != null ? gotChangeFlag.substring("#changeflag=".length()) : "1";

	// write the file if necessary
		if (changed || gotGuid == null || gotChangeFlag == null)
			Playlist.writePlaylist(path, guid, changeFlag, entries);
	}

    /**
     * Creates a playlist file from song names. Each name is mapped by songPath relative to this
     * file's folder, the flag starts at "1", and the file is written at once. writePlaylist
     * truncates first, so any earlier content is replaced.
     */
    public Playlist(String _path, String _guid, String[] list) throws IOException
    {
        path = _path;
        name = Playlist.toDisplayName(path);
        guid = _guid;
        FileUtil.createFile(path);
        entries = new String[list.length];
        String parentPath = FileUtil.getParentPath(path);
        for (int i = 0; i < entries.length; i++)
            entries[i] = Playlist.songPath(parentPath, list[i]);
        changeFlag = "1";
        Playlist.writePlaylist(path, guid, changeFlag, entries);
    }

	/**
	 * Calls FileUtil.createFile for the All My Music file and for each systemFileNames entry under
	 * MY_MUSIC.
	 */
	public static void deleteSystemPlaylists()
    throws IOException
    {
        FileUtil.getDirectorySpace(SubMIDletGroove.MY_MUSIC);
        // create the system playlist files
    	FileUtil.createFile(SubMIDletGroove.MY_MUSIC+ "AllMyMusic.m3u");
		for (int i = 0; i < Playlist.systemFileNames.length; i++)
		{
		    FileUtil.createFile(SubMIDletGroove.MY_MUSIC +
		            Playlist.systemFileNames[i]);
		}
	}

	/**
	 * The match ignores case, so a name ending in .M3U also counts.
	 */
	private static boolean isM3uFile(String path)
	{
		return GUtil.endsWithIgnoreCase(path, ".m3u");
	}

	/**
	 * Lists every file under DIRECTORY_LIST_ROOT recursively and keeps the .m3u files that are
	 * neither All My Music nor a system playlist. It then sorts them by display name.
	 * orderAlphabetical's result is used as a permutation: the i-th output is files[index[i]].
	 */
	public static String[] listUserPlaylists()
	throws
		IOException
	{
		// get the m3u files
		String[] files = FileUtil.listFilesRecursive(SubMIDletGroove.DIRECTORY_LIST_ROOT);
		GVector v = new GVector();
		for (int i = 0; i < files.length; i++)
		{
			// filter playlist files from other file types
			if (isM3uFile(files[i]) && isUserPlaylist(files[i]))
				v.addElement(files[i]);
		}
		files = v.toStringArray();
		// The same vector collects the sorted output, so it must be emptied here first.
		v.removeAllElements();

		// sort the playlists
		String[] keys = new String[files.length];
		for (int i = 0; i < files.length; i++)
			keys[i] = Playlist.toDisplayName(files[i]);
		int[] index = GUtil.orderAlphabetical(keys);
		for (int i = 0; i < files.length; i++)
			v.addElement(files[index[i]]);
		return v.toStringArray();
	}

    /**
     * Returns path strings in this order: system files, then All My Music, then the sorted user
     * playlists. It does not load any Playlist objects.
     */
    public static String[] listAllPlaylists()
    throws
        IOException
    {
        GVector v = new GVector();
        for (int i = 0; i < Playlist.systemFileNames.length; i++)
            v.addElement(SubMIDletGroove.MY_MUSIC + Playlist.systemFileNames[i]);
        v.addElement(SubMIDletGroove.MY_MUSIC+ "AllMyMusic.m3u");
        String[] list = Playlist.listUserPlaylists();
        for (int i = 0; i < list.length; i++)
            v.addElement(list[i]);
        return v.toStringArray();
    }

	/**
	 * Compares whole paths ignoring case, so playListName must be a full path like those
	 * listUserPlaylists returns, not a display name. All My Music and system playlists never
	 * appear in the result.
	 */
	public static String[] listPlaylistsExcept(String playListName)
	throws
		IOException
	{
		// collect playlists again with the excluded one omitted
		String[] list = Playlist.listUserPlaylists();
		GVector v = new GVector();
		for (int i = 0; i < list.length; i++)
		{
			if (!list[i].equalsIgnoreCase(playListName))
				v.addElement(list[i]);
		}
		return v.toStringArray();
	}

	/**
	 * Matches only the fixed path under MY_MUSIC, ignoring case. A file of the same name in
	 * another folder does not match.
	 */
	public static boolean isAllMyMusic(String path)
	{
		return path.equalsIgnoreCase(SubMIDletGroove.MY_MUSIC + "AllMyMusic.m3u");
	}

	public static boolean isRecentlyAdded(String path)
	{
		return path.equalsIgnoreCase(SubMIDletGroove.MY_MUSIC + "RecentlyAdded.m3u");
	}

	public static boolean isRecentlyPlayed(String path)
	{
		return path.equalsIgnoreCase(SubMIDletGroove.MY_MUSIC + "RecentlyPlayed.m3u");
	}

	public static boolean isSystemPlaylist(String path)
	{
		for (int i = 0; i < Playlist.systemFileNames.length; i++)
		{
			if (path.equalsIgnoreCase(SubMIDletGroove.MY_MUSIC + Playlist.systemFileNames[i]))
				return true;
		}
		return false;
	}

	/**
	 * Anything that is not All My Music and not in systemFileNames counts as a user playlist, even
	 * a non-.m3u path. syncPlaylist leaves user playlists unchanged.
	 */
	public static boolean isUserPlaylist(String path)
	{
		return !Playlist.isAllMyMusic(path) && !Playlist.isSystemPlaylist(path);
	}

	/**
	 * The name is trimmed before sanitizing, so "  Road Trip " and "Road Trip" map to the same
	 * file name.
	 */
	public static String toFileName(String playlistName)
	{
		String fileName = FileUtil.sanitizeFileName(playlistName.trim());
		return fileName + ".m3u";
	}

	/**
	 * The fixed names are checked before the generic rule. Otherwise the file name loses a
	 * trailing .m3u in any case and underscores become spaces, so a file named Road_Trip.M3U shows
	 * as "Road Trip".
	 */
	public static String toDisplayName(String playlistPath)
	{
		// accept system playlists
		if (Playlist.isAllMyMusic(playlistPath))
			return Playlist.allMusicTitle;
		for (int i = 0; i < Playlist.systemFileNames.length; i++)
		{
			if (playlistPath.equalsIgnoreCase(SubMIDletGroove.MY_MUSIC + Playlist.systemFileNames[i]))
				return Playlist.systemTitles[i];
		}

		// extract filename
		String filename = FileUtil.getFileName(playlistPath);

		// trim .m3u or do nothing
		String display;
		if (isM3uFile(playlistPath))
			display = filename.substring(0, filename.length() - ".m3u".length());
		else
			display = filename;

		// return
		return display.replace('_', ' ');
	}

	/**
	 * Returns "" for empty or all-whitespace input. If sanitizeFileName changes the length of the
	 * untrimmed name, the result is toDisplayName of that sanitized name as a MY_MUSIC path, which
	 * turns underscores into spaces and drops a trailing .m3u. If the length is unchanged, the
	 * original text is returned as is, even if characters were swapped one for one.
	 */
	public static String sanitizeName(String playlistName) //  returns empty string if name is blank
	{
		if (playlistName.length() == 0)
			return "";

		final String trimmed = playlistName.trim();
		if (trimmed.length() == 0)
			return "";

		String sanitized = FileUtil.sanitizeFileName(playlistName);
		if (sanitized.length() != playlistName.length())
			return Playlist.toDisplayName(SubMIDletGroove.MY_MUSIC + sanitized);

		return playlistName;
	}

	/**
	 * Returns a bare file name for the new playlist, or null after showing an alert. The checks
	 * run in order, all ignoring case: blank text, text that sanitizeName would alter, a fixed
	 * playlist title, then a clash with the file name of any path in playlists.
	 */
	public static String validateNewName(String newText, String[] playlists)
	throws
		TaggedException
	{
		// error if the string is empty
		if (newText.trim().equalsIgnoreCase(""))
		{
			final String header = Skin.m_skin.getMissingNameTitle();
			final String footer = Skin.m_skin.getMissingNameMessage();
			SubMIDletGroove.m_instanceStatic.showAlert(header, footer, Skin.splashWarningTime());
			return null;
		}

		// error if the name cannot be sanitized
		if (!newText.equalsIgnoreCase(Playlist.sanitizeName(newText)))
		{
			final String header = Skin.m_skin.getInvalidNameTitle();
			final String footer = Skin.m_skin.getInvalidNameMessage();
			SubMIDletGroove.m_instanceStatic.showAlert(header, footer, Skin.splashWarningTime());
			return null;
		}

		// error if the string matches a special playlist name
		if (newText.equalsIgnoreCase(Playlist.allMusicTitle))
		{
			final String header = Skin.m_skin.getDuplicateNameTitle();
			final String footer = Skin.m_skin.getDuplicateNameMessage();
			SubMIDletGroove.m_instanceStatic.showAlert(header, footer, Skin.splashWarningTime());
			return null;
		}
		for (int i = 0; i < Playlist.systemTitles.length; i++)
		{
			if (newText.equalsIgnoreCase(Playlist.systemTitles[i]))
			{
				final String header = Skin.m_skin.getDuplicateNameTitle();
				final String footer = Skin.m_skin.getDuplicateNameMessage();
				SubMIDletGroove.m_instanceStatic.showAlert(header, footer, Skin.splashWarningTime());
				return null;
			}
		}

		// get the simple file name for this playlist
		String newPlaylistFileName = Playlist.toFileName(newText);

		// error if a playlist already exists with the same name
		for (int i = 0; i < playlists.length; i++)
		{
			// Only file names are compared, so a playlist with the same name in any folder of the
			// list also blocks the new name.
			final String existingPlaylist = FileUtil.getFileName(playlists[i]);
			if (newPlaylistFileName.equalsIgnoreCase(existingPlaylist))
			{
				final String header = Skin.m_skin.getDuplicateNameTitle();
				final String footer = Skin.m_skin.getDuplicateNameMessage();
				SubMIDletGroove.m_instanceStatic.showAlert(header, footer, Skin.splashWarningTime());
				return null;
			}
		}
		return newPlaylistFileName;
	}

	public final boolean isEmpty()
	{
		if (entries.length == 0)
			return true;
		else
			return false;
	}

	// list mutators

	public final void removeAt(int entry)
	throws
		IOException
	{
		// An index outside 0..entries.length-1 removes nothing, but the list is still marked
		// changed and the file is rewritten.
		GVector v = new GVector();
		for (int i = 0; i < entries.length; i++)
		{
			if (i != entry)
				v.addElement(entries[i]);
		}
		entries = (String[])v.toStringArray();
		changeFlag = "1";
		Playlist.writePlaylist(path , guid, changeFlag , entries);
	}

	public final void removeIndices(int[] entryKeys)
	throws
		IOException
	{
		// Keeps each entry whose index is absent from entryKeys. Duplicate or out-of-range keys
		// have no extra effect, and the cost is entries times keys.
		GVector v = new GVector();
		for (int i = 0; i < entries.length; i++)
		{
			boolean include = true;
			for (int j = 0; j < entryKeys.length; j++)
			{
				if (i == entryKeys[j])
				{
					include = false;
					break;
				}
			}
			if (include)
				v.addElement(entries[i]);
		}
		entries = (String[])v.toStringArray();
		changeFlag = "1";
		Playlist.writePlaylist(path, guid, changeFlag, entries);
	}

	public final void addToFront(String fileName)
	throws
		IOException
	{
        // Behaviour depends on the kind of playlist. For a system playlist the song goes first,
        // any earlier copy of the same path is dropped ignoring case, and the list is capped at
        // 50. For any other playlist the song is appended at the end, and duplicates are allowed.
        String parentPath = FileUtil.getParentPath(path);

        GVector v = new GVector();
        if (Playlist.isSystemPlaylist(path))
        {
            // insert at the front, removing any duplicates
            String addSongPath = Playlist.songPath(parentPath, fileName);
            v.addElement(addSongPath);
            for (int i = 0; i < entries.length; i++)
            {
                if (!addSongPath.equalsIgnoreCase(entries[i]))
                {
                    v.addElement(entries[i]);
                    // The cap is checked after each add, and the new song is already in the list.
                    // So 60 old entries leave the new song plus the first 49 old ones.
                    if (v.size() >= 50)
                        break;
                }
            }
        }
        else
        {
            for (int i = 0; i < entries.length; i++)
            {
                v.addElement(entries[i]);
            }
            // insert at the end
            v.addElement(Playlist.songPath(parentPath , fileName));
        }
		// replace
		entries = v.toStringArray();;
		changeFlag = "1";
		Playlist.writePlaylist(path, guid, changeFlag, entries);
	}

	public final void addEntries(String[] fileNames)
	throws
		IOException
	{
        // Appends each name in order after the existing entries, each mapped by songPath relative
        // to this file's folder. Duplicates are kept, and the file is written only once.
        String parentPath = FileUtil.getParentPath(path);

		GVector v = new GVector();
		for (int i = 0; i < entries.length; i++)
			v.addElement(entries[i]);
		for (int i = 0; i < fileNames.length; i++)
			v.addElement(Playlist.songPath(parentPath, fileNames[i]));

		// replace
		entries = (String[])v.toStringArray();
		changeFlag = "1";
		Playlist.writePlaylist(path, guid, changeFlag, entries);
	}

	public final void moveEntry(int entry1, int entry2)
	throws
		IOException
	{
		// create order array
		int[] order = new int[entries.length];
		for (int i = 0; i < entries.length; i++)
			order[i] = i;

		// adjust order array for dropping
		if (entry1 < entry2) // moving off
		{
			for (int i = entry1; i < entry2; i++)
				order[i] = i +1;
			order[entry2] = entry1;
		}
		else if (entry1 > entry2) // moving on
		{
			// This branch moves an entry toward the front. With entry1=3 and entry2=1, order
			// becomes {0,3,1,2}, turning A,B,C,D into A,D,B,C.
			order[entry2] = entry1;
			for (int i = entry2; i < entry1; i++)
				order[i +1] = i;
		}

		// reorder entries array
		GVector v = new GVector();
		for (int i = 0; i < entries.length; i++)
			v.addElement(entries[order[i]]);
		entries = (String[])v.toStringArray();
		changeFlag = "1";
		Playlist.writePlaylist(path, guid, changeFlag, entries);
	}

	// updating the change flag

	public final void clearChangeFlag()
	throws
		IOException
	{
		// clear change flag
		boolean dirty = false;
		// Only "1" is reset, and only then is the file written. A repeated call, or any other flag
		// value read from the file, causes no write.
		if (changeFlag.equals("1"))
		{
			changeFlag = "0";
			dirty = true;
		}

		// save the current play list
		if (dirty)
			Playlist.writePlaylist(path, guid, changeFlag, entries);
	}

	// playlist file utility methods

    private static void readEntries(String part_PlaylistPath, Vector v)
    throws IOException
    {
        FileConnection playlistFile = null;
        InputStream readFile = null;
        byte[] data = null;
        try
        {
            // open the file
            playlistFile = FileUtil.openConnection(part_PlaylistPath, Connector.READ_WRITE);
            readFile = playlistFile.openInputStream();

            // create a buffer, fill it, and close the file
            data = new byte[(int)playlistFile.fileSize()];
            for (int offset = 0; offset < data.length;)
            {
                int nread = readFile.read(data, offset, data.length - offset);
                if (nread == -1)
                    throw new IOException("Playlist.Playlist saw premature EOF " + data.length + " " + offset);
                offset += nread;
            }
        }
        finally
        {
            // Each close has its own catch. A null stream left by an earlier failure, or a failing
            // close, then does not skip the other close or replace the first exception.
            try
            {
                readFile.close();
            }
            catch (Exception ignore)
            {
            }
            try
            {
                playlistFile.close();
            }
            catch (Exception ignore)
            {
            }
        }

        // copy lines to strings;
        for (int line0 = 0; line0 < data.length;)
        {
            // Lines end at LF or CR. A CRLF pair leaves an empty span that the length check skips,
            // so "a\r\nb" yields "a" and "b" and blank lines are never stored.
            int line1 = line0;
            for (; line1 < data.length && data[line1] != 0x0a && data[line1] != 0x0d; line1++)
            {
            }
            if (line1 > line0)
            {
                String line = null;
                try
                {
                    line = new String(data, line0, line1 - line0, "UTF-8");
                }
                catch (Exception e)
                {
                    // Falls back to the platform default encoding when UTF-8 decoding is not
                    // available.
                    line = new String(data, line0, line1 - line0);
                }
                v.addElement(line);
            }
            line0 = line1 + 1;
        }
    }

	/**
	 * Returns the whole first line starting with "#guid=", prefix included, or null. Callers strip
	 * the prefix themselves.
	 */
	private static String findGuid(Vector v)
	{
		String guid = null;
		for (int i = 0; i < v.size(); i++)
		{
			final String line = (String)v.elementAt(i);
			if (line.startsWith("#guid="))
			{
				guid = line;
				break;
			}
		}
		return guid;
	}

	/**
	 * Uses the same first-match search as findGuid, for "#changeflag=".
	 */
	private static String findChangeFlag(Vector v)
	{
		String rval = null;
		for (int i = 0; i < v.size(); i++)
		{
			final String line = (String)v.elementAt(i);
			if (line.startsWith("#changeflag="))
			{
				rval = line;
				break;
			}
		}
		return rval;
	}

	private static void copyEntries(Vector src, GVector dst)
	{
		// Every line starting with "#" is dropped, not only the two headers. Since writePlaylist
		// writes only the headers and the entries, other # lines are lost on the next save.
		for (int i = 0; i < src.size(); i++)
		{
			final String entry = (String)src.elementAt(i);
			if (!entry.startsWith("#") && entry.length() != 0) // skip flags
				dst.addElement(entry);
		}
	}

	/**
	 * Entries that SongCache resolves under MY_MUSIC go to matchedEntries as their original
	 * strings, in file order. Every cached song not matched goes to unmatchedKzi or unmatchedKoz
	 * by its isKzi flag, in getAllSongs order. Matching relies on Vector.contains, that is, on
	 * Song.equals.
	 */
	private static void partitionSongs(GVector entries, Vector matchedEntries, Vector unmatchedKzi, Vector unmatchedKoz)
	throws
		Exception
	{
	// collect matching songs
		final Vector matchedSongs = new Vector();
		for (int i = 0; i < entries.size(); i++)
		{
			final Song song = SongCache.getInstance().findSongByName((String)entries.elementAt(i), SubMIDletGroove.MY_MUSIC);
			if (song != null)
			{
				matchedSongs.addElement(song);
				matchedEntries.addElement(entries.elementAt(i)); // include current string
			}
		}

	// partition non-matching songs according to KZI or KOZ type
		final Song[] allSongs = SongCache.getInstance().getAllSongs();
		for (int i = 0; i < allSongs.length; i++)
		{
			// Stops once every cached song is placed. With 10 cached songs and 7 matched, the loop
			// ends after the 3 unmatched ones are found.
			if (allSongs.length - matchedSongs.size() - unmatchedKzi.size() - unmatchedKoz.size() == 0) // early out
				break;
			if (!matchedSongs.contains(allSongs[i]))
			{
				if (allSongs[i].isKzi)
					unmatchedKzi.addElement(allSongs[i]);
				else
					unmatchedKoz.addElement(allSongs[i]);
			}
		}
	}

	private static boolean rebuildEntries(Vector matchedEntries, Vector unmatchedKzi, Vector unmatchedKoz, GVector newEntries)
	throws
		Exception
	{
		// Returns false and leaves newEntries unchanged when nothing was added or dropped.
		// newEntries must still be the list partitionSongs scanned, because its size is compared
		// with the matched count. Otherwise the list becomes new KZI songs, then new KOZ songs,
		// then the kept entries.
		final int addedItems = unmatchedKzi.size() + unmatchedKoz.size();
		final int removedItems = newEntries.size() - matchedEntries.size();
		if (addedItems + removedItems == 0)
			return false;

		// build the new playlist
		newEntries.removeAllElements();
		for (int i = 0; i < unmatchedKzi.size(); i++)
			newEntries.addElement(Playlist.songPath(SubMIDletGroove.MY_MUSIC, ((Song)unmatchedKzi.elementAt(i)).path));
		for (int i = 0; i < unmatchedKoz.size(); i++)
			newEntries.addElement(Playlist.songPath(SubMIDletGroove.MY_MUSIC, ((Song)unmatchedKoz.elementAt(i)).path));
		for (int i = 0; i < matchedEntries.size(); i++)
			newEntries.addElement((String)matchedEntries.elementAt(i));
		return true;
	}

	/**
	 * Updates a Recently Added list. Entries that SongCache still resolves are kept, and the given
	 * new songs not already listed go in front, KZI before KOZ. The total is capped at 50, so the
	 * oldest kept entries fall off first. Returns false when nothing was added or dropped.
	 */
	private static boolean mergeIntoRecent(Vector addedKzi, Vector addedKoz, GVector recentEntries)
	throws
		Exception
	{
	// collect matching songs
		final Vector matchedSongs = new Vector();
		final Vector matchedEntries = new Vector();
		for (int i = 0; i < recentEntries.size(); i++)
		{
			final Song song = SongCache.getInstance().findSongByName((String)recentEntries.elementAt(i), SubMIDletGroove.MY_MUSIC);
			if (song != null)
			{
                matchedSongs.addElement(song);
				matchedEntries.addElement(recentEntries.elementAt(i)); // include current string
			}
		}

	// partition non-matching songs according to KZI or KOZ type
		final Vector unmatchedKzi = new Vector();
		for (int i = 0; i < addedKzi.size(); i++)
		{
			final Song song = (Song)addedKzi.elementAt(i);
			if (!matchedSongs.contains(song))
				unmatchedKzi.addElement(song);
		}
		final Vector unmatchedKoz = new Vector();
		for (int i = 0; i < addedKoz.size(); i++)
		{
			final Song song = (Song)addedKoz.elementAt(i);
			if (!matchedSongs.contains(song))
				unmatchedKoz.addElement(song);
		}

		final int addedItems = unmatchedKzi.size() + unmatchedKoz.size();
		final int removedItems = recentEntries.size() - matchedEntries.size();
		if (addedItems + removedItems == 0)
			return false;

		// build the new playlist
		recentEntries.removeAllElements();
		for (int i = 0; i < unmatchedKzi.size(); i++)
		{
			// The cap is checked on every add. With 45 new songs and 20 kept entries, all 45 new
			// ones go in and only the first 5 kept entries remain.
			if (recentEntries.size() < 50)
				recentEntries.addElement(Playlist.songPath(SubMIDletGroove.MY_MUSIC, ((Song)unmatchedKzi.elementAt(i)).path));
		}
		for (int i = 0; i < unmatchedKoz.size(); i++)
		{
			if (recentEntries.size() < 50)
				recentEntries.addElement(Playlist.songPath(SubMIDletGroove.MY_MUSIC, ((Song)unmatchedKoz.elementAt(i)).path));
		}
		for (int i = 0; i < matchedEntries.size(); i++)
		{
			if (recentEntries.size() < 50)
				recentEntries.addElement((String)matchedEntries.elementAt(i));
		}
		return true;
	}

	/**
	 * Drops entries that SongCache no longer resolves under MY_MUSIC and keeps the rest in order.
	 * Returns false without touching the list when every entry resolves.
	 */
	private static boolean removeUnavailable(GVector recentEntries)
	throws
		Exception
	{
		// get list of valid entries
		final Vector validEntries = new Vector();
		for (int i = 0; i < recentEntries.size(); i++)
		{
			final Song song = SongCache.getInstance().findSongByName((String)recentEntries.elementAt(i), SubMIDletGroove.MY_MUSIC);
			if (song != null)
				validEntries.addElement(recentEntries.elementAt(i));
		}

		// return if no items were removed
		final int removedItems = recentEntries.size() - validEntries.size();
		if (removedItems == 0)
			return false;

		// copy valid entries back to playlist
		recentEntries.removeAllElements();
		for (int i = 0; i < validEntries.size(); i++)
			recentEntries.addElement((String)validEntries.elementAt(i));
		return true;
	}

	/**
	 * Reconciles entries in place for the fixed playlist paths and returns whether they changed.
	 * Loading All My Music also merges its new songs into Recently Added when that name is a
	 * system playlist, and loading Recently Added first rebuilds and rewrites All My Music. So
	 * opening either file updates both.
	 */
	private static boolean syncPlaylist(String playlistPath, GVector entries)
	throws
		Exception
	{
		if (Playlist.isUserPlaylist(playlistPath))
			return false;

	// handle "All My Music" - add new entries, remove nonexistent entries
		if (playlistPath.equalsIgnoreCase(SubMIDletGroove.MY_MUSIC+ "AllMyMusic.m3u"))
		{
			final Vector matchedEntries = new Vector(); // pre-existing matches come first
			final Vector unmatchedKzi = new Vector(); // new music videos come next
			final Vector unmatchedKoz = new Vector(); // new music comes last
			Playlist.partitionSongs(entries, matchedEntries, unmatchedKzi, unmatchedKoz);

			// handle "Recently Added"
			final String recentPlaylistPath = SubMIDletGroove.MY_MUSIC+ "RecentlyAdded.m3u";
			if (Playlist.isSystemPlaylist(recentPlaylistPath))
			{
				final Vector recentPlaylistLines = new Vector();
				Playlist.readEntries(recentPlaylistPath, recentPlaylistLines);
				final String recentPlaylistGuid = Playlist.findGuid(recentPlaylistLines);
				final String recentPlaylistChangeFlag = Playlist.findChangeFlag(recentPlaylistLines);
				final GVector recentPlaylistEntries = new GVector();
				Playlist.copyEntries(recentPlaylistLines, recentPlaylistEntries);
				final boolean recentPlaylistChanged = Playlist.mergeIntoRecent(unmatchedKzi, unmatchedKoz, recentPlaylistEntries);
				// Uses the same rewrite rule as the constructor. The guid and flag are kept as
				// read, and the flag is not set to "1" even when the entries changed.
				if (recentPlaylistChanged || recentPlaylistGuid == null || recentPlaylistChangeFlag == null)
				{
					Playlist.writePlaylist(recentPlaylistPath,
						recentPlaylistGuid != null ? recentPlaylistGuid.substring("#guid=".length()) : Registration.generateUuid(),
						recentPlaylistChangeFlag != null ? recentPlaylistChangeFlag.substring("#changeflag=".length()) : "1",
						recentPlaylistEntries.toStringArray());
				}
			}

			return Playlist.rebuildEntries(matchedEntries, unmatchedKzi, unmatchedKoz, entries);
		}

	// handle "Recently Added" - remove items that aren't in "All My Music"
		if (playlistPath.equalsIgnoreCase(SubMIDletGroove.MY_MUSIC+ "RecentlyAdded.m3u"))
		{
			final String allMusicPath = SubMIDletGroove.MY_MUSIC+ "AllMyMusic.m3u";
			final Vector allMusicLines = new Vector();
			Playlist.readEntries(allMusicPath, allMusicLines);
			final String allMusicGuid = Playlist.findGuid(allMusicLines);
			final String allMusicChangeFlag = Playlist.findChangeFlag(allMusicLines);
			final GVector allMusicEntries = new GVector();
			Playlist.copyEntries(allMusicLines, allMusicEntries);

			final Vector matchedEntries = new Vector(); // pre-existing matches come first
			final Vector unmatchedKzi = new Vector(); // new music videos come next
			final Vector unmatchedKoz = new Vector(); // new music comes last
			Playlist.partitionSongs(allMusicEntries, matchedEntries, unmatchedKzi, unmatchedKoz);
			// All My Music is rebuilt first, so the songs it newly gains are exactly the ones
			// merged into Recently Added below.
			final boolean allMusicChanged = Playlist.rebuildEntries(matchedEntries, unmatchedKzi, unmatchedKoz, allMusicEntries);
			if (allMusicChanged || allMusicGuid == null || allMusicChangeFlag == null)
			{
				Playlist.writePlaylist(allMusicPath,
					allMusicGuid != null ? allMusicGuid.substring("#guid=".length()) : Registration.generateUuid(),
					allMusicChangeFlag != null ? allMusicChangeFlag.substring("#changeflag=".length()) : "1",
					allMusicEntries.toStringArray());
			}

			// collect newly added music
			return Playlist.mergeIntoRecent(unmatchedKzi, unmatchedKoz, entries);
		}

	// handle "Recently Played" - remove items deleted from "All My Music"
		if (playlistPath.equalsIgnoreCase(SubMIDletGroove.MY_MUSIC+ "RecentlyPlayed.m3u"))
			return Playlist.removeUnavailable(entries);

		return false;
	}

	/**
	 * A KZI name is swapped for its KOZ name, then FileUtil.stripPrefix removes parentPath, giving
	 * the string stored as an entry.
	 */
	private static String songPath(String parentPath, String fileName)
	{
        // change kzi filename to koz filename
        if (Song.isKziFile(fileName))
            fileName = Song.kziToKoz(fileName);
        // strip parent path
        return FileUtil.stripPrefix(parentPath , fileName);
	}

    /**
     * Rewrites the file in place. It truncates to zero, then writes the #guid= line, the
     * #changeflag= line and one UTF-8 line per entry, each ending in LF, through a 4096-byte
     * buffer. flush runs inside try so write errors propagate. In finally the buffer, stream and
     * connection are closed in that order, and close errors are ignored.
     */
    private static void writePlaylist(String playlistPath, String guid,
            String changeFlag, String[] entries) throws IOException {
        FileConnection playlistFile = null;
        OutputStream file = null;
        GBufferedOutputStream buffer = null;
        try {
            // truncate the file
            playlistFile = FileUtil.openConnection(playlistPath,
                    Connector.READ_WRITE);
            playlistFile.truncate(0);

            // open for writing
            file = playlistFile.openOutputStream();
            buffer = new GBufferedOutputStream(file, 4096);

            // write playlist guid
            buffer.write("#guid=".getBytes("UTF-8"));
            buffer.write(guid.getBytes("UTF-8"));
            buffer.write('\n');

            // write playlist changeflag
            buffer.write("#changeflag=".getBytes("UTF-8"));
            buffer.write(changeFlag.getBytes("UTF-8"));
            buffer.write('\n');

            // write all lines
            for (int i = 0; i < entries.length; i++) {
                buffer.write(entries[i].getBytes("UTF-8"));
                buffer.write('\n');
            }
            buffer.flush();
        } finally {
            if (buffer != null) {
                try {
                    buffer.close();
                } catch (Exception e) {
                }
            }
            if (file != null) {
                try {
                    file.close();
                } catch (Exception e) {
                }
            }
            if (playlistFile != null) {
                try {
                    playlistFile.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
