package com.jalretia.mobile;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A Canvas-subclass which imitates a mobile phone keypad
 * optimized for onscreen use.
 */
public class GrooveVirtualKeypad extends Canvas
{
	private int bgColor = 0x000000;
	private int fgColor = 0xFFFFFF;
	private int accentColor = 0xFF7700;
	private int timeoutMillis = 1000;
	
	private String text = "";
	/**
	 * Insertion point into text, from 0 to text.length(); input goes before this index.
	 */
	private int caretPos = 0;
	/**
	 * Non-null while a character cycle is pending. The character at caretPos is then tentative,
	 * and the caret has not yet moved past it.
	 */
	private Timer repeatTimer;
	
	private String keys[];
	private int keyIndex = 0;
	private int maxSize = 100;
	/**
	 * Width of the widest key name; -1 makes the next paint measure it again.
	 */
	private int keyWidth = -1;
	
// CONSTRUCTORS
	/**
	 * GrooveVirtualKeypad
	 * @param headerText
	 * @param value
	 * @param kKeys - the keys of the keypad. A key string without a
	 * TAB is a list of characters typed in cycle on repeated presses;
	 * otherwise the part before the TAB is the key name and the part
	 * after it is inserted as a whole.
	 */
	public GrooveVirtualKeypad(String headerText, String value,
			String[]kKeys)
	{
		super();
		this.setTitle(headerText);
		this.text = value;
		this.keys = kKeys;
		// value must not be null; the caret starts at its end.
		this.caretPos = this.text.length();
	}

// METHODS
	/**
	 * getString - get string being edited
	 */
	public String getString()
	{
		return this.text;
	}

	/**
	 * setString - set the string contents
	 * @param text - the new string contents - if null, empty the textbox.
	 */
	public void setString(String text) throws java.lang.IllegalArgumentException
	{
		if (text != null && text.length() > maxSize) { throw new IllegalArgumentException(); }
		this.text = (text != null) ? text : "";
		this.caretPos = this.text.length();
		this.repaint();
	}
	
	/**
	 * getMaxSize - returns the maximum length of data
	 * which can be accepted when input is enabled.
	 * @return the maximum length of text which can be edited in this box.
	 */
	public int getMaxSize()
	{
		return this.maxSize;
	}
	
	/**
	 * setMaxSize - specifies the maximum size of data
	 * which can be accepted when input is enabled.
     * If the current contents are larger than
     * maxSize, the contents are truncated to fit.
	 * @param max
	 * @throws java.lang.IllegalArgumentException if max is zero or less
	 * @return the actual maximum number of characters set.
	 */
	public int setMaxSize(int max) throws java.lang.IllegalArgumentException
	{
		if (max <= 0)
		{
			throw new IllegalArgumentException();
		}
		this.maxSize = max;
		this.text = (maxSize >= this.text.length()) ? this.text :
			this.text.substring(0, maxSize);
		this.caretPos = Math.min(this.caretPos, this.text.length());
		return this.maxSize;
	}
	
	/**
	 * setColors - set background color, key & text color, highlight color
	 * @param color_bg, color_key, color_highlight
	 */
	public void setColors(int color_bg, int color_key, int color_highlight)
	{
		this.bgColor = color_bg;
		this.fgColor = color_key;
		this.accentColor = color_highlight;
		this.repaint();
	}
	
	/**
	 * setKeys - set the caption and input characters of each key.
	 * @param kKeys - the keys of the keypad. A key string without a
	 * TAB is a list of characters typed in cycle on repeated presses;
	 * otherwise the part before the TAB is the key name and the part
	 * after it is inserted as a whole.
	 */
	public void setKeys(String[] kKeys)
	{
		this.keys = kKeys;
		this.keyWidth = -1;
		// Keeps the selected key in range when the new key list is shorter.
		if ( keyIndex >= keys.length )
			keyIndex = keys.length-1;
		this.repaint();
	}

	/**
	 * setTimeout - set how long a character cycle waits for the next press
	 * @param timeoutMillis - milliseconds to wait for next key
	 * before accepting the current cycle character
	 */
	public void setTimeout(int timeoutMillis)
	{
		this.timeoutMillis = timeoutMillis;
	}
	
