package javax.microedition.media;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.media.control.RecordControl;

/**
 * Stand-in for the phone's microphone ("capture://audio"): a silent player with a RecordControl.
 * What it records is the content of the file named by the system property standin.capture.file
 * (nothing when the property is not set), written to the record stream on commit.
 */
final class CapturePlayer extends StandInPlayer implements RecordControl {

   private OutputStream recordStream;
   private boolean recording;

   CapturePlayer() {
      super(null, "audio/x-wav");
   }

   public Control getControl(String controlType) {
      if ("RecordControl".equals(controlType)) {
         return this;
      }
      return super.getControl(controlType);
   }

   public synchronized void setRecordStream(OutputStream stream) {
      recordStream = stream;
   }

   public synchronized void startRecord() {
      if (recordStream == null) {
         throw new IllegalStateException("no record stream");
      }
      recording = true;
      log("recording");
   }

   public synchronized void commit() throws IOException {
      if (!recording) {
         return;
      }
      recording = false;
      // Whole file, whatever the player's state; JSR-135 records only while the Player is started.
      String file = System.getProperty("standin.capture.file");
      if (file != null) {
         InputStream in = new FileInputStream(file);
         try {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1;) {
               recordStream.write(buffer, 0, n);
            }
         } finally {
            in.close();
         }
      }
      log("recording committed from " + file);
   }
}
