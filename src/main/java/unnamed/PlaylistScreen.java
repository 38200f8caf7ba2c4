package unnamed;

import javax.microedition.lcdui.Graphics;

final public class PlaylistScreen extends BaseScreen
{
    /**
     * Row index of the first header offering a PlaylistModify command; 0 when none does.
     */
    private final int playlistIndex;

    public PlaylistScreen(String cmdid,Catalog cat)
      throws Exception
    {
        super(cmdid,cat);
        // find the first header row that offers a playlist modify command
        int index= 0;
        for (int k=0;k<rows.length;k++) {
         if (rows[k].isHeader==false) continue;
         String[] commands= rows[k].values;
         boolean b= false;
         for (int x=0;x<commands.length;x++) { if (commands[x].indexOf("PlaylistModify")!=-1) { b=true; break; } }
         if (b) { index= k; break; }
        }
        playlistIndex= index;
    }

    public final void paint(Graphics g)
    {
        super.paint(g);
        // Records the scroll state after every paint so it reflects the latest selection and scroll position.
        ScrollState.getInstance().saveSongsPage(playlistIndex,selectedLine,windowStart);
    }

    public final void keyRepeated(int keycode)
    {
        super.keyRepeated(keycode);
    }

    public final void keyPressed(int keycode)
    {
        super.keyPressed(keycode);
    }
}
