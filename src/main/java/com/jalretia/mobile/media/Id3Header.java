package com.jalretia.mobile.media;

import com.jalretia.mobile.util.GUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * An ID3v2 tag (versions 2.3 and 2.4). It reads exactly the tag from a stream, with no read-ahead,
 * so the data that follows it can be read next from the same stream. A tag that was read is
 * written back byte for byte; a tag that was built or changed is written as version 2.3.
 */
public class Id3Header {

	/**
	 * The ID3v1 genre names, indexed by genre number.
	 */
	public static String[] m_genreTable = {
		"Blues", "Classic Rock", "Country", "Dance", "Disco", "Funk", "Grunge", "Hip-Hop", "Jazz", "Metal",
		"New Age", "Oldies", "Other", "Pop", "R&B", "Rap", "Reggae", "Rock", "Techno", "Industrial",
		"Alternative", "Ska", "Death Metal", "Pranks", "Soundtrack", "Euro-Techno", "Ambient", "Trip-Hop", "Vocal", "Jazz+Funk",
		"Fusion", "Trance", "Classical", "Instrumental", "Acid", "House", "Game", "Sound Clip", "Gospel", "Noise",
		"AlternRock", "Bass", "Soul", "Punk", "Space", "Meditative", "Instrumental Pop", "Instrumental Rock", "Ethnic", "Gothic",
		"Darkwave", "Techno-Industrial", "Electronic", "Pop-Folk", "Eurodance", "Dream", "Southern Rock", "Comedy", "Cult", "Gangsta",
		"Top 40", "Christian Rap", "Pop/Funk", "Jungle", "Native American", "Cabaret", "New Wave", "Psychadelic", "Rave", "Showtunes",
		"Trailer", "Lo-Fi", "Tribal", "Acid Punk", "Acid Jazz", "Polka", "Retro", "Musical", "Rock & Roll", "Hard Rock",
	};

	private final Vector frameIds = new Vector();
	private final Vector frameBodies = new Vector();
	// the tag as read, null once it is built or changed
	private byte[] raw;

	public Id3Header() {
		raw = null;
	}

	/**
	 * Reads one tag. The flag does not change how the tag is read. Throws when the stream does not
	 * start with a tag.
	 */
	public Id3Header(InputStream in, boolean flag) throws IOException {
		// Exactly the 10 header bytes are read, then exactly the tag's size, so the stream is left
		// at the first byte after the tag.
		byte[] header = readFully(in, 10);
		if (header[0] != 'I' || header[1] != 'D' || header[2] != '3') {
			throw new IOException("Id3Header: no ID3v2 tag");
		}
		int version = header[3];
		// The size has 7 bits per byte, with the top bit ignored. Example: bytes 00 00 02 01 give
		// 2 << 7 | 1 = 257.
		int size = syncsafe(header, 6);
		// a version 2.4 footer repeats the header after the frames
		byte[] body = readFully(in, size + (version == 4 && (header[5] & 0x10) != 0 ? 10 : 0));
		// The header and body are kept together so that write can return the tag unchanged.
		raw = new byte[10 + body.length];
		System.arraycopy(header, 0, raw, 0, 10);
		System.arraycopy(body, 0, raw, 10, body.length);

		int pos = 0;
		// Flag 0x40 marks an extended header. In 2.4 its syncsafe size counts itself; in 2.3 the
		// plain size leaves out its own 4 bytes, hence the 4 +.
		if ((header[5] & 0x40) != 0) {
			// skip the extended header
			pos = version == 4 ? syncsafe(body, 0) : 4 + bigEndian(body, 0);
		}
		// Parsing stops at padding (a zero byte) or when fewer than 10 bytes remain for a frame
		// header.
		while (pos + 10 <= size && body[pos] != 0) {
			String id = new String(body, pos, 4, "ISO-8859-1");
			// Frame sizes are syncsafe in 2.4 and plain big-endian in 2.3. The two flag bytes are
			// skipped and not kept.
			int frameSize = version == 4 ? syncsafe(body, pos + 4) : bigEndian(body, pos + 4);
			pos += 10;
			// A negative size (top bit set in 2.3) or a frame running past the tag ends parsing;
			// the frames read so far stay.
			if (frameSize < 0 || pos + frameSize > size) {
				break;
			}
			byte[] frame = new byte[frameSize];
			System.arraycopy(body, pos, frame, 0, frameSize);
			// The ids and bodies are parallel. A duplicate id is stored, but findFrame only ever
			// returns the first.
			frameIds.addElement(id);
			frameBodies.addElement(frame);
			pos += frameSize;
		}
	}

