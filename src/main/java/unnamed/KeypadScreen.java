package unnamed;

import com.jalretia.mobile.GrooveVirtualKeypad;

import javax.microedition.lcdui.Displayable;

/**
 * The on-screen keypad for a form's text field, with the keys of a phone keypad. The caller adds
 * its commands and listener and shows it; the owner is the form it returns to.
 */
public final class KeypadScreen extends GrooveVirtualKeypad
{
    public static final int DEFAULT_MODE = 0;

    /**
     * Entry i holds the characters of phone key i + 1, with the digit last; the last entry is key
     * 0, a space then 0.
     */
    private static final String[] PHONE_KEYS = {
        ".,?!'-1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9", " 0"
    };

    public KeypadScreen(String title, String text, int mode, Displayable owner)
    {
        super(title, text, PHONE_KEYS);
    }
}
