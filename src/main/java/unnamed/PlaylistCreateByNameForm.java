/*
 * Lets the user name a new playlist. The constructor fills the name field from the URL's
 * ";textValue=" parameter, adds the field and a submit button, registers itself as listener and
 * makes itself the current screen. On submit, the name is checked against the existing playlists.
 * A valid name leads to a CreatePlaylist URL; an invalid one is replaced in the field by a
 * sanitized version.
 */
package unnamed;

import com.jalretia.mobile.GDebug;
import com.jalretia.mobile.Skin;
import com.jalretia.mobile.SubMIDletGroove;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

public final class PlaylistCreateByNameForm extends PlaylistForm
   implements ItemCommandListener
{
   public PlaylistCreateByNameForm(String myMusicUrl) throws Exception
   {
      super(Skin.m_skin.getCreatePlaylistTitle(), myMusicUrl, Skin.m_skin.getNewPlaylistPrompt(), Skin.m_skin.getCreatePlaylistCommandLabel());

      // If the parameter is missing, the field starts empty.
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
      GDebug.out.println("PlaylistCreate.commandAction " + command.getLabel());

      try
      {
         if (command == sendCommand)
         {
            // A null result means the name was refused; commands other than send are ignored.
            final String validatedName = Playlist.validateNewName(super.nameField.getString(), super.playlists);

            if (validatedName != null)
            {
               UrlManager.getInstance().gotoUrl(
                  null/*parentUrl*/,
                  "CreatePlaylist" + ":" +
                     UriUtils.encodeUri(SubMIDletGroove.MY_MUSIC + validatedName)
               );
            }
            else
               super.nameField.setString(Playlist.sanitizeName(super.nameField.getString()));
         }
      }
      catch (Exception e)
      {
         // Any failure goes to the app's handler, with the command label added for context.
         SubMIDletGroove.m_instanceStatic.handleException(e, "PlaylistCreate.commandAction " + command.getLabel());
      }
   }

}
