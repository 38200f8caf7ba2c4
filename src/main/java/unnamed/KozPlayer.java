/*
 * Plays a stored song file. It opens the file, reads an ID3 header and then a KOZ header from the
 * same stream, and picks a MIME type from the KOZ major version. The rest of the file goes to the
 * platform player through a KozInputStream wrapper. If any step fails, everything is closed before
 * the exception is rethrown.
 */
package unnamed;

import com.jalretia.mobile.media.GPlayer;
import com.jalretia.mobile.media.Id3Header;
import com.jalretia.mobile.media.KozHeader;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.media.Manager;

public final class KozPlayer extends GPlayer
{
   private InputStream inputStream;
   private final FileConnection connection;

   public KozPlayer(String fileUrl, String songId) throws Exception
   {
      try
      {
         connection = FileUtil.openConnection(fileUrl, Connector.READ_WRITE);
         inputStream = connection.openInputStream();

         super.id3Header = new Id3Header(inputStream, true);

         // Must come after the ID3 read, because both headers are read from the same stream in
         // order.
         final KozHeader tmpKozHeader = new KozHeader(inputStream);

         final String tmpContentType;
         // Version 100 takes the device's own audio type, and 101 and 102 take fixed types; any
         // other version fails.
         switch (tmpKozHeader.m_versionMajor)
         {
            case 100:
               tmpContentType = DeviceProfile.getAudioMimeType();
               break;
            case 101:
               tmpContentType = "audio/mp4";
               break;
            case 102:
               tmpContentType = "audio/mpeg";
               break;
            default:
               throw new Exception("KozPlayer can't play KOZ version " + tmpKozHeader.m_versionMajor);
         }

         inputStream = new KozInputStream( // wrap input stream with KozInputStream
            inputStream,
            super.id3Header,
            tmpKozHeader,
            null,
            songId
         );

         super.player = Manager.createPlayer(
            inputStream, // media source
            tmpContentType
         );
      }
      catch (Exception e)
      {
         // close can cope with this half-built state, because each of its steps swallows its own
         // exception.
         close();
         throw e;
      }
   }

   public final void close()
   {
      // Each release has its own try, so a failure, or a null field after a failed open, does not
      // skip the later releases.
      try
      {
         super.close();
      }
      catch (Exception e)
      {
      }

      try
      {
         inputStream.close();
      }
      catch (Exception e)
      {
      }

      try
      {
         connection.close();
      }
      catch (Exception e)
      {
      }
   }

}
