/*
 * Draws a temporary volume indicator: paint() reads the level from a VolumeControl, compares it
 * with the previous paint, and keeps the indicator visible for Skin.splashChangeTime()
 * milliseconds after each change or setVisible(true). While visible it draws either a five-segment
 * bar with arrows and the skin's volume icon, or a text line on the M610 profile when the
 * now-playing canvas is current. Hiding needs no timer: isVisible() just compares the clock with
 * visibleUntil.
 */
package unnamed;

import com.jalretia.mobile.Skin;
import com.jalretia.mobile.SubMIDletGroove;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.control.VolumeControl;

public final class VolumeBar
{
	/**
	 * Built once when the class loads, so Skin.m_skin must already be set by then.
	 */
	private  static final ArtworkView label = new ArtworkView(Skin.m_skin.getVolumeImagePath());
	/**
	 * -1 means no level recorded yet, so paint() then stores the level without treating it as a
	 * change.
	 */
	private int               lastLevel;
	private long              visibleUntil;
	public boolean volumeChanged;
	/**
	 * Separate from lastLevel: it is only set and read through the two static methods and never by
	 * paint().
	 */
	private static int currentLevel = -1;
	
	public VolumeBar()
	{
		lastLevel = -1;
		visibleUntil = 0;
		volumeChanged = false;
	}
	public static void setCurrentLevel (int level)
	{
		currentLevel = level;
	}
	public static int getCurrentLevel ()
	{
		return currentLevel;
	}
	public final void setVisible (boolean visible)
    {
        if (visible) {
            visibleUntil = System.currentTimeMillis() + Skin.splashChangeTime();
        } else {
            visibleUntil = 0;
            // Resetting lastLevel makes the next paint() record the level silently instead of
            // reopening the bar.
            lastLevel = -1;
        }
    }
	
	public final boolean isVisible ()
    {
		if(System.currentTimeMillis() < visibleUntil)
		{
			return true;
		}
		return false;
    }

    
	public final void paint (Graphics g, int x, int y, int width, int height, boolean glossy, int barColor, VolumeControl volumeControl)
    {
        int level = volumeControl.getLevel ();
        
		// The first reading after construction or setVisible(false) does not count as a change,
		// because lastLevel is still -1.
		volumeChanged = level != lastLevel && lastLevel != -1;
		if(volumeChanged)
		{
			lastLevel = level;			
			visibleUntil = System.currentTimeMillis() + Skin.splashChangeTime();
		}
        lastLevel = level;
        
        if (isVisible ())
        {
        	Display display = SubMIDletGroove.m_instanceStatic.getDisplay();
        	Displayable currentDisplay = display.getCurrent();
        	
        	if(DeviceProfile.isM610() == true && currentDisplay instanceof MainScreens.NowPlayingCanvas)
        	{
        		drawLevelText(g, y, lastLevel);
        	}
        	else
        	{
        		// Height is passed before width, matching drawBar's parameter order.
        		drawBar (g, x, y, height, width, lastLevel, glossy, barColor);	
        	}
        }
    }
    
    
    private static void drawBar (Graphics g, int x, int y, int barHeight, int barWidth, int level, boolean glossy, int barColor)
    {        
        int savedColor = g.getColor ();
        
        
        
        // Glossy mode paints a progress-coloured copy offset by 3 pixels, then covers the bar area
        // with black and outlines it, leaving that copy as a shadow on the right and bottom.
        if(glossy)
    	{
    		g.setColor(Skin.m_skin.getProgressColor());
    		g.fillRect(x+3, y+3, barWidth, barHeight);
        	g.drawRect(x,y,barWidth, barHeight);
        	
        	g.setColor(Skin.m_skin.getBlackColor());
        	g.fillRect(x, y, barWidth, barHeight);
        	g.setColor(Skin.m_skin.getProgressColor());
    		g.drawRect(x, y,barWidth, barHeight);
    		g.setColor(Skin.m_skin.getBlackColor());
        }
        int strokeStyle ;
        // Without a loaded icon image the bar keeps its full height and has no dotted line.
        if (label.image != null)
        {
        	y+=2;
		    	label.draw(g, (x+((barWidth-label.getWidth())/2)), y, false);        	
		    	y += label.getHeight();
		    	barHeight -= (label.getHeight()+2);
		    	strokeStyle = g.getStrokeStyle();
		    	g.setColor (Skin.m_skin.getProgressColor());
		    	g.setStrokeStyle (Graphics.DOTTED);
		    	g.drawLine(x+2, y, x+barWidth-4, y);
		    	// Restoring the stroke style keeps later drawing from being dotted.
		    	g.setStrokeStyle (strokeStyle);
		    	y+=4;
		    	barHeight -= 4;
	  	}
        g.setColor (Skin.m_skin.getProgressColor());
        y+=4;
        g.fillTriangle (x + barWidth/2 - 3, y, x + barWidth/2 + 3, y, x + barWidth/2, y - 4);
        y+=2;
        int barStep = 5;
        
        // Reserves room for the two arrow triangles and the gaps around them.
        barHeight-=12;
        
        
        // Segments are yStep pixels apart, each filled with yLen one-pixel lines; barHeight 100
        // gives yStep 20 and yLen 15, leaving 5-pixel gaps.
        int yLen = (3 * barHeight) / (barStep * 4);
        int yStep = barHeight / barStep;
        
        for (int i = 0; i < barStep; i++)
        {
            for (int j = 0; j < yLen; j++)
            {
				// lines above the current level use the slider color, the rest the bar color
				g.setColor (((100 * (yLen - j - 1) / (yLen * barStep) + 100 * (barStep - i - 1) / barStep) >= level) ? Skin.m_skin.getSliderColor() : barColor);
				// Lower segments start further right but all end near 7/8 of the width; with width
				// 80, segment 0 spans 10 to 70 and segment 4 spans 50 to 70.
				int xInitial = x + ((i + 1) * barWidth ) / (barStep + 3);
				int xLineLen = barWidth - ((i + 2) * barWidth  / (barStep + 3));
				g.fillRect (xInitial, y + j + i * yStep, xLineLen, 1);
            }                
        }
    	g.setColor (Skin.m_skin.getProgressColor());
        // Moves past all five segments so the downward triangle sits just below the last one.
        y+=(barStep * yStep);
        g.fillTriangle (x + barWidth/2 - 3, y, x + barWidth/2 + 3, y, x + barWidth/2, y + 4);
        g.setColor (savedColor);
    }
    /*
     * Method for drawing the volume text on the M610 screen 
     */
    private static void drawLevelText (Graphics g, int y, int level)
    {
    	int savedColor = g.getColor ();
    	String levelText;
    	// Level 40 gives "Vol : 40 %", drawn at the left edge in whatever colour g already has.
    	levelText = "Vol : " + Integer.toString (level) + " %";
    	   	
    	BaseCanvas.font.stringWidth(levelText);
		g.drawString (levelText, 0, y, Graphics.TOP | Graphics.LEFT);	
		g.setColor (savedColor);
		
		
    }
}
