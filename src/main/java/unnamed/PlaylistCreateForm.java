/*
 * Shows a form that asks for a new playlist name and, on submit, adds one song to it by going to
 * an AddSongToPlaylist URL. The song and an optional starting text come from the URL that opened
 * the form. nameField, submitButton, playlists and sendCommand come from PlaylistForm.
 */
package unnamed;

import com.jalretia.mobile.GDebug;
import com.jalretia.mobile.Skin;
import com.jalretia.mobile.SubMIDletGroove;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

public final class PlaylistCreateForm extends PlaylistForm
implements ItemCommandListener
{
    public final String songName;

    public PlaylistCreateForm(String urlString)
    throws
        Exception
    {
        super(Skin.m_skin.getCreatePlaylistTitle(), urlString, Skin.m_skin.getNewPlaylistPrompt(), Skin.m_skin.getCreatePlaylistCommandLabel());

    	// The first URL parameter names the song to add.
    	final String[] params = UriUtils.getParams("PlaylistCreateWithSong", urlString, 1);
        songName = params[0];

    	// The field starts with the ;textValue= parameter of the URL, or stays empty when that
    	// parameter is absent.
    	final String textValue = UriUtils.getStringParam(urlString, ";textValue=", "");
		nameField.setString(textValue);
    	nameField.setItemCommandListener(this);
		append(nameField);

		submitButton.setDefaultCommand(PlaylistForm.sendCommand);
		submitButton.setItemCommandListener(this);
		append(submitButton);
		setCommandListener(this);
		// The constructor makes the form the current screen, so building it is enough to show it.
		SubMIDletGroove.m_instanceStatic.setCurrentDisplayable(this);
    }

    public final void commandAction(Command cmd, Item item)
    {
        GDebug.out.println("PlaylistCreateWithSong.commandAction " + cmd.getLabel());
    	try
    	{
    		// SEND - finish name
    		if (cmd == PlaylistForm.sendCommand)
    		{
                // validate the name and add song to playlist
                final String validatedPlaylist = Playlist.validateNewName(nameField.getString(), playlists);
                // A valid name is only a file name, so MY_MUSIC is prefixed here. The song and the
                // playlist path are each URI-encoded and joined with ";".
                if (validatedPlaylist != null)
                {
                    // send command to add song to the playlist
                    UrlManager.getInstance().gotoUrl(null, "AddSongToPlaylist:"
                        + UriUtils.encodeUri(songName) + ";"
                            + UriUtils.encodeUri(SubMIDletGroove.MY_MUSIC + validatedPlaylist));
    	            return;
                }
                else
                {
                    // give the user a chance to create a sanitized name
                    nameField.setString(Playlist.sanitizeName(nameField.getString()));
                }
            }
        }
        catch (Exception e)
        {
            // Any exception, from validation or navigation, goes to the shared handler along with
            // the command label.
            SubMIDletGroove.m_instanceStatic.handleException(e, "PlaylistCreateWithSong.commandAction " + cmd.getLabel());
        }
    }
}