	public String getTitle(String def) {
		return getFrame("TIT2", def);
	}

	public String getArtist(String def) {
		return getFrame("TPE1", def);
	}

	public String getAlbum(String def) {
		return getFrame("TALB", def);
	}

	public String getMediaId(String def) {
		return getFrame("KMID", def);
	}

	/**
	 * The genres of TCON. A reference to a numbered genre, "(17)", gives its name.
	 */
	public String[] getGenres(String[] def) {
		String text = getFrame("TCON", null);
		if (text == null || text.length() == 0) {
			return def;
		}
		Vector genres = new Vector();
		int start = 0;
		// Values are separated by NUL characters; the extra step at i == length closes the last
		// value.
		for (int i = 0; i <= text.length(); i++) {
			if (i == text.length() || text.charAt(i) == 0) {
				String genre = text.substring(start, i);
				if (genre.startsWith("(") && genre.indexOf(')') > 1) {
					String rest = genre.substring(genre.indexOf(')') + 1);
					int number = GUtil.parseIntSafe(genre.substring(1, genre.indexOf(')')));
					// A name after the reference wins: "(4)Eurodance" gives "Eurodance". An
					// out-of-range number gives the rest, which is dropped when empty.
					genre = rest.length() > 0 || number < 0 || number >= m_genreTable.length ? rest : m_genreTable[number];
				}
				if (genre.length() > 0) {
					genres.addElement(genre);
				}
				start = i + 1;
			}
		}
		String[] result = new String[genres.size()];
		genres.copyInto(result);
		return result.length > 0 ? result : def;
	}

	/**
	 * TLEN holds the length in milliseconds; 0 when it is missing.
	 */
	public int getSongLengthInSeconds() {
		String length = getFrame("TLEN", null);
		int ms = length == null ? -1 : GUtil.parseIntSafe(length.trim());
		// Example: "215000" gives 215. A missing, unparsable or non-positive value gives 0.
		return ms > 0 ? ms / 1000 : 0;
	}

	/**
	 * The picture of the APIC frame, or def when there is none or it cannot be decoded.
	 */
	public Image getArtistPicture(Image def) {
		byte[] body = findFrame("APIC");
		// Four bytes is the smallest body: encoding, MIME terminator, picture type and description
		// terminator.
		if (body == null || body.length < 4) {
			return def;
		}
		try {
			int encoding = body[0];
			int pos = 1;
			while (pos < body.length && body[pos] != 0) {
				pos++; // MIME type
			}
			pos += 2; // its terminator and the picture type
			pos = skipText(body, pos, encoding); // description
			// When a terminator is missing, pos ends past the data; the failed decode then returns
			// def.
			return Image.createImage(body, pos, body.length - pos);
		} catch (Exception e) {
			return def;
		}
	}

	/**
	 * The text of any text frame, or def when the tag has no such frame.
	 */
	public String getFrame(String id, String def) {
		byte[] body = findFrame(id);
		if (body == null || body.length == 0) {
			return def;
		}
		try {
			String text;
			int encoding = body[0];
			// Bytes 1 and 2 are the byte order mark; body[1] picks the order. An odd trailing byte
			// is dropped by the division.
			if (encoding == 1 && body.length >= 3) {
				text = GUtil.getUtf16String(body[1], body, 3, (body.length - 3) / 2, def);
			} else if (encoding == 2) {
				// Encoding 2 is big-endian UTF-16 with no byte order mark.
				text = GUtil.getUtf16String(GUtil.BOM_FIRST_BYTE_BIG_ENDIAN, body, 1, (body.length - 1) / 2, def);
			} else {
				// Encoding 3 is UTF-8; any other value is read as ISO-8859-1.
				text = new String(body, 1, body.length - 1, encoding == 3 ? "UTF-8" : "ISO-8859-1");
			}
			int end = text.length();
			// The trailing NUL terminators are stripped.
			while (end > 0 && text.charAt(end - 1) == 0) {
				end--;
			}
			return text.substring(0, end);
		} catch (Exception e) {
			return def;
		}
	}

