/*
 * Extracts artist, title, album, genre and cover image from MP4 or M4A data in two passes. getAtom
 * walks the stream along the path moov then udta, skipping atoms whose names do not match, and
 * readAtomBody buffers the matching udta atom together with its 8-byte header. searchAtoms then
 * scans that byte array by offset, descending into meta and ilst children and decoding each known
 * item's nested data atom into the public fields, which stay null when nothing matching is found.
 */
package com.jalretia.mobile.media;

import com.jalretia.mobile.io.GBufferedInputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class Mpeg4Reader {
	// known atom names
	private static final char[][] artist_keys = {{(char)0xa9, 'A', 'R', 'T'}, {'p', 'e', 'r', 'f'}};
	private static final char[][] title_keys = {{(char)0xa9, 'n', 'a', 'm'}, {'t', 'i', 't', 'l'}};
	private static final char[][] album_keys = {{(char)0xa9, 'a', 'l', 'b'}, {'a', 'l', 'b', 'm'}};
	private static final char[][] genre_keys = {{(char)0xa9, 'g', 'e', 'n'}, {'g', 'n', 'r', 'e'}};
	private static final char[][] cover_keys = {{'c', 'o', 'v', 'r'}};

	private static final char[] moov_atom = {'m', 'o', 'o', 'v'};
	private static final char[] udta_atom = {'u', 'd', 't', 'a'};
	private static final char[] meta_atom = {'m', 'e', 't', 'a'};
	private static final char[] ilst_atom = {'i', 'l', 's', 't'};
	private static final char[] data_atom = {'d', 'a', 't', 'a'};

	private static final int[] type_utf8 = {1};
	private static final int[] type_integer = {21, 0};
	private static final int[] type_jpeg_png = {13, 14};
	
	public String m_artist = null;
	public String m_title = null;
	public String m_album = null;
	public String[] m_genres = null;
	public Image m_image = null;
	
	/**
	 * Create a new Mpeg4Reader from the given stream.
	 * 
	 * @param stream Stream to read the MP4 or M4A data from.
	 */
	public Mpeg4Reader(InputStream stream) {
		GBufferedInputStream is = null;
		try {
			is = new GBufferedInputStream(stream);
			// Any exception leaves the fields as they stood, keeping values assigned before it.
			byte[] b = null;
			if ((b = getAtom(is, new char[][]{moov_atom, udta_atom}, 0)) != null)
				searchAtoms(b, 0, b.length);
		} catch(Exception e) {
			// ignore
		} finally {
			try { if (is != null) is.close(); } catch(Exception e) {}
		}
	}
	
	/**
	 * Scans the children of the atom whose header is at offset and whose size is len, stepping by
	 * each child's length. For offset 0 and len 100, children starting at 8 up to 67 are examined,
	 * since the scan stops 32 bytes before the parent's end.
	 */
	private void searchAtoms(byte[] b, int offset, int len) throws IOException {
		int currentByte = offset + 8;
		int len2 = offset + (len - 8) - 8 - 16;
		while(currentByte < len2) {
			int atomLen;
			// find some valid atom
			if ((atomLen = readAtomLength(b, currentByte)) >= 8) {
				// A child longer than its parent aborts the whole scan with an IOException.
				if (atomLen <= len) {
					int matchLen;
					if (atomLen > 8) {
						if (matchesAnyAtomName(b, currentByte+4, artist_keys) ||
							matchesAnyAtomName(b, currentByte+4, title_keys) ||
							matchesAnyAtomName(b, currentByte+4, album_keys) ||
							matchesAnyAtomName(b, currentByte+4, cover_keys) ||
							matchesAnyAtomName(b, currentByte+4, genre_keys)) {
							// The item's nested atom has its length at +8 and its name at +12, and
							// must fit in the item's body; an item of length 40 allows at most 32.
							if ((matchLen = readAtomLength(b, currentByte+8)) <= atomLen - 8) {
								if (matchesAtomName(b, currentByte+12, data_atom)) {
									int flags;
									// Flags are bytes +17 to +19, after the version byte at +16;
									// the payload follows the nested header, version, flags and
									// four more bytes at +24, so its length is matchLen - 16.
									if (containsInt(flags = readAtomFlags(b, currentByte+16), type_utf8)) {
										String s = new String(b, currentByte+24, matchLen-16, "UTF-8");
										if (matchesAnyAtomName(b, currentByte+4, artist_keys))
											m_artist = s;
										else if (matchesAnyAtomName(b, currentByte+4, title_keys))
											m_title = s;
										else if (matchesAnyAtomName(b, currentByte+4, album_keys))
											m_album = s;
										else if (matchesAnyAtomName(b, currentByte+4, genre_keys))
											m_genres = new String[]{s};
									} else if (containsInt(flags, type_integer)) {
										if (matchesAnyAtomName(b, currentByte+4, genre_keys)) {
											// Only the second payload byte is used, mapped 1-based
											// into Id3Header.m_genreTable: 17 selects entry 16,
											// while 0 or a value past the table leaves m_genres
											// unchanged.
											int genre = 0xff & b[currentByte+25];
											if (genre >= 1 && genre <= Id3Header.m_genreTable.length)
												m_genres = new String[]{Id3Header.m_genreTable[genre-1]};
										}
									} else if (containsInt(flags, type_jpeg_png)) {
										m_image = Image.createImage(b, currentByte+24, matchLen-16);
									} else
										; // ignore
								}
							} else
								throw new IOException("Mpeg4Reader:search_atoms invalid length: matchLen = " + matchLen + ", atomLen = " + atomLen);
						} else if (matchesAtomName(b, currentByte+4, meta_atom) ||
								   matchesAtomName(b, currentByte+4, ilst_atom)) {
							// Returning after the recursive search ends this level's scan, so
							// siblings after a meta or ilst child are not visited.
							searchAtoms(b, currentByte, atomLen);
							return;
						} else
							; // ignore atom
					} else
						; // ignore atomLen == 8
				} else
					throw new IOException("Mpeg4Reader:search_atoms currentByte = " + currentByte + ", atomLen = " + atomLen + ", len = " + len);
			} else {
				// ignore atomLen < 8, move on by one word
				currentByte += 4;
				continue;
			}
			currentByte += atomLen;
		}
	}
	
	/**
	 * Reads sibling atoms until one is named fullAtomName[nameIndex]; for a non-final name it
	 * recurses while the stream sits just past that atom's header, so the next name is sought
	 * among its children. A length below 8 makes the loop take the following four bytes as a new
	 * length; end of data or a short skip throws IOException.
	 */
	private static byte[] getAtom(InputStream is, char[][] fullAtomName, int nameIndex) throws IOException {
		int bytesRead;
		byte[] atomHeader = new byte[4];
		byte[] atomName = new byte[4];
		byte[] atom;
		int atomLen;
		while ( true ) {
			if ((bytesRead = is.read(atomHeader, 0, atomHeader.length)) >= atomHeader.length) {
				if ((atomLen = readAtomLength(atomHeader, 0)) >= 8) { // ignore invalid atom length if it's less than 8
					if ((bytesRead = is.read(atomName, 0, atomName.length)) >= atomName.length) {
						if (matchesAtomName(atomName, 0, fullAtomName[nameIndex])) {
							if (nameIndex == fullAtomName.length-1) { // leaf atom
								byte[] head = new byte[8];
								System.arraycopy(atomHeader, 0, head, 0, 4);
								System.arraycopy(atomName, 0, head, 4, 4);
								
								// get the rest of the atom
								atom = readAtomBody(is, head, atomLen - 8);
								
								// make sure we read everything
								if (atom.length == atomLen)
									return atom;
								else
									throw new IOException("Mpeg4Reader:get_atom");
							} else // get next atom from child
								return getAtom(is, fullAtomName, nameIndex+1);
						} else {
							// ignore atom, skip to next
							long len;
							if ((len = is.skip(atomLen - 8)) == atomLen - 8)
								continue;
							else
								throw new IOException("Mpeg4Reader:get_atom skip failed: skipped " + len + " out of " + (atomLen-8) + " bytes.");
						}
					} else
						throw new IOException("Mpeg4Reader:get_atom could not read atom name from input stream");
				} else
					continue; // length less than 8, ignore
			} else
				throw new IOException("Mpeg4Reader:get_atom could not read atom length from input stream");
		}
	}
	
	/**
	 * Stops early at end of stream, so the result may be shorter than head plus count, which
	 * getAtom checks; a count of 9992 is read in requests of 4096, 4096 and 1800.
	 */
	private static byte[] readAtomBody(InputStream is, byte[] head, int count) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(head, 0, head.length);
		byte[] chunk = new byte[4096];
		while (count > 0) {
			// note that the input stream could return before it has completely read all the data requested
			int n = is.read(chunk, 0, Math.min(chunk.length, count));
			if (n <= 0)
				break;
			out.write(chunk, 0, n);
			count -= n;
		}
		return out.toByteArray();
	}
	
	/**
	 * Big-endian: bytes 00 00 00 18 give 24, and a first byte of 0x80 or more gives a negative
	 * value.
	 */
	private static int readAtomLength(byte[] b, int offset) throws IOException {
		if (offset + 4 <= b.length) {
			int atomLen = ((0xff & b[offset]) << 24) |
						  ((0xff & b[offset+1]) << 16) |
						  ((0xff & b[offset+2]) << 8) |
						  (0xff & b[offset+3]);
			return atomLen;
		} else
			throw new IOException("Mpeg4Reader:read_atom_length not enough bytes");
	}
	
	/**
	 * Skips the version byte at offset and returns the next three bytes big-endian, so 00 00 00 01
	 * yields 1.
	 */
	private static int readAtomFlags(byte[] b, int offset) throws IOException {
		if (offset + 3 < b.length) {
			return ((0xff & b[offset+1]) << 16) |
				   ((0xff & b[offset+2]) << 8) |
				   (0xff & b[offset+3]);
		} else
			throw new IOException("Mpeg4Reader:skip_version_and_read_atom_flag not enough bytes");
	}

	private static boolean matchesAnyAtomName(byte[] b, int offset, char[][] atomNames) {
		for (int n = 0; n < atomNames.length; n++) {
			if (matchesAtomName(b, offset, atomNames[n]))
				return true;
		}
		return false;
	}
		
	private static boolean matchesAtomName(byte[] b, int offset, char[] name) {
		for (int n = 0; n < name.length; n++) {
			if (b[offset + n] != (byte)name[n])
				return false;
		}
		return true;
	}
	
	private static boolean containsInt(int i, int[] integers) {
		for (int n = 0; n < integers.length; n++) {
			if (i == integers[n])
				return true;
		}
		return false;
	}
}
