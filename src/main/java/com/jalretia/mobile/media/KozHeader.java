package com.jalretia.mobile.media;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Header of a koz file.
 */
public class KozHeader {
	// major version of KozFile
	public static final int MAJOR_VERSION0 = 0; // any version 0.x
	public static final int MAJOR_VERSION1 = 1; // any version 1.x
	public static final int MAJOR_VERSION2 = 2; // any version 2.x
	public static final int MAJOR_VERSION3 = 3; // any version 3.x

	public static final int MAJOR_VERSION_AAC = 100; // AAC and AAC+ audio
	public static final int MAJOR_VERSION_AAC_MP4 = 101; // AAC and AAC+ audio
															// in MP4 container
	public static final int MAJOR_VERSION_MP3 = 102; // MP3 or any sub-formats

	public static final int MAJOR_VERSION_CURRENT = MAJOR_VERSION3;

	public static final int MINOR_VERSION_CURRENT = 0;

	/**
	 * Create an otherwise empty KozHeader with the given encryption type.
	 */
	public KozHeader(int encryptionType) {
		// The version is always major 0 here, not MAJOR_VERSION_CURRENT.
		this.m_versionMajor = (byte) MAJOR_VERSION0;
		this.m_versionMinor = MINOR_VERSION_CURRENT;
		this.m_dataLength = 0;
		this.m_channelType = (byte) 0;
		this.m_encryptionType = (byte) encryptionType;
		this.m_headerCRC = 0;
		this.m_encryptedHeaderCRC = 0;
	}

	/**
	 * Read a KozHeader from the given InputStream.
	 * 
	 * @throws IOException
	 *             bad file if doesn't have 'koz' as first characters.
	 */
	public KozHeader(InputStream in_) throws IOException {
		{
			// trap 'koz' in otherwise big-endian file
			if (('k' != in_.read()) || ('o' != in_.read())
					|| ('z' != in_.read())) {
				throw new IOException("KozHeader.read 'koz' not present");
			}
		}

		// Single-byte fields do not check for end of stream; -1 is cast to (byte)-1.
		this.m_versionMajor = (byte) in_.read();
		this.m_versionMinor = (byte) in_.read();
		this.m_dataLength = readInt(in_);
		this.m_channelType = (byte) in_.read();
		this.m_encryptionType = (byte) in_.read();
		this.m_headerCRC = readInt(in_);
		this.m_encryptedHeaderCRC = readInt(in_);
	}

	// -----------------------------------------------------------------------------------
	private static int readInt(InputStream in_) throws IOException {
		int b0, b1, b2, b3;
		b0 = in_.read();
		b1 = in_.read();
		b2 = in_.read();
		b3 = in_.read();
		if (-1 == b0
				|| -1 == b1 || -1 == b2 || -1 == b3) {
			throw new IOException("KozHeader.readInt saw premature EOF");
		}
		// Assembles the 4 bytes big-endian: 0x01 0x02 0x03 0x04 gives 0x01020304.
		return ((b0 << 24) | (b1 << 16) | (b2 << 8) | (b3 << 0));
	}

	// -----------------------------------------------------------------------------------
	public static int nComputeChecksum(byte []b_, int offset_, int length_) {
		int sum = 0;
		int i = length_;
		while (--i >= 0) {
			sum += 0xFF & b_[offset_+i];
		}
		return sum;
	}

	// -----------------------------------------------------------------------------------
	private static void writeInt(OutputStream out_, int val_) throws IOException {
		// OutputStream.write keeps only the low 8 bits, so each shift writes one byte, most
		// significant first.
		out_.write(val_ >> 24);
		out_.write(val_ >> 16);
		out_.write(val_ >> 8);
		out_.write(val_ >> 0);
	}

	// -----------------------------------------------------------------------------------
	/**
	 * Write the header to a stream. No other data is written.
	 */
	public void write(OutputStream out_) throws IOException {
		// "koz"
		out_.write('k');
		out_.write('o');
		out_.write('z');
		out_.write(m_versionMajor);
		out_.write(m_versionMinor);
		writeInt(out_, m_dataLength);
		out_.write(m_channelType);
		out_.write(m_encryptionType);
		writeInt(out_, m_headerCRC);
		writeInt(out_, m_encryptedHeaderCRC);
	}

	// -----------------------------------------------------------------------------------
	public String toString() {
		StringBuffer retb = new StringBuffer();
		retb
				.append("m_versionMajor=" + m_versionMajor + '\n');
		retb
				.append("m_versionMinor=" + m_versionMinor + '\n');
		retb.append("m_dataLength=" + m_dataLength + '\n');
		retb.append("m_channelType=" + m_channelType + '\n');
		retb.append("m_encryptionType=" + m_encryptionType + '\n');
		retb.append("m_headerCRC=" + m_headerCRC + '\n');
		retb.append("m_encryptedHeaderCRC=" + m_encryptedHeaderCRC + '\n');
		return retb.toString();
	}

	// -----------------------------------------------------------------------------------

	public final byte m_versionMajor; // version of the koz file format itself
	public final byte m_versionMinor; // version of the koz file format itself
	public final int m_dataLength;
	public final byte m_channelType;
	public final byte m_encryptionType;
	public final int m_headerCRC;
	public final int m_encryptedHeaderCRC;

}
