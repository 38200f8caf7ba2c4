/*
 * Builds and shows a form for renaming one playlist, filled in from a URL. On the rename command
 * it checks the typed name and then navigates to a RenamePlaylist URL that carries the old and new
 * names. The form is its own item and command listener, and it makes itself the current
 * displayable as the last step of construction.
 */
package unnamed;

import com.jalretia.mobile.GDebug;
import com.jalretia.mobile.Skin;
import com.jalretia.mobile.SubMIDletGroove;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

public final class PlaylistRenameForm extends PlaylistForm implements ItemCommandListener {
    private final String playlistName;

    public PlaylistRenameForm(String url) throws Exception {
        super(Skin.m_skin.getRenamePlaylistTitle(), url, Skin.m_skin.getRenamePlaylistPrompt(), Skin.m_skin.getRenameLabel());
        // The playlist's current name is the first parameter parsed from the URL under the
        // PlaylistRename prefix.
        this.playlistName = UriUtils.getParams("PlaylistRename", url, 1)[0];
        // A textValue parameter in the URL, when present, pre-fills the field; otherwise the field
        // shows the display form of the current name.
        String stringParam = UriUtils.getStringParam(url, ";textValue=", Playlist.toDisplayName(this.playlistName));
        this.nameField.setString(stringParam);
        this.nameField.setItemCommandListener(this);
        append(this.nameField);
        this.submitButton.setDefaultCommand(PlaylistForm.renameCommand);
        this.submitButton.setItemCommandListener(this);
        append(this.submitButton);
        setCommandListener(this);
        // Shown only after every item and listener is attached.
        SubMIDletGroove.m_instanceStatic.setCurrentDisplayable(this);
    }

    public final void commandAction(Command command, Item item) {
        GDebug.out.println("PlaylistRename.commandAction " + command.getLabel());
        try {
            if (command == PlaylistForm.renameCommand) {
                // A null result means the name was rejected. The field is then replaced with its
                // sanitized text and the form stays open for another try.
                String newName = Playlist.validateNewName(this.nameField.getString(), this.playlists);
                if (newName != null) {
                    // Both names are URI-encoded before they are joined with ';' into the target
                    // URL.
                    UrlManager.getInstance().gotoUrl(null, "RenamePlaylist:" + UriUtils.encodeUri(this.playlistName) + ";" + UriUtils.encodeUri(newName));
                    return;
                }
                this.nameField.setString(Playlist.sanitizeName(this.nameField.getString()));
            }
        } catch (Exception e) {
            // Any failure is passed to the MIDlet's handler instead of escaping the callback.
            SubMIDletGroove.m_instanceStatic.handleException(e, "PlaylistRename.commandAction " + command.getLabel());
        }
    }
}
