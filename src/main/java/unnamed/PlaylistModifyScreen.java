package unnamed;

/**
 * The reorder page of a playlist: it opens on the song picked on the songs page, the user selects
 * the line it goes to, and Select moves it there (ModifyPlaylist). The move is kept in ScrollState.
 */
public final class PlaylistModifyScreen extends BaseScreen
{
    private final int pickedLine;

    public PlaylistModifyScreen(String url, Catalog catalog) throws Exception
    {
        super(url, catalog);
        // The selection at construction is the picked entry. It is captured once, so later key
        // presses change only the target line.
        pickedLine = selectedIndex;
        ScrollState.getInstance().setMove(pickedLine, selectedIndex);
    }

    public final void keyPressed(int keyCode)
    {
        super.keyPressed(keyCode);
        // Updated after every key, so the recorded move always matches the current selection.
        ScrollState.getInstance().setMove(pickedLine, selectedIndex);
    }
}
