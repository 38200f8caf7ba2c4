package com.jalretia.mobile.graphics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * JalreTiaFont file format.
 * 
 * The format is (all numbers are big endian, aka network-ordered)
 * 
 *  contents						size 	desc
 *  version							n+2		(utf) "1.0"; files with any other version are rejected
 *  
 *  m_fontFamily       				n+2		(utf)	standard nomenclature of the font family aka Times New Roman, Helvetica
 *  
 *  m_segments.length				2		(short)	number of segments in this font
 *  
 *  for each segment:
 *  	m_numCharacters				2		(short) number of characters in the segment i.e. number of widths and advances
 *  	m_widths					n		array of bytes indicating the width of each character
 *  	m_advances					n		array of bytes indicating the advance of each character
 *  	m_fontSize					2		(short) font size aka 10,12,14, 18 etc.
 *  	m_height					2		(short)
 *  	m_descent					2		(short)
 *  	m_ascent					2		(short)
 *  	m_leading					2		(short)
 *  	m_x							2		(short)
 *  	m_y							2		(short)
 *  	m_color						4		(int) color of the segment
 *  	m_firstChar					2		unicode character of the first character in the segment
 *  
 *  m_imageFormat					n+2		(utf) e.g. "png"
 *  m_imageData.length				4		(int) length of the image data
 *  m_imageData						n		raw image bytes
 */
public class JalreTiaFont {
	
	public static final String VERSION="1.0";
	public static final String FILE_EXTENSION=".GMF";
	public static final String DEFAULT_IMAGE_FORMAT = "png";
	public static final int DEFAULT_COLOR = 0x000000;
	public static final int DEFAULT_COLOR_WITH_ALPHA = 0xFF000000;
	public static final int COLOR_TRANSPARENT = 0x00FFFFFF;
	
	public JalreTiaFont(int numSegments_) {
		m_fontFamily = "";
		m_segments = new FontSegment[numSegments_];
		m_imageFormat = DEFAULT_IMAGE_FORMAT;
	}
	
	/**
	 * Reads fields in the order given in the class comment; any mismatch in version, or a negative
	 * count or length, fails with IOException.
	 */
	public JalreTiaFont(DataInputStream in_) throws IOException {
		String version = in_.readUTF();
		if(!version.equals(VERSION)) {
			throw new IOException("JalreTiaFont.read expected version "+VERSION+", read " + version);
		}
		m_fontFamily = in_.readUTF(); 
		short numSegments = in_.readShort();
		if(numSegments < 0) {
			throw new IOException("JalreTiaFont.read invalid number of segments " + numSegments);
		}
		// A zero segment count is accepted and yields an empty array.
		m_segments = new FontSegment[numSegments];
		for(int i=0; i<m_segments.length; i++) {
			m_segments[i]=new FontSegment(in_);
		}
		m_imageFormat = in_.readUTF();
		int imageLength = in_.readInt();
		if(imageLength < 0) {
			throw new IOException("JalreTiaFont.read invalid image data length " + imageLength);
		}
		m_imageData = new byte[imageLength];
		// readFully, since one read() may fill only part of the image array.
		in_.readFully(m_imageData,0,m_imageData.length);
	}
	
	/**
	 * m_imageData must be set before writing, since the segment-count constructor leaves it null.
	 */
	public void write(DataOutputStream out_) throws IOException {
		out_.writeUTF(VERSION);
		out_.writeUTF(m_fontFamily);
		// writeShort keeps only the low 16 bits, so more than 32767 segments would read back as a
		// negative count.
		out_.writeShort(m_segments.length);
		for(int i=0; i<m_segments.length; i++) {
			m_segments[i].write(out_);
		}
		out_.writeUTF(m_imageFormat);
		out_.writeInt(m_imageData.length);
		out_.write(m_imageData, 0, m_imageData.length);
	}
	
	public final String m_fontFamily;
	public final FontSegment[] m_segments;
	public final String m_imageFormat;
	public byte[] m_imageData;
}
