/*
 * Keeps a record store of Song entries for the music files on the device, plus an in-memory array
 * built from it. loadSongs lists the files, matches stored records to them by path, drops stale
 * unplayed records and adds records for new .koz/.kzi files. The lookup methods call loadSongs
 * first and then scan the array. Writing methods set songs to null so the next lookup rebuilds it,
 * and a failure inside the record loops deletes and reopens the whole store before rethrowing.
 * getInstance creates the single instance on first use.
 */
package unnamed;

import com.jalretia.mobile.GDebug;
import com.jalretia.mobile.Skin;
import com.jalretia.mobile.SubMIDletGroove;
import com.jalretia.mobile.media.Id3Header;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class SongCache {

    /**
     * If the constructor throws, this stays null and the next getInstance call tries again.
     */
    private static SongCache instance = null;
    /**
     * null means the array must be rebuilt from the files and the record store before it is read.
     */
    private Song[] songs;
    private RecordStore recordStore;

    private SongCache() throws Exception {
        try {
            this.recordStore = RecordStore.openRecordStore("songcache", true, RecordStore.AUTHMODE_PRIVATE, false);
        } catch (Exception ex) {
            // The store is deleted and reopened empty, then the original error is still thrown, so
            // getInstance fails for this call.
            clearCache();
            throw ex;
        }
    }

    public static SongCache getInstance() throws Exception {
        if (instance == null) {
            instance = new SongCache();
        }
        return instance;
    }

    /**
     * Deletion sits in finally, so the store is removed even when closing it throws. Any songs
     * array is discarded before the store goes away.
     */
    public final void clearCache() throws Exception {
        GDebug.out.println("SongCache.clearCache");
        invalidateSongs();
        try {
            // null when the constructor's open failed
            if (this.recordStore != null)
                this.recordStore.closeRecordStore();
        } finally {
            RecordStore.deleteRecordStore("songcache");
        }
        this.recordStore = RecordStore.openRecordStore("songcache", true, RecordStore.AUTHMODE_PRIVATE, false);
    }

    /**
     * A linear, case-insensitive comparison of full paths; the first match wins.
     */
    public final Song findSong(String path) throws Exception {
        loadSongs();
        if (this.songs != null) {
            for (int i = 0; i < this.songs.length; i++) {
                if (path.equalsIgnoreCase(this.songs[i].path)) {
                    return this.songs[i];
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Tries the given path first, then its alternate form: the .kzi name of a .koz, or the .koz
     * name of a .kzi.
     */
    public final Song findSongByName(String path, String base) throws Exception {
        loadSongs();
        Song matchSongPath = matchSongPath(path, base);
        if (matchSongPath != null) {
            return matchSongPath;
        }
        if (Song.isKozFile(path) || Song.isKziFile(path)) {
            return matchSongPath(Song.isKozFile(path) ? Song.kozToKzi(path) : Song.kziToKoz(path), base);
        }
        return null;
    }

    /**
     * Artist and title default to null, so a header missing either never matches, because
     * equalsIgnoreCase(null) is false. A missing album only matches songs whose album is empty.
     */
    public final String getPathForHeader(Id3Header id3Header) {
        String findPathByTags;
        if (id3Header != null) {
            findPathByTags = findPathByTags(id3Header.getArtist(null),
                                            id3Header.getTitle(null),
                                            id3Header.getAlbum(""));
        } else {
            findPathByTags = null;
        }
        return findPathByTags;
    }

    /**
     * Returns the internal array, not a copy; it may be null if nothing has been loaded.
     */
    public final Song[] getAllSongs() throws Exception {
        loadSongs();
        return this.songs;
    }

    /**
     * Deletes only the first record whose hash matches, then stops. Any failure wipes the whole
     * store and rethrows.
     */
    final public void removeSong(String p) throws Exception {
RecordEnumeration re = null;
try {
      re = this.recordStore.enumerateRecords(null, null, false);
      while (re.hasNextElement()) {
                int recordId = re.nextRecordId();
                Song song = new Song(recordId, this.recordStore.getRecord(recordId));
                if (song.matchesHash(p)) {
                    // Cleared before the delete, so a failure here still leaves the next lookup to
                    // reload.
                    this.songs = null;
                    this.recordStore.deleteRecord(song.index);
                    break;
                }
          }
      re.destroy();
      } catch (Exception e) {
        if (re != null) try { re.destroy(); } catch (Exception ee) { }
        clearCache();
        throw e;
      }

}

    /**
     * The renamed song is stored as a new record and the old one is deleted afterwards, so the
     * song gets a new record id. If the add fails, the old record is left in place until
     * clearCache wipes everything.
     */
    final public void renameSong(String p, String n) throws Exception {
        loadSongs();
        RecordEnumeration re = null;
        try {
      re = this.recordStore.enumerateRecords(null, null, false);
      while (re.hasNextElement()) {
                int recordId = re.nextRecordId();
                Song song = new Song(recordId, this.recordStore.getRecord(recordId));
                if (song.matchesHash(p)) {
                    song.tag = n;
                    byte[] bytes = song.toBytes();

                    this.songs = null;
                    this.recordStore.addRecord(bytes, 0, bytes.length);
                    this.recordStore.deleteRecord(song.index);
                    break;
                }
            }
      re.destroy();
        } catch (Exception ex) {
            if (re != null) try { re.destroy(); } catch (Exception ee) { }
            clearCache();
            throw ex;
        }
    }

    /**
     * Any exception gives null rather than propagating.
     */
    private String findPathByTags(String artist, String title, String album) {
        Song[] allSongs;
        String str = null;
        try {
            FileUtil.getDirectorySpace(SubMIDletGroove.MY_MUSIC);
            allSongs = getAllSongs();
            for (int i = 0; i < allSongs.length; i++) {
                Song song = allSongs[i];
                // Only songs with a tag set can match, and artist, title and album must all equal
                // the search values, ignoring case.
                if (song != null && song.tag != null && song.artist.equalsIgnoreCase(artist) && song.title.equalsIgnoreCase(title) &&
                    song.album.equalsIgnoreCase(album)) {
                    return song.path;
                }
            }
            return str;
        } catch (Exception ex) {
            str = null;
        }
        return str;
    }

    // Picks the cached song with the same file name whose path shares the most trailing directories with the resolved URL.
    private Song matchSongPath(String path, String base) {
        // For example, "x/Song.koz" gives max 1 and length 8. Candidates must have the same name
        // hash and end their fileName with those 8 characters, ignoring case.
        Vector vector = new Vector();
        // 47 is '/' and 92 is '\', so either separator ends the directory part. With neither
        // present, max is -1 and the whole path is the name.
        int max = Math.max(path.lastIndexOf(47), path.lastIndexOf(92));
        int length = (path.length() - max) - 1;
        int nameKey = Song.hash(path, max + 1);
        for (int i = 0; i < this.songs.length; i++) {
            if (this.songs[i].nameHash == nameKey && path.regionMatches(true, max + 1, this.songs[i].fileName, this.songs[i].fileName.length() - length, length)) {
                vector.addElement(this.songs[i]);
            }
        }
        if (vector.size() == 0) {
            return null;
        }
        if (vector.size() == 1) {
            return (Song) vector.elementAt(0);
        }
        // Several songs share the file name, so ties are broken by comparing directories against
        // the path resolved against base.
        String resolved = FileUtil.resolveUrl(path, base);
        Song best = null;
        int bestDepth = 0;
        String prefix = "file:///";
        int minIndex = prefix.length() - 1;
        Enumeration elements = vector.elements();
        while (elements.hasMoreElements()) {
            Song candidate = (Song) elements.nextElement();
            int depth = 1;
            int resolvedIndex = (resolved.length() - length) - 1;
            int candidateIndex = (candidate.path.length() - length) - 1;
            // Walks back from the separator before the file name while both strings match ignoring
            // case, counting '/'. For example, ".../music/rock/a.koz" against
            // ".../other/rock/a.koz" counts two slashes, so depth is 3, and stops at 'c' versus
            // 'r'.
            while (resolvedIndex >= minIndex && candidateIndex >= minIndex && Character.toUpperCase(resolved.charAt(resolvedIndex)) == Character.toUpperCase(candidate.path.charAt(candidateIndex))) {
                if (resolved.charAt(resolvedIndex) == '/') {
                    depth++;
                }
                resolvedIndex--;
                candidateIndex--;
            }
            // The comparison is strict, so on equal depth the earlier candidate is kept.
            if (depth > bestDepth) {
                bestDepth = depth;
                best = candidate;
            }
        }
        return best;
    }

    public final void invalidateSongs() {
        this.songs = null;
    }

    private void loadSongs() throws Exception {
        Song newSong;
        // The rebuild runs only when the array is null; otherwise the cached array is reused as it
        // is.
        if (this.songs == null) {
            String[] listFilesRecursive = FileUtil.listFilesRecursive(SubMIDletGroove.DIRECTORY_LIST_ROOT);
            Vector vector = new Vector();
            for (int i = 0; i < listFilesRecursive.length; i++) {
                String file = listFilesRecursive[i];
                // Plain audio files are listed so they can be matched, but only .koz/.kzi files
                // get new records below.
                if (Song.isKozFile(file) || Song.isKziFile(file) || Song.isAudioFile(file)) {
                    vector.addElement(file);
                }
            }
            Song[] cached = new Song[vector.size()];
            RecordEnumeration re = null;
try {
          re = this.recordStore.enumerateRecords(null, null, false);
          while (re.hasNextElement()) {
                    int recordId = re.nextRecordId();
                    Song stored = new Song(recordId, this.recordStore.getRecord(recordId));
                    boolean found = false;
                    for (int j = 0; j < vector.size(); j++) {
                        // The cached[j] == null check stops a second record with the same path
                        // from taking a slot that is already filled; that duplicate then counts as
                        // not found.
                        if (cached[j] == null && ((String) vector.elementAt(j)).equalsIgnoreCase(stored.path)) {
                            found = true;
                            cached[j] = stored;
                            break;
                        }
                    }
                    // Records for files that no longer exist are dropped
                    if (SubMIDletGroove.MY_MUSIC != null && !found && stored.playCount == 0) {
                        this.recordStore.deleteRecord(recordId);
                    }
                }
          re.destroy();
          } catch (Exception ex) {
            if (re != null) try { re.destroy(); } catch (Exception ee) { }
            clearCache();
            throw ex;
        }

            Vector loaded = new Vector();
            for (int i = 0; i < vector.size(); i++) {
                WaitScreen waitScreen = UrlManager.getInstance().waitScreen;
                if (waitScreen != null) {
                    // The progress is shown as a 1-based count out of the number of listed files.
                    waitScreen.message = Skin.m_skin.getLoadingMusicMessage(i + 1, vector.size());
                }
                if (cached[i] == null) {
                    try {
                        newSong = new Song((String) vector.elementAt(i));
                        // A listed file that is neither .koz nor .kzi and has no stored record is
                        // left out of the result.
                        if (newSong.isKoz || newSong.isKzi) {
                            byte[] bytes = newSong.toBytes();
                            // The record id is kept in index; removeSong and renameSong use it to
                            // delete the record.
                            newSong.index = this.recordStore.addRecord(bytes, 0, bytes.length);
                            loaded.addElement(newSong);
                        }
                    } catch (Exception ex2) {
                        // A failure while reading one new file wipes the whole cache and aborts
                        // the rebuild.
                        clearCache();
                        throw ex2;
                    }
                } else {
                    loaded.addElement(cached[i]);
                }
            }
            // The array follows the order of the file listing, not the order of the records.
            this.songs = new Song[loaded.size()];
            loaded.copyInto(this.songs);
        }
    }
}
