/*
 * Reads the headers at the start of a file by opening one input stream on the file connection and
 * parsing an Id3Header and then a KozHeader from it, in that order. It then reads one more byte to
 * record whether the file ends right after them. The stream and the connection are closed even
 * when parsing fails.
 */
package unnamed;

import com.jalretia.mobile.media.Id3Header;
import com.jalretia.mobile.media.KozHeader;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Header information from an audio file.
 */
public final class MediaFileHeader {
  private final KozHeader kozHeader;
  // True if nothing follows the headers
  public final boolean hasNoTrailer;
  public final Id3Header id3Header;

  public MediaFileHeader(String name) throws IOException {
    InputStream is = null;
    Connection conn = null;
    try {
      // Open as read/write
      conn = FileUtil.openConnection(name, Connector.READ_WRITE);
      is = ((FileConnection)conn).openInputStream();

      this.id3Header = new Id3Header(is, true);
      this.kozHeader = new KozHeader(is); 
      this.hasNoTrailer = is.read() == -1;
    } finally {
      // Close failures are ignored, including those raised when opening failed and the stream or
      // connection is still null.
      try {
        is.close();} catch(Exception e){}
      try {
        conn.close(); } catch(Exception e){}
    }
  }

  public final String describe() throws IOException {
    return Encoder.describeHeaders(this.id3Header, this.kozHeader);
  }

}