	/**
	 * paint
	 * Implements Canvas paint. Fills background and draws contents into graphics
	 * context. The current GVK colors, the caret, and the selected key row are
	 * drawn.
	 * @param graphics used to draw the contents.
	 */
	public void paint( Graphics graphics )
	{
		int w = this.getWidth(), h = this.getHeight();
		Font f = graphics.getFont();
		int emWidth = f.charWidth( 'W' );
		int charHeight = f.getHeight();
		
		// Only the name part before a TAB is measured.
		if (this.keyWidth < 0)
		{
			for (int i=0; i < this.keys.length; i++)
			{
				int indexOfTab = keys[i].indexOf( '\t' );
				int thisKeyWidth = f.stringWidth( ( indexOfTab >= 0 ? keys[i].substring(0, indexOfTab) : keys[i] ) );
				if (thisKeyWidth > keyWidth) keyWidth = thisKeyWidth;
			}//for
		}//if
		
		// make the top and bottom arrows fit this screen vertically
        int arrowHalfHgt = ( charHeight * 3 / 4);
        int arrowWidth = emWidth;
        int arrowCenterOffset = arrowWidth/2;
        int margin = emWidth / 2;
        int arrowLeft = margin;
        // the text field starts half an em after the widest key name;
        // its characters are indented by em/4.
        int textLeft = margin + this.keyWidth + emWidth/2, keyMargin = emWidth/4;
        int textWidth = w - 1 - textLeft;
        // Key rows that fit between the two arrows, with 2 pixels kept for the taller selected
        // row. For example, h 200 and charHeight 16 give arrowHalfHgt 12, rows (200-24-2)/16 = 10,
        // and residualPixels (174%16)/2 = 7.
        int rows = ( h - 2 * arrowHalfHgt - 2 ) / charHeight;
        // if the number of lines doesn't fill the screen vertically,
        // then we can shove these excess pixels between the keypad margin
        // and the arrows.
        int residualPixels = ( h - 2 * arrowHalfHgt - 2 ) % charHeight / 2;
        int y = residualPixels + arrowHalfHgt;
        
		graphics.setColor( this.bgColor );
		graphics.fillRect(0, 0, w, h);
		graphics.setColor( this.accentColor );
		graphics.fillTriangle(arrowLeft, y, arrowLeft+arrowWidth, y,
				arrowLeft + arrowCenterOffset, y - arrowHalfHgt);
		
		for (int i=0; i < rows; i++)
		{
			// Centres the selected key and wraps around the list, also when there are more rows
			// than keys. For example, 5 keys, 3 rows and keyIndex 0 show keys 4, 0, 1.
			int key = ( ( i + this.keyIndex - (rows - 1) / 2 ) % this.keys.length
					+ this.keys.length ) % this.keys.length;
			if (key == this.keyIndex)
			{
				graphics.setColor( this.accentColor );
				graphics.fillRect(0, y, w, charHeight + 2);
				y++;
				graphics.setColor( fgColor );
				graphics.fillRect(textLeft, y, textWidth, charHeight);
				int x = textLeft + keyMargin, caretY = y;
				for (int j=0; j < this.text.length(); j++)
				{
					int charWidth = f.charWidth( this.text.charAt(j) );
                    // Text moves to the next line when a character would pass the right edge,
                    // except for a pending character, which stays on its line.
                    if (!(j == this.caretPos && this.repeatTimer != null))
                    {
                        if (x + charWidth >= w - 1 && charHeight < h - caretY)
                        {
                            int c = graphics.getColor();
                            graphics.setColor( this.accentColor );
                            graphics.fillRect(textLeft-1, caretY + charHeight + 1, w, charHeight);
                            graphics.setColor( fgColor );
                            graphics.fillRect(textLeft, caretY + charHeight, textWidth, charHeight);
                            graphics.setColor( c );
                            x = textLeft + keyMargin;
                            caretY += charHeight;
                        }
                    }
					// A pending character is drawn inverted; otherwise the caret is a 1-pixel bar
					// before the character.
					if (j == this.caretPos)
					{
						if (this.repeatTimer == null)
						{
							graphics.setColor( bgColor );
							graphics.fillRect(x-1, caretY, 1, charHeight);
						}
						else
						{
							graphics.setColor( bgColor );
							graphics.fillRect(x-1, caretY, charWidth + 1, charHeight);
							graphics.setColor( fgColor );
						}
					}
					else
					{
						graphics.setColor( fgColor );
						graphics.fillRect(x, caretY, charWidth + 1, charHeight);
						graphics.setColor( bgColor );
					}
					graphics.drawChar( this.text.charAt(j), x, caretY, (Graphics.TOP | Graphics.LEFT) );
					x += charWidth + 1;
				}
				if (this.caretPos==this.text.length())
				{
					graphics.setColor( bgColor );
					graphics.fillRect(x-1, caretY, 1, charHeight);
				}
			}
			int tab = this.keys[key].indexOf( '\t' );
			graphics.setColor( fgColor );
			graphics.drawString( ( tab >= 0 ? this.keys[key].substring(0,tab) : this.keys[key] ), margin, y, (Graphics.TOP | Graphics.LEFT) );
			// The selected row is one pixel taller than the others.
			y += ( key == this.keyIndex ? charHeight + 1 : charHeight );
		}
		graphics.setColor( accentColor );
		graphics.fillTriangle(arrowLeft, y, arrowLeft+arrowWidth, y,
			arrowLeft + arrowCenterOffset, y + arrowHalfHgt);
	}//paint
	
