/*
 * Shows a form that asks for a new playlist name and, when a valid name is submitted, navigates to
 * a URL that adds an album to that playlist. The constructor reads the playlist and album names
 * from its parameter string, fills and appends the fields, and makes the form current;
 * commandAction handles the submit command.
 */
package unnamed;

import com.jalretia.mobile.GDebug;
import com.jalretia.mobile.Skin;
import com.jalretia.mobile.SubMIDletGroove;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

final public class PlaylistCreateWithAlbum extends PlaylistForm
    implements ItemCommandListener {
    public final String playlistName;
    public final String albumName;

    public PlaylistCreateWithAlbum(String playlistNameAndAlbumName) throws Exception {
        super(Skin.m_skin.getCreatePlaylistTitle(), playlistNameAndAlbumName,
            Skin.m_skin.getNewPlaylistPrompt(), Skin.m_skin.getCreatePlaylistCommandLabel());

        // Two parameters are taken from the string, and an optional ;textValue= part prefills the
        // name field, defaulting to empty.
        String[] params = UriUtils.getParams("PlaylistCreateWithAlbum",
                playlistNameAndAlbumName, 2);
        playlistName = params[0];
        albumName = params[1];

        nameField.setString(UriUtils.getStringParam(playlistNameAndAlbumName,
                ";textValue=", ""));
        nameField.setItemCommandListener(this);
        append(nameField);

        submitButton.setDefaultCommand(sendCommand);
        submitButton.setItemCommandListener(this);
        append(submitButton);
        setCommandListener(this);
        SubMIDletGroove.m_instanceStatic.setCurrentDisplayable(this);
    }

    public final void commandAction(Command c, Item item) {
        GDebug.out.println("PlaylistCreateWithAlbum.commandAction " +
            c.getLabel());

        try {
            if (c != sendCommand) {
                return;
            }

            // A null result rejects the name, and the field is then rewritten in sanitized form so
            // the user can resubmit. A valid name is prefixed with SubMIDletGroove.MY_MUSIC, and
            // all three values are URI-encoded into the target URL.
            String newPlaylistName = Playlist.validateNewName(nameField.getString(),
                    playlists);

            if (newPlaylistName != null) {
                UrlManager.getInstance()
                          .gotoUrl(null,
                    "AddAlbumToPlaylist:" + UriUtils.encodeUri(playlistName) +
                    ";" + UriUtils.encodeUri(albumName) + ";" +
                    UriUtils.encodeUri(SubMIDletGroove.MY_MUSIC +
                        newPlaylistName));

                return;
            }

            nameField.setString(Playlist.sanitizeName(nameField.getString()));
        } catch (Exception e) {
            SubMIDletGroove.m_instanceStatic.handleException(e,
                "PlaylistCreateWithAlbum.commandAction " + c.getLabel());
        }
    }
}
