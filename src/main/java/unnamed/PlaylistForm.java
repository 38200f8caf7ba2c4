/*
 * Form for naming a playlist: it trims the base URL, loads the existing playlist names, builds a
 * name field and a submit button, and installs a menu that maps commands to navigation URLs. On
 * pause it pushes the base URL plus the entered name so the screen can be returned to. The keypad
 * command swaps in an on-screen keypad whose selected text is copied back into the name field.
 */
package unnamed;

import com.jalretia.mobile.GDebug;
import com.jalretia.mobile.GrooveVirtualKeypad;
import com.jalretia.mobile.Skin;
import com.jalretia.mobile.SubMIDletGroove;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public class PlaylistForm
    extends Form
    implements Pausable, CommandListener
{
    /**
     * Labels are read from Skin.m_skin when the class is initialized, so the skin must exist
     * before then.
     */
    public static final Command sendCommand = new Command(Skin.m_skin.getCreatePlaylistCommandLabel(), Command.ITEM, 1);
    public static final Command renameCommand = new Command(Skin.m_skin.getRenameCommandLabel(), Command.ITEM, 1);
    public final CommandMenu menu;
    public final TextField nameField;
    public final StringItem submitButton;

    public final String baseUrl;
    public final String[] playlists;

    private KeypadScreen keypad = null;
    /**
     * Inside the anonymous keypad listener, this names the listener, so the form is kept here to
     * switch back to.
     */
    private final Displayable self = this;

    private static final Command keypadCommand = new Command( "Keypad", Command.SCREEN, 1 );

    public PlaylistForm(String title,
                        String baseUrl,
                        String nameLabel,
                        String buttonLabel) throws Exception
    {
        super(title);

        GDebug.out.println(baseUrl);

        // Only a non-null URL is passed to trimAtNextKey; a null one is kept as is.
        baseUrl = baseUrl != null ? UriUtils.trimAtNextKey(baseUrl) : baseUrl;
        this.baseUrl = baseUrl;
        
        playlists = Playlist.listAllPlaylists();

        // Neither nameField nor submitButton is appended in this constructor, so they appear only if a
        // caller adds them.
        nameField =new TextField(nameLabel,"",20,TextField.ANY);
        
        nameField.setLayout( Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_BEFORE | Item.LAYOUT_NEWLINE_AFTER );

        submitButton = new StringItem(null, buttonLabel, Item.BUTTON);
        submitButton.setLayout( Item.LAYOUT_2 | Item.LAYOUT_CENTER | Item.LAYOUT_NEWLINE_BEFORE | Item.LAYOUT_NEWLINE_AFTER );
        
        menu = new CommandMenu(this);
        // Each command is mapped to the URL string that commandAction later hands to gotoUrl.
        menu.add(new Command( Skin.m_skin.cancelLabel(), Command.BACK, 0), "0:back");
        menu.add( new Command( Skin.m_skin.getGoToStoreLabel(), Command.SCREEN, 2 ), "0:HOME" );
        menu.add( new Command( Skin.m_skin.getGoToPlayerLabel(), Command.SCREEN, 2 ), "0:MM" );
        if (DeviceProfile.isPpcDevice())
            menu.add( new Command( Skin.m_skin.getExitLabel(), Command.SCREEN, 3 ), "0:exit" );
        if ( DeviceProfile.isM620() )
        {
            // The keypad entry maps to an empty string, but commandAction checks for it before any
            // lookup, so it never navigates.
            menu.add( keypadCommand, "" );
        }
        menu.install();
    }

    public final void pauseApplication()
    {
        String url;
        try 
        { 
            // The text is trimmed, then URI-encoded; if encoding throws, the raw trimmed text is
            // used and the failure is reported.
            url = UriUtils.encodeUri(nameField.getString().trim()); 
        } 
        catch ( IOException ex ) 
        { 
            url = nameField.getString().trim(); 
            GDebug.out.println("Could not escape URL token: " + url);
            SubMIDletGroove.m_instanceStatic.handleException( ex, "PlaylistForm.pauseApplication" );
        }
            
        // E.g. a base URL B and the name mix push B;textValue= followed by the encoded form of
        // mix.
        UrlManager.getInstance().pushUrl( baseUrl + ";textValue=" + url);
    }

    public void commandAction( Command command, Displayable displayable )
    {
        GDebug.out.println("PlaylistForm.commandAction " + command.getLabel());
        try
        {
            if( command == keypadCommand )
            {
                // The keypad starts with the current trimmed name and is limited to 20 characters,
                // the same limit as nameField.
                keypad = new KeypadScreen( getTitle(), nameField.getString().trim(), KeypadScreen.DEFAULT_MODE, this );
                ( (GrooveVirtualKeypad) keypad ).setMaxSize( 20 );
                keypad.addCommand( new Command( Skin.m_skin.cancelLabel(), Command.SCREEN, 0 ) );
                keypad.addCommand( new Command( Skin.m_skin.selectLabel(), Command.SCREEN, 1 ) );
                keypad.setCommandListener(
                	new CommandListener()
                	{
                		public final void commandAction( Command command, Displayable displayable )
                		{
                			// Both keypad commands are SCREEN type, so the select one is found by
                			// its label. Every command returns to the form, but only select copies
                			// the text back.
                			if ( command.getLabel().equals( Skin.m_skin.selectLabel() ) )
                			{
                				nameField.setString(((GrooveVirtualKeypad) keypad).getString() );
                			}
    						SubMIDletGroove.m_instanceStatic.setCurrentDisplayable( self );
                		}
                	}
                );
                SubMIDletGroove.m_instanceStatic.setCurrentDisplayable( keypad );
                return;
            }
            else
            {
                String url;
                // getUrl gives null for commands the menu does not map, and those are ignored.
                if ((url = menu.getUrl(command)) != null)
                {
                    UrlManager.getInstance().gotoUrl(null, url);
                }
            }
        }
        catch ( Exception ex )
        {
            // Failures are reported with the command label instead of propagating out of the
            // listener.
            SubMIDletGroove.m_instanceStatic.handleException( ex,
                                                      "PlaylistForm.commandAction " +
                                                      command.getLabel() );
        }
    }
}
