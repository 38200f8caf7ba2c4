package unnamed;

/**
 * Remembers, for the playlist being viewed, the selected line and scroll position of each of its
 * four tab pages (songs, artists, genres, albums), since switching tabs leaves no history entry.
 * It also holds the move chosen on the reorder page: the entry that was picked and the line it
 * goes to.
 */
public final class ScrollState
{
    /**
     * Indices into lines and windowStarts.
     */
    private static final int SONGS = 0, ARTISTS = 1, GENRES = 2, ALBUMS = 3;

    private static ScrollState instance = null;

    private String key = null;
    /**
     * Per page: the selected line and the scroll offset, reported by the page as windowStart and
     * written into URLs as windowStartY.
     */
    private final int[] lines = new int[4];
    private final int[] windowStarts = new int[4];
    private int movedLine = 0;
    private int targetLine = 0;

    public static ScrollState getInstance()
    {
        if (instance == null) {
            instance = new ScrollState();
        }
        return instance;
    }

    /**
     * Selects the playlist whose pages are tracked; another playlist starts from the top.
     */
    public final void setKey(String playlistFile)
    {
        // The same playlist keeps its saved positions. A different one resets all four pages to 0.
        // playlistFile must not be null.
        if (!playlistFile.equals(key)) {
            key = playlistFile;
            for (int i = 0; i < lines.length; i++) {
                lines[i] = 0;
                windowStarts[i] = 0;
            }
        }
    }

    public final void saveSongsPage(int playlistIndex, int line, int windowStart)
    {
        set(SONGS, line, windowStart);
    }

    public final void saveArtistsPage(int line, int windowStart)
    {
        set(ARTISTS, line, windowStart);
    }

    public final void saveGenresPage(int line, int windowStart)
    {
        set(GENRES, line, windowStart);
    }

    public final void saveAlbumsPage(int line, int windowStart)
    {
        set(ALBUMS, line, windowStart);
    }

    public final String buildSongsViewUrl(String url)
    {
        return build(SONGS, url);
    }

    public final String buildArtistViewUrl(String url)
    {
        return build(ARTISTS, url);
    }

    public final String buildGenreViewUrl(String url)
    {
        return build(GENRES, url);
    }

    public final String buildAlbumViewUrl(String url)
    {
        return build(ALBUMS, url);
    }

    /**
     * The reorder page records the entry picked when it opens and the line selected since.
     */
    public final void setMove(int from, int to)
    {
        movedLine = from;
        targetLine = to;
    }

    // the entry to move
    public final int getMovedLine()
    {
        return movedLine;
    }

    // the line it goes to
    public final int getTargetLine()
    {
        return targetLine;
    }

    /**
     * After a move the songs page, next in the history, selects the moved entry.
     */
    public final void selectMovedLine()
    {
        // movedLine follows the entry to its new position, and the songs page opens on it.
        lines[SONGS] = targetLine;
        movedLine = targetLine;
        // modifyLine is called only when a history entry exists.
        if (!UrlManager.getInstance().history.isEmpty()) {
            UrlManager.getInstance().modifyLine(targetLine);
        }
    }

    private void set(int page, int line, int windowStart)
    {
        lines[page] = line;
        windowStarts[page] = windowStart;
    }

    private String build(int page, String url)
    {
        // A URL that already names a line keeps it, so an explicit position wins over the saved
        // one.
        if (url.indexOf(";line=") != -1) {
            return url;
        }
        // Example: with lines[ALBUMS] = 3 and windowStarts[ALBUMS] = 40, "X" becomes
        // "X;line=3;windowStartY=40".
        return url + ";line=" + lines[page] + ";windowStartY=" + windowStarts[page];
    }
}
