package com.jalretia.mobile.media;

import javax.microedition.media.Control;
import javax.microedition.media.Controllable;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.TimeBase;

/**
 * This class provides access to common GPlayer methods.
 * Methods are delegated to the underlying Player.
 */
public abstract class GPlayer implements Player {

	/**
	 * Any exception thrown by the player is reported as -1, the same as Player.TIME_UNKNOWN.
	 */
	public static long getDurationInMicroSeconds(Player plyr_) {
		long dd = -1;
		try {
			dd = plyr_.getDuration();
		} catch (Exception err_) {
			// no-op, just return UNKNOWN
		}
		return dd;
	}
	
	public static long getMediaTimeInMicroSeconds(Player plyr_) {
		long mt = -1;
		try {
			mt = plyr_.getMediaTime();
		} catch (Exception err_) {
			// no-op, just return UNKNOWN
		}
		return mt;
	}
	
	/**
	 * Determines if the Player plyr_ is loading based on whether GPlayer.getMediaTimeInMicroSeconds or 
	 * GPlayer.getDurationInMicroSeconds returns UNKNOWN
	 * @param plyr_ - The Player to test.
	 * @return true if the media is still being determined
	 */
	public static boolean isLoading(Player plyr_) {
		// Throws NullPointerException for a null player, unlike isPlaying and isFirst5.
		return (GPlayer.getMediaTimeInMicroSeconds(plyr_)==Player.TIME_UNKNOWN || 
				GPlayer.getDurationInMicroSeconds(plyr_)==Player.TIME_UNKNOWN);
	}
	
	public static boolean isPlaying(Player plyr_) {
		if( plyr_ != null &&
			GPlayer.getMediaTimeInMicroSeconds(plyr_) > 100000) { // ignore the first fraction of a second
			return true;
		} else {
			return false;
		}
	}
	
	public static boolean isFirst5(Player plyr_) {
		if( plyr_ != null &&
			GPlayer.getMediaTimeInMicroSeconds(plyr_) < 5000000) {
			return true;
		} else {
			return false;
		}
	}
	
	public static int getSeconds(long seconds_, int defa_) {
		// Example: 3500000 becomes 3, because integer division truncates.
		return seconds_ != Player.TIME_UNKNOWN ? (int)(seconds_ / 1000000) : defa_; // scale reported microseconds into seconds
	}
	
	public void addPlayerListener(PlayerListener playerListener) {
		player.addPlayerListener(playerListener);
	}

	public void close() {
		player.close();
	}

	public void deallocate() {
		player.deallocate();
	}

	public String getContentType() {
		return player.getContentType();
	}

	public long getDuration() {
		return player.getDuration();
	}

	public long getMediaTime() {
		return player.getMediaTime();
	}

	public int getState() {
		return player.getState();
	}

	public void prefetch() throws MediaException {
		player.prefetch();
	}

	public void realize() throws MediaException {
		player.realize();
	}

	public void removePlayerListener(PlayerListener playerListener) {
		player.removePlayerListener(playerListener);
	}

	public void setLoopCount(int count) {
		player.setLoopCount(count);
	}

	public long setMediaTime(long now) throws MediaException {
		return player.setMediaTime(now);
	}

	public void start() throws MediaException {
		player.start();
	}

	public void stop() throws MediaException {
		player.stop();
	}

	public TimeBase getTimeBase() {
		return player.getTimeBase();
	}

	public void setTimeBase(TimeBase master) throws MediaException {
		player.setTimeBase(master);
	}

	/**
	 * Relies on the wrapped Player being Controllable, which is true of every JSR-135 Player.
	 */
	public Control getControl(String controlType) {
		return ((Controllable)player).getControl(controlType);
	}

	public Control[] getControls() {
		return ((Controllable)player).getControls();
	}
	
	public Id3Header getId3Header( ) {
		return id3Header;
	}

	public Player	player;
	public Id3Header	id3Header;
}
