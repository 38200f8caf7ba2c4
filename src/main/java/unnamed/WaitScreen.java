/*
 * Shows a waiting canvas whose cancel command stops UrlManager's goto thread and goes back. The
 * constructor installs the command, registers itself as listener and makes itself the current
 * displayable. paint then draws either a splash image or a please-wait page with an optional
 * message and three circles placed by the time since construction. Only the first instance in a
 * run gets the splash, for 15 seconds, because the static firstRun flag is cleared then.
 */
package unnamed;

import com.jalretia.mobile.GDebug;
import com.jalretia.mobile.Skin;
import com.jalretia.mobile.SubMIDletGroove;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class WaitScreen extends BaseCanvas
{
    private final Command cancelCommand = new Command(Skin.m_skin.cancelLabel(), Command.BACK, 0);
    /**
     * A blank-labelled command that showCommands(false) puts in place of cancel; commandAction
     * does nothing for it.
     */
    private final Command dismissCommand = new Command("", Command.CANCEL, 0);

    //
    // public fields:
    //
    public String message = null;

    private ArtworkView background = null;

    /**
     * Shared by all instances and cleared by the first constructor, so later screens set
     * expireTime to 0 and skip the splash branch.
     */
    private static boolean firstRun = true;
    private long expireTime = 0;
    /**
     * Reference time for the circles' horizontal position.
     */
    private final long startTime;

    //
    // constructor:
    //
    public WaitScreen()
    {
        int[] angle = {  65536,
                          56755,
                          32768,
                              0,
                         -32768,
                         -56755,
                         -65536,
                         -56755,
                         -32768,
                              0,
                          32768,
                          56755
                        };

        showCommands(true);
        setCommandListener(this);

        if (firstRun)
        {
            expireTime = System.currentTimeMillis() + 15000;
            firstRun = false;
        }
        else expireTime = 0;

        startTime = System.currentTimeMillis();

        SubMIDletGroove.m_instanceStatic.setCurrentDisplayable(this);
    }


    public final void showCommands(boolean showCancel)
    {

        // Exactly one of the two commands is set on the menu before it is refreshed.
        menu.setCommand(showCancel ? cancelCommand : dismissCommand, null);
        menu.refresh();
    }

    public final void commandAction(Command c, Displayable s)
    {
        GDebug.out.println("JukeBox.WaitScreen.commandAction "+c.getLabel());

        try
        {
            if ( c == cancelCommand )
            {
                // Exceptions from the cleanup or backUrl go to handleException rather than out of
                // the listener.
                UrlManager.getInstance().cleanupGotoThread();
                UrlManager.getInstance().backUrl();
            }
        }
        catch (Exception e)
        {
            SubMIDletGroove.m_instanceStatic.handleException(e, "JukeBox.WaitScreen.commandListener.commandAction");
        }
    }

    public final void close()
    {
        UrlManager.getInstance().cleanupGotoThread();
    }


    public final void paint(Graphics g)
    {
    	// During the splash period, the artwork is rebuilt whenever the canvas size no longer
    	// matches it, passing the old view to create, and nothing else is drawn.
    	if (System.currentTimeMillis() < expireTime)
    	{
    		if (background == null || getWidth() != background.getWidth() ||
    			getHeight() != background.getHeight())
    		{
    			ArtworkView oldBackground = background;

                background = ArtworkView.create(oldBackground,
                                                ArtworkView.loadImage(Skin.m_skin.demoSplashImagePath()),
                                                getWidth(),
                                                getHeight());
    		}
    		background.draw(g, 0, 0, false);
    		return;
    	}

        g.setColor(backgroundColor);
        int height = getHeight();
        int width = getWidth();
        ArtworkView.fillBackground(g, width, height);

        int charWidth = font.charWidth('Z');

        g.setFont(font);
        // With charWidth 10 and width 240, the margins are 5 and msgWidth is 230; with fontHeight
        // 16, y starts at 8 and lineSpace is 4.
        int leftMargin = charWidth/2;
        int rightMargin = leftMargin;
        int x = leftMargin;
        int y = fontHeight/2;
        int lineSpace = y/2;
        int msgWidth = width - (rightMargin + leftMargin);
        // number of message lines that fit above the spinner:
        int msgHeight = (height - y - lineSpace - Skin.spinnerSize()) / fontHeight;
        int centreX = 0;
        int ySpinner = 0;

        y = drawTextAligned(g, Skin.m_skin.getPleaseWaitMessage(), 0, 0, width, 0, Graphics.VCENTER);

        if (message != null)
        {
            // drawText returns the y below the message, which places the circles; without a
            // message they sit one font height below the title.
            y = drawText(g, message, x, y+fontHeight/2, msgWidth, msgHeight);
            ySpinner = y + lineSpace;
        }
        else
        {
            ySpinner = y + fontHeight;
        }

        setOpacity(250);
        drawSpinner(g, centreX, ySpinner, Skin.spinnerSize(), width);
    }

    public final void keyRepeated(int keyCode)
    { keyPressed(keyCode); }

    /**
     * Keys are ignored, including repeats forwarded here.
     */
    public final void keyPressed(int keyCode)
    { }

    private void drawSpinner(Graphics g, int x, int y, int circleSize, int boundsWidth)
    {
        if (circleSize <= 0) return;

        int tmp = g.getColor();
        // With boundsWidth 240 the modulus works out to 10000, so at 2500 ms cx is x +
        // 240*2500/10000 = x + 60.
        long time        = System.currentTimeMillis() - startTime;
        // moves across boundsWidth once every 10 seconds
        int cx = (int)(x + boundsWidth * (time % ((boundsWidth-5) * 10000 / (boundsWidth-5))) / 10000L);

        g.setColor(Skin.m_skin.selectedColor());
        int diameter = circleSize;
        // Three circles of the given diameter are drawn edge to edge, and the caller's colour is
        // restored afterwards.
        for (int i=0; i<3; ++i)
        {
            g.fillArc((cx + i*diameter), y, diameter, diameter, 0,  360);
        }
        g.setColor(tmp);
    }
}
