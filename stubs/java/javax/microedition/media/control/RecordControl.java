package javax.microedition.media.control;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.media.Control;

/**
 * JSR-135 RecordControl, which MicroEmulator lacks: the members AudioCapture calls. Stand-in: on
 * the emulator's JVM class path ahead of MicroEmulator, never inside the MIDlet jar.
 */
public interface RecordControl extends Control {

   void setRecordStream(OutputStream stream);

   void startRecord();

   void commit() throws IOException;
}