	/**
	 * Adds a text frame, or replaces the frame with that id.
	 */
	public void addFrame(String id, String value) {
		boolean latin = true;
		for (int i = 0; i < value.length(); i++) {
			latin &= value.charAt(i) < 256;
		}
		// Latin-1 text takes encoding byte 0 and one byte per char, so "Ünï" takes 4 bytes.
		// Otherwise it is UTF-16 with the big-endian mark FE FF and two bytes per char, so one CJK
		// char takes 5 bytes. No terminator is written.
		byte[] body = new byte[latin ? 1 + value.length() : 3 + 2 * value.length()];
		if (latin) {
			for (int i = 0; i < value.length(); i++) {
				body[1 + i] = (byte) value.charAt(i);
			}
		} else {
			body[0] = 1;
			body[1] = (byte) 0xFE;
			body[2] = (byte) 0xFF;
			for (int i = 0; i < value.length(); i++) {
				body[3 + 2 * i] = (byte) (value.charAt(i) >> 8);
				body[4 + 2 * i] = (byte) value.charAt(i);
			}
		}
		int index = frameIds.indexOf(id);
		if (index >= 0) {
			frameBodies.setElementAt(body, index);
		} else {
			frameIds.addElement(id);
			frameBodies.addElement(body);
		}
		// Dropping raw makes the next write rebuild the tag as 2.3.
		raw = null;
	}

	public void write(OutputStream out) throws IOException {
		if (raw == null) {
			ByteArrayOutputStream frames = new ByteArrayOutputStream();
			for (int i = 0; i < frameIds.size(); i++) {
				byte[] body = (byte[]) frameBodies.elementAt(i);
				frames.write(((String) frameIds.elementAt(i)).getBytes("ISO-8859-1"));
				// The 2.3 frame size is a plain 4-byte big-endian value, followed by two zero flag
				// bytes, so the flags of read frames are not written back.
				frames.write(new byte[] { (byte) (body.length >> 24), (byte) (body.length >> 16), (byte) (body.length >> 8), (byte) body.length, 0, 0 });
				frames.write(body);
			}
			int size = frames.size();
			ByteArrayOutputStream tag = new ByteArrayOutputStream();
			// The header is version 3.0 with no flags and a syncsafe size, which must fit in 28
			// bits. Example: 300 is written as 00 00 02 2C.
			tag.write(new byte[] { 'I', 'D', '3', 3, 0, 0,
				(byte) ((size >> 21) & 0x7F), (byte) ((size >> 14) & 0x7F), (byte) ((size >> 7) & 0x7F), (byte) (size & 0x7F) });
			tag.write(frames.toByteArray());
			// The built tag is cached, so later writes reuse it until the next addFrame.
			raw = tag.toByteArray();
		}
		out.write(raw);
	}

	private byte[] findFrame(String id) {
		int index = frameIds.indexOf(id);
		return index < 0 ? null : (byte[]) frameBodies.elementAt(index);
	}

	private static int skipText(byte[] body, int pos, int encoding) {
		if (encoding == 1 || encoding == 2) {
			// A UTF-16 terminator is two zero bytes at an even step from the start.
			while (pos + 1 < body.length && (body[pos] != 0 || body[pos + 1] != 0)) {
				pos += 2;
			}
			return pos + 2;
		}
		while (pos < body.length && body[pos] != 0) {
			pos++;
		}
		return pos + 1;
	}

	private static byte[] readFully(InputStream in, int length) throws IOException {
		byte[] bytes = new byte[length];
		for (int done = 0; done < length; ) {
			// read may return fewer bytes than asked for, so the loop runs until the array is
			// full; end of stream throws.
			int n = in.read(bytes, done, length - done);
			if (n < 0) {
				throw new IOException("Id3Header: end of stream inside the tag");
			}
			done += n;
		}
		return bytes;
	}

	private static int syncsafe(byte[] b, int off) {
		return ((b[off] & 0x7F) << 21) | ((b[off + 1] & 0x7F) << 14) | ((b[off + 2] & 0x7F) << 7) | (b[off + 3] & 0x7F);
	}

	/**
	 * Used for 2.3 sizes. A value with the top bit set comes out negative.
	 */
	private static int bigEndian(byte[] b, int off) {
		return ((b[off] & 0xFF) << 24) | ((b[off + 1] & 0xFF) << 16) | ((b[off + 2] & 0xFF) << 8) | (b[off + 3] & 0xFF);
	}
}
