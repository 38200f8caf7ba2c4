/*
 * Builds the display strings for a track: the title wrapped in \B and \b, and a line of three
 * parts, each introduced by \R with the skin's splash change time. The parts are the artist, the
 * album (or the artist when the album is empty), and the duration as m:ss (or the artist when the
 * length is 0).
 */
package unnamed;

import com.jalretia.mobile.Skin;

public final class TrackLabel {
	public final String boldLabel;
	public final String formattedLine;
	
    public TrackLabel(String songTitle, String artist, String album, int length) {
        boldLabel = "\\B" + songTitle + "\\b";

        StringBuffer buf = new StringBuffer();

        buf.append("\\R" + Skin.splashChangeTime() + " ");
        buf.append(artist);

        buf.append("\\R" + Skin.splashChangeTime() + " ");
        buf.append(album.equals("") ? artist : album);

        buf.append("\\R" + Skin.splashChangeTime() + " ");
        if (length == 0) {
            buf.append(artist);
        }
        else {
            // m:ss, with a leading space below ten minutes
            if (length >= 600) {
                // For example, length 754 gives '1', '2', ':', '3', '4', which is "12:34", and 75
                // gives " 1:15".
                buf.append((char) ((int) '0' + length / 60 / 10));
            }
            else {
                buf.append(' ');
            }
            buf.append((char) ((int) '0' + ((int) Math.floor(length / 60) % 10)));
            buf.append(':');
            buf.append((char) ((int) '0' + ((int) Math.floor((length % 60) / 10))));
            buf.append((char) ((int) '0' + ((int) Math.floor(length % 10))));
        }

        buf.append("\\r");

        formattedLine = buf.toString();
    }

}
