package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the phone's audio hardware and codecs: MicroEmulator's Manager gives no player for
 * AAC/MP4, for capture or for any locator, and this machine has no sound device. Every player made
 * here is silent (see StandInPlayer). On the emulator's JVM class path ahead of MicroEmulator,
 * never inside the MIDlet jar.
 */
public final class Manager {

   private Manager() {
   }

   public static Player createPlayer(String locator) throws IOException, MediaException {
      if (locator == null) {
         throw new IllegalArgumentException("null locator");
      }
      if (locator.startsWith("capture://audio")) {
         return new CapturePlayer();
      }
      // Any locator gives a player here; JSR-135 throws MediaException when none can handle it.
      return new StandInPlayer(null, locator);
   }

   public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
      if (stream == null) {
         throw new IllegalArgumentException("null stream");
      }
      return new StandInPlayer(stream, type);
   }
}
