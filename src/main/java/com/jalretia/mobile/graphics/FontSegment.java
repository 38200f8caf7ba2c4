/*
 * Holds the per-character width and advance bytes, plus shared metrics, for a run of characters
 * starting at m_firstChar. The stream constructor reads the fields in the same big-endian order
 * that write emits them, so a written segment reads back unchanged. m_rgb, m_colors and
 * m_transparentColor are never serialized. After a read, m_colors is filled with m_color and m_rgb
 * holds one null row per character.
 */
package com.jalretia.mobile.graphics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A segment of a JalreTiaFont: metrics for a run of consecutive characters.
 */
public class FontSegment {
	
	/**
	 * Sizes both per-character arrays to numChars_. The other metrics stay zero until assigned,
	 * and m_rgb and m_colors stay null.
	 */
	public FontSegment(short numChars_, short fontSize_, int color_) {
		m_numCharacters = numChars_;
		m_fontSize = fontSize_;
		m_color = color_;
		m_widths = new byte[m_numCharacters];
		m_advances = new byte[m_numCharacters];
	}
	
	public FontSegment(DataInputStream in_) throws IOException {
		m_numCharacters = in_.readShort();
		// Rejects a negative count before it reaches the array allocations, which would otherwise
		// throw NegativeArraySizeException.
		if (m_numCharacters < 0) {
			throw new IOException("FontSegment.read invalid number of characters " + m_numCharacters);
		}
		m_widths = new byte[m_numCharacters];
		// readFully, since a single read() may return fewer bytes than asked.
		in_.readFully(m_widths, 0, m_widths.length);
		m_advances = new byte[m_numCharacters];
		in_.readFully(m_advances, 0, m_advances.length);
		m_fontSize = in_.readShort();
		m_height = in_.readShort();
		m_descent = in_.readShort();
		m_ascent = in_.readShort();
		m_leading = in_.readShort();
		m_x = in_.readShort();
		m_y = in_.readShort();
		m_color = in_.readInt();
		m_firstChar = in_.readChar();

		// Only the outer array is allocated, so each row stays null until assigned.
		m_rgb = new int[m_numCharacters][];
		m_colors = new int[m_numCharacters];
		for (int i=0; i<m_numCharacters; i++) {
			m_colors[i] = m_color;
		}
	}
	
	/**
	 * Field order must stay identical to the stream constructor's read order.
	 */
	public void write(DataOutputStream out_) throws IOException {
		out_.writeShort(m_numCharacters);
		out_.write(m_widths, 0, m_widths.length);
		out_.write(m_advances, 0, m_advances.length);
		out_.writeShort(m_fontSize);
		out_.writeShort(m_height);
		out_.writeShort(m_descent);
		out_.writeShort(m_ascent);
		out_.writeShort(m_leading);
		out_.writeShort(m_x);
		out_.writeShort(m_y);
		out_.writeInt(m_color);
		out_.writeChar(m_firstChar);
	}
	public final short m_numCharacters;
	public final byte [] m_widths;
	public final byte [] m_advances;
	public final short m_fontSize;
	public short m_height;
	public short m_descent;
	public short m_ascent;
	public short m_leading;
	public short m_x;
	public short m_y;
	public int m_color;
	public char m_firstChar;
	public int [][]m_rgb;
	public int m_colors[];
	public int m_transparentColor;
}
