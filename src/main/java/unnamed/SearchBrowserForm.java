/*
 * Search screen with one text field and three buttons for artist, title or combined search. A
 * button press reaches the Item listener, which rejects an empty query and otherwise goes to a
 * search URL while pushing a URL that reopens this screen with the same text. The query is also
 * kept in the static lastQuery, so a new instance starts with the last text unless its parameters
 * carry a textValue. Screen commands reach the Displayable listener, which opens an on-screen
 * keypad or follows the menu's URLs.
 */
package unnamed;

import com.jalretia.mobile.GDebug;
import com.jalretia.mobile.GrooveVirtualKeypad;
import com.jalretia.mobile.Skin;
import com.jalretia.mobile.SubMIDletGroove;
import com.jalretia.mobile.util.InterruptableThread;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class SearchBrowserForm
    extends Form
    implements Pausable, CommandListener, ItemCommandListener
{
    private final TextField searchField;

    /**
     * Each button below carries the command of its label.
     */
    private static final Command searchBothCommand = new Command(Skin.m_skin.getSearchBothLabel(), Command.ITEM, 1);
    private static final Command searchArtistsCommand = new Command(Skin.m_skin.getSearchArtistsLabel(), Command.ITEM, 1);
    private static final Command searchTitlesCommand = new Command(Skin.m_skin.getSearchTitlesLabel(), Command.ITEM, 1);

    public final CommandMenu menu;

    /**
     * Shared by all instances and updated on every command, so the text survives leaving and
     * recreating the screen.
     */
    private static String lastQuery = "";

    private KeypadScreen keypad = null;

    private final Displayable self = this;
    private static final Command keypadCommand = new Command( "Keypad", Command.SCREEN, 2 );


    public SearchBrowserForm( String parameters )
            throws Exception
    {
        super(Skin.m_skin.getSearchLabel());

        GDebug.out.println("SearchBrowser2: " + parameters);

        // The current lastQuery is passed as the fallback when reading the textValue parameter.
        lastQuery = UriUtils.getStringParam(parameters, ";textValue=", lastQuery);

        // Limited to 20 characters, matching the keypad's maximum size below.
        searchField = new TextField(Skin.m_skin.getSearchPrompt(),lastQuery,20,TextField.NON_PREDICTIVE);
        searchField.setLayout( Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_BEFORE | Item.LAYOUT_NEWLINE_AFTER );
        searchField.setItemCommandListener(this);
        this.append(searchField);

        StringItem button;
                // Each button's default command is one of the three search commands, so activating
                // a button calls commandAction(Command, Item).
                button = new StringItem(null, Skin.m_skin.getSearchArtistsLabel(), Item.BUTTON);
                button.setLayout( Item.LAYOUT_2 | Item.LAYOUT_CENTER | Item.LAYOUT_NEWLINE_BEFORE | Item.LAYOUT_NEWLINE_AFTER );
                button.setDefaultCommand(searchArtistsCommand);
                button.setItemCommandListener(this);
                this.append(button);

        button = new StringItem(null, Skin.m_skin.getSearchTitlesLabel(), Item.BUTTON);
        button.setLayout( Item.LAYOUT_2 | Item.LAYOUT_CENTER | Item.LAYOUT_NEWLINE_BEFORE | Item.LAYOUT_NEWLINE_AFTER );
        button.setDefaultCommand(searchTitlesCommand);
        button.setItemCommandListener(this);
        this.append(button);

        button = new StringItem(null, Skin.m_skin.getSearchBothLabel(), Item.BUTTON);
        button.setLayout( Item.LAYOUT_2 | Item.LAYOUT_CENTER | Item.LAYOUT_NEWLINE_BEFORE | Item.LAYOUT_NEWLINE_AFTER );
        button.setDefaultCommand(searchBothCommand);
        button.setItemCommandListener(this);
        this.append(button);

        menu = new CommandMenu(this);
        menu.add(new Command( Skin.m_skin.cancelLabel(), Command.BACK, 0), "0:back");
        menu.add( new Command( Skin.m_skin.getGoToStoreLabel(), Command.SCREEN, 3 ), "0:HOME" );
        menu.add( new Command( Skin.m_skin.getGoToPlayerLabel(), Command.SCREEN, 5 ), "0:MM" );
        if (DeviceProfile.isPpcDevice())
            menu.add( new Command( Skin.m_skin.getExitLabel(), Command.SCREEN, 6 ), "0:exit" );
        if ( DeviceProfile.isM620() )
        {
            menu.add( keypadCommand, "" );
        }
        menu.install();
        // A Displayable keeps only one CommandListener, so setting it here, after install, makes
        // the form the receiver of its screen commands.
        this.setCommandListener(this );

        InterruptableThread.allowInterrupt();
        SubMIDletGroove.m_instanceStatic.setCurrentDisplayable(this);
    }

    /**
     * Builds the URL that reopens this screen with the current text; e.g. field text " rock " is
     * trimmed to "rock" and its encoded form follows ;textValue=. If encoding throws, the raw
     * trimmed text is used instead.
     */
    private String buildPushUrl()
    {
            String url;
            try 
            { 
                url = UriUtils.encodeUri(searchField.getString().trim()); 
            } 
            catch ( IOException ex ) 
            { 
            	    url = searchField.getString().trim(); 
                GDebug.out.println("Could not escape URL token: " + url);
                SubMIDletGroove.m_instanceStatic.handleException( ex, "SearchBrowser2.get_push_url" );
            }
            
            return "0:TS;textValue=" + url;
    }
    
    public final void pauseApplication()
    {
    	// Pausing pushes the reopen URL so the screen and its text can be restored.
    	UrlManager.getInstance().pushUrl(buildPushUrl());
    }

    public final void commandAction( Command command, Displayable displayable )
    {
        GDebug.out.println("SearchBrowser2.commandAction " + command.getLabel());

        // Saved before branching, so menu navigation also remembers the text.
        lastQuery = searchField.getString().trim();

        try
        {
            if( command == keypadCommand )
            {
                keypad = new KeypadScreen( getTitle(), searchField.getString().trim(), KeypadScreen.DEFAULT_MODE, this );
                ( (GrooveVirtualKeypad) keypad ).setMaxSize( 20 );
                keypad.addCommand( new Command( Skin.m_skin.cancelLabel(), Command.CANCEL, 0 ) );
                keypad.addCommand( new Command( Skin.m_skin.selectLabel(), Command.OK, 1 ) );
                keypad.setCommandListener(
                	new CommandListener()
                	{
                		public final void commandAction( Command command, Displayable displayable )
                		{
							// This keypad's commands are OK and CANCEL types, so the choice is
							// made by type. Both return to the form, and only OK copies the text
							// back.
							if( command.getCommandType() == Command.OK )
							{
								searchField.setString(((GrooveVirtualKeypad) keypad).getString() );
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
                // The keypad command maps to an empty string but is handled above, so only mapped
                // menu commands reach gotoUrl.
                if( ( url = menu.getUrl( command ) ) != null )
                {
                    UrlManager.getInstance().gotoUrl( null, url );
                }
            }
        }
        catch ( Exception ex )
        {
            SubMIDletGroove.m_instanceStatic.handleException( ex, "SearchBrowser2.commandAction " +
                                                     command.getLabel() );
        }
    }

    public final void commandAction( Command command, Item item )
    {
        GDebug.out.println("SearchBrowser2.commandAction " + command.getLabel());
        try
        {
            lastQuery = searchField.getString().trim();
            // A blank or all-space query shows an alert and stays on the form.
            if (lastQuery.length()==0){
                SubMIDletGroove.m_instanceStatic.showAlert(Skin.m_skin.getInvalidSearchTitle(),Skin.m_skin.getInvalidSearchMessage(), Skin.splashWarningTime());
                return;
            }

            // Each search passes the reopen URL as the first argument and a fixed prefix plus the
            // encoded query as the second; a command matching none of the three does nothing.
            if (command==searchBothCommand) {
                UrlManager.getInstance().gotoUrl(buildPushUrl(), "0:Tsxs-50-0-" + UriUtils.encodeUri(lastQuery));
            } else if (command==searchArtistsCommand) {
                UrlManager.getInstance().gotoUrl(buildPushUrl(),"0:Tsas-50-0-" + UriUtils.encodeUri(lastQuery));
            } else if (command==searchTitlesCommand) {
                UrlManager.getInstance().gotoUrl(buildPushUrl(),"0:Tsts-50-0-" + UriUtils.encodeUri(lastQuery));
            }
        }
        catch ( Exception ex )
        {
            // An encoding failure of the query lands here and is reported with the command label.
            SubMIDletGroove.m_instanceStatic.handleException( ex, "SearchBrowser2.commandAction " +
                                                              command.getLabel() );
        }
    }

}
