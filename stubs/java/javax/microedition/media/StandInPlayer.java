package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.media.control.VolumeControl;

/**
 * Stand-in for the phone's audio hardware: a silent player. It consumes its stream when realized,
 * takes the duration from the stream length at the bit rate the app asks the store for (32 kbit/s),
 * keeps a media clock while started, sends STARTED, STOPPED, END_OF_MEDIA, VOLUME_CHANGED and
 * CLOSED in order on its own thread, and has a VolumeControl. A player without a stream (a locator) plays until it is stopped.
 */
class StandInPlayer implements Player, VolumeControl {

   private static final long BYTES_PER_SECOND = 4000;

   private final String contentType;
   private InputStream source;
   private final Vector listeners = new Vector();
   private final Timer events = new Timer(true);
   private TimerTask endOfMedia;
   private int state = UNREALIZED;
   private long duration = TIME_UNKNOWN;
   private long mediaTime;
   private long startedAt;
   private int level = 100;
   private boolean muted;

   StandInPlayer(InputStream source, String contentType) {
      this.source = source;
      this.contentType = contentType;
   }

   public synchronized void realize() throws MediaException {
      checkOpen();
      if (state == UNREALIZED) {
         if (source != null) {
            long bytes = 0;
            try {
               byte[] buffer = new byte[4096];
               for (int n; (n = source.read(buffer)) != -1;) {
                  bytes += n;
               }
            } catch (IOException e) {
               throw new MediaException(e.toString());
            }
            source = null;
            duration = bytes * 1000000L / BYTES_PER_SECOND;
         }
         state = REALIZED;
         log("realized " + contentType + ", duration " + duration + " us");
      }
   }

   public synchronized void prefetch() throws MediaException {
      realize();
      if (state == REALIZED) {
         state = PREFETCHED;
      }
   }

   public synchronized void start() throws MediaException {
      prefetch();
      if (state != STARTED) {
         if (duration != TIME_UNKNOWN && mediaTime >= duration) {
            mediaTime = 0;
         }
         startedAt = System.currentTimeMillis();
         state = STARTED;
         scheduleEnd();
         log("started at " + mediaTime + " us");
         post(PlayerListener.STARTED, new Long(mediaTime));
      }
   }

   public synchronized void stop() throws MediaException {
      checkOpen();
      if (state == STARTED) {
         mediaTime = getMediaTime();
         state = PREFETCHED;
         cancelEnd();
         log("stopped at " + mediaTime + " us");
         post(PlayerListener.STOPPED, new Long(mediaTime));
      }
   }

   public synchronized void deallocate() {
      checkOpen();
      if (state == STARTED) {
         try {
            stop();
         } catch (MediaException e) {
         }
      }
      if (state == PREFETCHED) {
         state = REALIZED;
      }
   }

   public synchronized void close() {
      if (state != CLOSED) {
         cancelEnd();
         state = CLOSED;
         log("closed");
         post(PlayerListener.CLOSED, null);
         events.schedule(new TimerTask() {
            public void run() {
               events.cancel();
            }
         }, 0);
      }
   }

   public void setTimeBase(TimeBase master) throws MediaException {
      throw new MediaException("TimeBase not supported");
   }

   public TimeBase getTimeBase() {
      return new TimeBase() {
         public long getTime() {
            return System.currentTimeMillis() * 1000L;
         }
      };
   }

   public synchronized long setMediaTime(long now) throws MediaException {
      checkOpen();
      if (state == UNREALIZED) {
         throw new IllegalStateException("unrealized");
      }
      if (now < 0) {
         now = 0;
      }
      if (duration != TIME_UNKNOWN && now > duration) {
         now = duration;
      }
      mediaTime = now;
      startedAt = System.currentTimeMillis();
      if (state == STARTED) {
         scheduleEnd();
      }
      return now;
   }

   public synchronized long getMediaTime() {
      if (state != STARTED) {
         return mediaTime;
      }
      long now = mediaTime + (System.currentTimeMillis() - startedAt) * 1000L;
      return duration != TIME_UNKNOWN && now > duration ? duration : now;
   }

   public synchronized int getState() {
      return state;
   }

   public synchronized long getDuration() {
      return duration;
   }

   public String getContentType() {
      return contentType;
   }

   /**
    * The count is ignored, so nothing loops; JSR-135 plays the media count times and rejects a
    * count of 0 with IllegalArgumentException.
    */
   public void setLoopCount(int count) {
   }

   public void addPlayerListener(PlayerListener playerListener) {
      if (playerListener != null) {
         listeners.addElement(playerListener);
      }
   }

   public void removePlayerListener(PlayerListener playerListener) {
      listeners.removeElement(playerListener);
   }

   /**
    * This answers even before realize, where JSR-135 throws IllegalStateException.
    */
   public Control[] getControls() {
      return new Control[] { this };
   }

   public Control getControl(String controlType) {
      if ("VolumeControl".equals(controlType)) {
         return this;
      }
      return null;
   }

   // VolumeControl

   public synchronized void setMute(boolean mute) {
      if (muted != mute) {
         muted = mute;
         post(PlayerListener.VOLUME_CHANGED, this);
      }
   }

   public synchronized boolean isMuted() {
      return muted;
   }

   public synchronized int setLevel(int newLevel) {
      newLevel = Math.max(0, Math.min(100, newLevel));
      if (level != newLevel) {
         level = newLevel;
         log("volume " + level);
         post(PlayerListener.VOLUME_CHANGED, this);
      }
      return level;
   }

   public synchronized int getLevel() {
      return level;
   }

   // helpers

   final void log(String message) {
      System.out.println("StandInPlayer@" + Integer.toHexString(hashCode()) + ": " + message);
   }

   private void checkOpen() {
      if (state == CLOSED) {
         throw new IllegalStateException("closed");
      }
   }

   private void scheduleEnd() {
      cancelEnd();
      if (duration == TIME_UNKNOWN) {
         return;
      }
      endOfMedia = new TimerTask() {
         public void run() {
            synchronized (StandInPlayer.this) {
               if (endOfMedia != this || state != STARTED) {
                  return;
               }
               endOfMedia = null;
               mediaTime = duration;
               state = PREFETCHED;
               log("end of media");
            }
            fire(PlayerListener.END_OF_MEDIA, new Long(duration));
         }
      };
      events.schedule(endOfMedia, Math.max(0, (duration - mediaTime) / 1000L));
   }

   private void cancelEnd() {
      if (endOfMedia != null) {
         endOfMedia.cancel();
         endOfMedia = null;
      }
   }

   private void post(final String event, final Object data) {
      events.schedule(new TimerTask() {
         public void run() {
            fire(event, data);
         }
      }, 0);
   }

   private void fire(String event, Object data) {
      for (int i = 0; i < listeners.size(); i++) {
         ((PlayerListener) listeners.elementAt(i)).playerUpdate(this, event, data);
      }
   }
}
