package javax.microedition.media;

/**
 * JSR-135 TimeBase, which MicroEmulator's MMAPI subset lacks. Stand-in: on the emulator's JVM
 * class path ahead of MicroEmulator, never inside the MIDlet jar.
 */
public interface TimeBase {

   long getTime();
}
