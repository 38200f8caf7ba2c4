/*
 * Asks for the name of a new playlist that will receive a genre's songs from a source playlist.
 * The constructor takes the source playlist and the genre from a "PlaylistCreateWithGenre" URL,
 * prefills the name from ";textValue=" and shows the form. On Send, an accepted name leads to an
 * AddGenreToPlaylist page; otherwise the field is replaced by the sanitized name so the user can
 * send again.
 */
package unnamed;

import com.jalretia.mobile.GDebug;
import com.jalretia.mobile.Skin;
import com.jalretia.mobile.SubMIDletGroove;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

/**
 * Form that creates a playlist and then adds a genre's songs to it. The source playlist and the
 * genre come from the URL.
 */
final public class PlaylistGenreForm extends PlaylistForm
    implements ItemCommandListener {
    public final String playlistName;
    public final String genreName;

    public PlaylistGenreForm(String playlistNameAndGenreName) throws Exception {
        super(Skin.m_skin.getCreatePlaylistTitle(), playlistNameAndGenreName,
            Skin.m_skin.getNewPlaylistPrompt(), Skin.m_skin.getCreatePlaylistCommandLabel());

        // Exactly two parameters are taken: the source playlist, then the genre.
        String[] params = UriUtils.getParams("PlaylistCreateWithGenre",
                playlistNameAndGenreName, 2);
        playlistName = params[0];
        genreName = params[1];

        nameField.setString(UriUtils.getStringParam(playlistNameAndGenreName,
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
        GDebug.out.println("PlaylistGenreForm.commandAction " + c.getLabel());

        try {
            if (c != sendCommand) {
                return;
            }

            // The name is checked against the existing playlists; a null result keeps the user on
            // this form.
            String newPlaylistName = Playlist.validateNewName(nameField.getString(),
                    playlists);

            if (newPlaylistName != null) {
                // Each part is URI-encoded on its own, so names holding ";" stay single
                // parameters; the last part is the new playlist's path under MY_MUSIC.
                UrlManager.getInstance()
                          .gotoUrl(null,
                    "AddGenreToPlaylist:" + UriUtils.encodeUri(playlistName) +
                    ";" + UriUtils.encodeUri(genreName) + ";" +
                    UriUtils.encodeUri(SubMIDletGroove.MY_MUSIC +
                        newPlaylistName));

                return;
            }

            // Only a rejected name reaches here; the sanitized form is put back for another try.
            nameField.setString(Playlist.sanitizeName(nameField.getString()));
        } catch (Exception e) {
            SubMIDletGroove.m_instanceStatic.handleException(e,
                "PlaylistGenreForm.commandAction " + c.getLabel());
        }
    }
}