	public synchronized void keyPressed( int k )
	{
		// key code -8 deletes the character before the caret
		if ( k == -8 )
		{
	    	// With the caret at the start there is nothing before it to delete; only a pending
	    	// character cycle is dropped.
	    	if (this.caretPos < 1)
	    	{
	    		// nothing to delete; only drop a pending character cycle
	    		if (this.repeatTimer != null)
	    		{
	    			this.repeatTimer.cancel();
	    			this.repeatTimer = null;
	    		}
	    	}
	    	else if (this.repeatTimer != null)
	    	{
	    		this.repeatTimer.cancel();
	    		this.repeatTimer = null;
	    		this.text = this.text.substring( 0, this.caretPos )
	    				+ this.text.substring( this.caretPos  + 1 );
	    	}
	    	else
	    	{
	    		this.text = this.text.substring( 0, this.caretPos-1 )
	    				+ this.text.substring( this.caretPos );
	    		this.caretPos--;
	    	}
	    	this.repaint();
	    	return;
		}
		K: {
	    switch ( this.getGameAction( k ) )
		{
	    // Moving to another key accepts the pending character, and the caret moves past it.
	    case Canvas.UP: this.keyIndex = ( this.keyIndex
	    			- 1 + this.keys.length ) % this.keys.length;
	    if (this.repeatTimer != null)
	    {
	    	this.repeatTimer.cancel();
	    	this.repeatTimer = null;
	    	if (this.caretPos < this.text.length())
	    		this.caretPos++;
	    }
	    break K;
	    case Canvas.DOWN: this.keyIndex = ( this.keyIndex + 1 ) % this.keys.length;
	    if (this.repeatTimer != null)
	    {
	    	this.repeatTimer.cancel();
	    	this.repeatTimer = null;
	    	if (this.caretPos < this.text.length())
	    		this.caretPos++;
	    }
	    break K;
	    // LEFT with a pending character accepts it but leaves the caret before it; otherwise the
	    // caret moves one left.
	    case Canvas.LEFT:
	    	if (this.repeatTimer != null)
	    	{
	    		this.repeatTimer.cancel();
	    		this.repeatTimer = null;
	    	}
	    	else if (this.caretPos > 0)
	    		this.caretPos--;
	    	break K;
	    case Canvas.RIGHT:
	    	if (this.caretPos < this.text.length())
	    		this.caretPos++;
	    	if (this.repeatTimer != null)
	    	{
	    		this.repeatTimer.cancel();
	    		this.repeatTimer = null;
	    	}
	    	break K;
	    case Canvas.FIRE:
	    	String value = this.keys[ this.keyIndex ];
	    	boolean isPending = false;
	    	// At the end of the text: a TAB key appends its whole text. Otherwise the key's first
	    	// character is appended, and a key with more than one character starts a cycle without
	    	// advancing the caret.
	    	if (this.caretPos == this.text.length())
	    	{
	    		if ( this.caretPos < this.maxSize )
	    		{
	    			int tab = value.indexOf( '\t' );
	    			if (tab >= 0 ) {
	    				String chars = value.substring(tab + 1);
	    				this.text = this.text + chars;
	    				this.caretPos += chars.length();
	    			}
	    			else {
	    				this.text = this.text
	    					+ value.charAt( 0 );
	    				if (value.length() > 1)
	    					isPending = true;
	    				else
	    					this.caretPos++;
	    			}
	    		}
	    	}
		    else if (this.repeatTimer==null && this.text.length() < this.maxSize)
			{
				int tab = value.indexOf( '\t' );
				if (tab >= 0) {
					String chars = value.substring(tab + 1);
					this.text = this.text.substring( 0, this.caretPos )
							+ chars + this.text.substring( this.caretPos );
					this.caretPos += chars.length();
				}
				else 
				{
					char ch = value.charAt( 0 );
					this.text = this.text.substring( 0, this.caretPos )
						+ ch + this.text.substring( this.caretPos );
					if (value.length() > 1)
						isPending = true;
					else
						this.caretPos++;
				}
			}
			else if (this.repeatTimer != null)
			{
				int tab = value.indexOf( '\t' );
				if (tab >= 0) {
					String chars = value.substring(tab + 1);
					this.text = this.text.substring( 0, this.caretPos )
						+ chars + this.text.substring( this.caretPos + 1);
					this.caretPos += chars.length();
				}
				else 
				{
					int c = value.indexOf( this.text.charAt( this.caretPos ) );
					char ch = value.charAt( ( c == -1) ? 0 : ( c + 1 ) % value.length() );
					this.text = this.text.substring( 0, this.caretPos )
						+ ch + this.text.substring( this.caretPos + 1);
					if (value.length() > 1)
						isPending = true;
					else
						this.caretPos++;
				}
			}
			// Each press restarts the timeout, so the cycle waits a full timeoutMillis after the
			// last press.
			if  (this.repeatTimer != null)
			{
				this.repeatTimer.cancel();
				this.repeatTimer = null;
			}
			if (isPending)
			{
				final Timer timer = new Timer();
				this.repeatTimer = timer;
				TimerTask t = new TimerTask(){

					// Runs on the timer thread, whose thread ends here. On timeout the pending
					// character is accepted by moving the caret past it, unless a key press has
					// already replaced this timer.
					public void run() {
						timer.cancel();
						synchronized (GrooveVirtualKeypad.this)
						{
							if (repeatTimer != timer)
								return;
							repeatTimer = null;
							if (caretPos < text.length())
							{
								caretPos++;
								GrooveVirtualKeypad.this.repaint();
							}
						}
					}};
				timer.schedule( t, this.timeoutMillis );
			}
	    	break K;
	    }}
		this.repaint();
	}
}
