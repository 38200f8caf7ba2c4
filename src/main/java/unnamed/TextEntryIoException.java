package unnamed;

import java.io.IOException;

/**
 * An I/O failure that carries the page to show for it: detail is a page definition, parsed and
 * shown by SubMIDletGroove.handleException.
 */
public final class TextEntryIoException extends IOException
{
    public final String detail;

    public TextEntryIoException(Throwable cause, String detail)
    {
        // The message is the cause's text, or the class name alone when there is no cause.
        super(cause != null ? cause.toString() : "TextEntryIoException");
        this.detail = detail;
    }
}
