package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * The commands of one screen, each with the URL it leads to. install, refresh and show put the
 * current set on the screen, adding the new commands and removing the ones that went away. The
 * screen sets its own command listener.
 */
public final class CommandMenu
{
    private final Displayable owner;
    /**
     * commands and urls are parallel, so the URL of commands[i] is urls[i]. installed holds what
     * is on the owner screen now.
     */
    private final Vector commands = new Vector();
    private final Vector urls = new Vector();
    private final Vector installed = new Vector();

    public CommandMenu(Displayable owner)
    {
        this.owner = owner;
    }

    /**
     * Shows on screen only at the next install, refresh or show. If the same command is added
     * twice, lookups use its first URL.
     */
    public final void add(Command command, String url)
    {
        commands.addElement(command);
        urls.addElement(url != null ? url : "");
    }

    public final void addCommand(Command command, String url)
    {
        add(command, url);
    }

    /**
     * Replaces every entry with this one.
     */
    public final void setCommand(Command command, String url)
    {
        commands.removeAllElements();
        urls.removeAllElements();
        add(command, url);
    }

    public final synchronized void install()
    {
        // Walks backwards so a removal does not shift entries still to visit. A command in both
        // sets is left in place, not removed and re-added.
        for (int i = installed.size() - 1; i >= 0; i--) {
            if (!commands.contains(installed.elementAt(i))) {
                owner.removeCommand((Command) installed.elementAt(i));
                installed.removeElementAt(i);
            }
        }
        for (int i = 0; i < commands.size(); i++) {
            if (!installed.contains(commands.elementAt(i))) {
                owner.addCommand((Command) commands.elementAt(i));
                installed.addElement(commands.elementAt(i));
            }
        }
    }

    public final void refresh()
    {
        install();
    }

    public final void show()
    {
        install();
    }

    /**
     * Takes every command off the screen and forgets them, so none can navigate any more.
     */
    public final void clear()
    {
        commands.removeAllElements();
        urls.removeAllElements();
        install();
    }

    /**
     * The URL of a command; null for an unknown command or one without a URL.
     */
    public final String getUrl(Command command)
    {
        int i = commands.indexOf(command);
        // A null URL is stored as the empty string, so both read back as null.
        if (i < 0 || ((String) urls.elementAt(i)).length() == 0) {
            return null;
        }
        return (String) urls.elementAt(i);
    }

    /**
     * BACK commands resolve only through backActionFor, and all others only here.
     */
    public final String actionFor(Command command)
    {
        return command.getCommandType() == Command.BACK ? null : getUrl(command);
    }

    public final String backActionFor(Command command)
    {
        return command.getCommandType() == Command.BACK ? getUrl(command) : null;
    }
}
