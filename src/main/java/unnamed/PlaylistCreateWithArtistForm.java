/*
 * Lets the user create a new playlist that starts with one artist's songs. The URL supplies the
 * artist key and name as its two "PlaylistCreateWithArtist" parameters, and may also supply a
 * prefilled playlist name. On submit, the name is checked against the existing playlists. A valid
 * name leads to an AddArtistToPlaylist URL; an invalid one is replaced in the field by a sanitized
 * version for another try.
 */
package unnamed;

import com.jalretia.mobile.GDebug;
import com.jalretia.mobile.Skin;
import com.jalretia.mobile.SubMIDletGroove;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

public final class PlaylistCreateWithArtistForm extends PlaylistForm
   implements ItemCommandListener
{
   public final String artistKey;
   public final String artistName;

   public PlaylistCreateWithArtistForm(String myMusicUrl) throws Exception
   {
      super(Skin.m_skin.getCreatePlaylistTitle(), myMusicUrl, Skin.m_skin.getNewPlaylistPrompt(), Skin.m_skin.getCreatePlaylistCommandLabel());

      // params[0] is the artist key and params[1] its display name; both are kept for the submit
      // step.
      final String[] params = UriUtils.getParams("PlaylistCreateWithArtist", myMusicUrl, 2);

      artistKey = params[0];
      artistName = params[1];

      final String textValue = UriUtils.getStringParam(myMusicUrl, ";textValue=", "");

      super.nameField.setString(textValue);
      super.nameField.setItemCommandListener(this);
      this.append(super.nameField);

      super.submitButton.setDefaultCommand(sendCommand);
      super.submitButton.setItemCommandListener(this);
      this.append(super.submitButton);

      this.setCommandListener(this);

      SubMIDletGroove.m_instanceStatic.setCurrentDisplayable(this);
   }

   // ItemCommandListener
   public final void commandAction(Command command, Item item)
   {
      GDebug.out.println("PlaylistCreateWithArtist.commandAction " + command.getLabel());

      try
      {
         if (command == sendCommand)
         {
            final String validatedName = Playlist.validateNewName(super.nameField.getString(), super.playlists);

            if (validatedName != null)
            {
               UrlManager.getInstance().gotoUrl(
                  null/*parentUrl*/,
                  "AddArtistToPlaylist" + ":" +
                     UriUtils.encodeUri(artistKey) + ";" +
                     UriUtils.encodeUri(artistName) + ";" +
                     UriUtils.encodeUri(SubMIDletGroove.MY_MUSIC + validatedName)
               );
            }
            else
               super.nameField.setString(Playlist.sanitizeName(super.nameField.getString()));
         }
      }
      catch (Exception e)
      {
         SubMIDletGroove.m_instanceStatic.handleException(e, "PlaylistCreateWithArtist.commandAction " + command.getLabel());
      }
   }

}
