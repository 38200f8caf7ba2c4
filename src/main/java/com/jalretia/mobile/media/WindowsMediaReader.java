/*
 * Reads the ASF header object of a Windows Media stream into memory and pulls metadata from it:
 * title, artist, album, genre, an embedded picture, whether a video codec is listed and whether
 * DRM content encryption is present. The constructor checks the header GUID and size, buffers the
 * whole header into m_headerBytes, then calls readObject once per listed child. All parsing shares
 * the cursor m_position: each object handler expects it at the object's GUID and leaves it past
 * the fields it consumed, and readObject dispatches by GUID, skipping unknown objects by their
 * declared size. Any exception ends parsing silently, keeping fields already set.
 */
package com.jalretia.mobile.media;

import com.jalretia.mobile.io.GBufferedInputStream;
import com.jalretia.mobile.util.GUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Class to read windows media data.
 */
public class WindowsMediaReader {
	/**
	 * Each result keeps its initial value unless a matching header object sets it; a later object
	 * may overwrite an earlier value.
	 */
	public String m_artist = null;
	public String m_title = null;
	public String m_album = null;
	public String[] m_genres = null;
	public Image m_image = null;
    public boolean m_usesDRM = false;
    public boolean m_hasVideo = false;

	/**
	 * Cursor into m_headerBytes shared by every read helper; the buffer starts at the header's
	 * first byte, so positions equal stream offsets, and it is dropped when the constructor
	 * finishes.
	 */
	private int m_position = 0;
	private byte[] m_headerBytes = null;

	/**
	 * Held in the byte order parseGuid produces, so they compare directly with raw header bytes.
	 */
	private static final byte[] m_asfHeaderGuid = parseGuid("75b22630-668E-11CF-A6D9-00AA0062CE6C");
	private static final byte[] m_asfFileGuid = parseGuid("8CABDCA1-A947-11CF-8EE4-00C00C205365");
	private static final byte[] m_asfStreamGuid = parseGuid("B7DC0791-A9B7-11CF-8EE6-00C00C205365");
	private static final byte[] m_asfHeaderExtensionGuid = parseGuid("5FBF03B5-A92E-11CF-8EE3-00C00C205365");
	private static final byte[] m_asfCodecListGuid = parseGuid("86D15240-311D-11D0-A3A4-00A0C90348F6");
	private static final byte[] m_asfScriptCommandGuid = parseGuid("1EFB1A30-0B62-11D0-A39B-00A0C90348F6");
	private static final byte[] m_asfContentDescriptionGuid = parseGuid("75B22633-668E-11CF-A6D9-00AA0062CE6C");
	private static final byte[] m_asfExtendedContentDescriptionGuid = parseGuid("D2D0A440-E307-11D2-97F0-00A0C95EA850");
	private static final byte[] m_asfStreamBitratePropertiesGuid = parseGuid("7BF875CE-468D-11D1-8D82-006097C9A2B2");
	private static final byte[] m_asfContentEncryptionGuid = parseGuid("2211B3FB-BD23-11D2-B4B7-00A0C955FC6E");
	private static final byte[] m_asfExtendedContentEncryptionGuid = parseGuid("298AE614-2622-4C17-B935-DAE07EE9289C");
	private static final byte[] m_asfDigitalSignatureGuid = parseGuid("2211B3FC-BD23-11D2-B4B7-00A0C955FC6E");
	private static final byte[] m_asfPaddingGuid = parseGuid("1806D474-CADF-4509-A4BA-9AABCB96AAE8");
	private static final byte[] m_asfExtendedStreamPropertiesGuid = parseGuid("14E6A5CB-C672-4332-8399-A96952065B5A");
	private static final byte[] m_asfLanguageListGuid = parseGuid("7C4346A9-EFE0-4BFC-B229-393EDE415C85");
	private static final byte[] m_asfMetadataGuid = parseGuid("C5F8CBEA-5BAF-4877-8467-AA8C44FA4CCA");
	private static final byte[] m_asfMetadataLibraryGuid = parseGuid("44231C94-9498-49D1-A141-1D134E457054");
	private static final byte[] m_asfReserved1Guid = parseGuid("ABD3D211-A9BA-11cf-8EE6-00C00C205365");
	private static final byte[] m_asfReservedCodecGuid = parseGuid("86D15241-311D-11D0-A3A4-00A0C90348F6");
	
	public WindowsMediaReader(InputStream inputStream) {
		GBufferedInputStream bis = null;
		try {
			bis = new GBufferedInputStream(inputStream);
			// 16-byte GUID plus 8-byte size; one read must return all 24 bytes.
			byte[] largeHelpBuffer = new byte[24];
			
			// read top level guid and object size
			int bytesRead;
			if ((bytesRead = bis.read(largeHelpBuffer, 0, largeHelpBuffer.length)) == largeHelpBuffer.length) {
				if (matchesGuidAt(largeHelpBuffer, m_position, m_asfHeaderGuid)) {
					m_position += 16;
					
					// get and check size, as the object size is at least 30 bytes + at least three header objects (at least 24 bytes each)
					long asfHeaderObjectSize;
					// The upper bound allows the int cast below.
					if ((asfHeaderObjectSize = readUInt64At(largeHelpBuffer, m_position)) >= 30L && asfHeaderObjectSize <= Integer.MAX_VALUE) {
						m_position += 8;
						// get the whole header object, the buffer grows as the data arrives
						int toRead = (int)asfHeaderObjectSize - largeHelpBuffer.length;
						m_headerBytes = readHeaderBytes(bis, largeHelpBuffer, toRead);
						
						if ((bytesRead = m_headerBytes.length - largeHelpBuffer.length) == toRead) {
							int numberOfHeaderObjects;
							// After the 24-byte prefix come a 32-bit child count and two reserved
							// bytes, the second required to be 2, so the first child starts at
							// position 30.
							if ((numberOfHeaderObjects = readUInt32()) >= 3) {
								++m_position; // skip reserved byte
								if (m_headerBytes[m_position++] == 2) {
									int i = 0;
									while (i < numberOfHeaderObjects) {
										// Returned sizes are ignored; each handler leaves
										// m_position where the next object is expected.
										readObject();
										++i;
									}
								} else
									throw new IOException("WindowsMediaReader: expected 0x02, read " + Integer.toString(m_headerBytes[m_position-1], 16));
							} else
								throw new IOException("WindowsMediaReader: not enough header objects: " + numberOfHeaderObjects + " listed, 3 required!");
						} else
							throw new IOException("WindowsMediaReader: could not read header data: expected " + toRead + " bytes, read " + bytesRead);
					} else
						throw new IOException("WindowsMediaReader: invalid object size: " + asfHeaderObjectSize);
				} else
					throw new IOException("WindowsMediaReader: ASF_Header_Object not found!");								
			} else
				throw new IOException("WindowsMediaReader: could not read initial GUID and object size: bytesRead = " + bytesRead);
		} catch(Exception e) {
		} finally {
			try { if (bis != null) bis.close(); } catch(Exception e) {}
			m_headerBytes = null; // not needed anymore
		}		
	}
	
	/**
	 * Copies head, then up to count bytes in reads of at most 4096, stopping early at end of
	 * stream.
	 */
	private static byte[] readHeaderBytes(InputStream is, byte[] head, int count) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(head, 0, head.length);
		byte[] chunk = new byte[4096];
		while (count > 0) {
			int n = is.read(chunk, 0, Math.min(chunk.length, count));
			if (n <= 0)
				break;
			out.write(chunk, 0, n);
			count -= n;
		}
		return out.toByteArray();
	}
	
	/**
	 * Little-endian, advancing by 8; bytes from the fourth on are widened to long before shifting
	 * so high bits do not wrap within int.
	 */
	private long readUInt64() {
		long value = ((0xff & m_headerBytes[m_position])) |
					 ((0xff & m_headerBytes[m_position+1]) << 8) |
					 ((0xff & m_headerBytes[m_position+2]) << 16) |
					 ((long)(0xff & m_headerBytes[m_position+3]) << 24) |
					 ((long)(0xff & m_headerBytes[m_position+4]) << 32) |
					 ((long)(0xff & m_headerBytes[m_position+5]) << 40) |
					 ((long)(0xff & m_headerBytes[m_position+6]) << 48) |
					 ((long)(0xff & m_headerBytes[m_position+7]) << 56);
		m_position += 8;
		return value;
	}

	private static long readUInt64At(byte[] b, int offset) {
		return ((0xff & b[offset])) |
			   ((0xff & b[offset+1]) << 8) |
			   ((0xff & b[offset+2]) << 16) |
			   ((long)(0xff & b[offset+3]) << 24) |
			   ((long)(0xff & b[offset+4]) << 32) |
			   ((long)(0xff & b[offset+5]) << 40) |
			   ((long)(0xff & b[offset+6]) << 48) |
			   ((long)(0xff & b[offset+7]) << 56);
	}
	
	/**
	 * Little-endian, advancing by 4: 03 00 00 00 gives 3, and a top byte of 0x80 or more gives a
	 * negative int.
	 */
	private int readUInt32() {
		int word = ((0xff & m_headerBytes[m_position])) |
				   ((0xff & m_headerBytes[m_position+1]) << 8) |
				   ((0xff & m_headerBytes[m_position+2]) << 16) |
				   ((0xff & m_headerBytes[m_position+3]) << 24);
		m_position += 4;
		return word;
	}
	
	/**
	 * Little-endian, advancing by 2: 06 00 gives 6; the result lies in 0 to 65535.
	 */
	private int readUInt16() {
		int word = (0xff & m_headerBytes[m_position]) |
		 		   (0xff & m_headerBytes[m_position+1]) << 8;
		m_position += 2;
		return word;
	}
	
	/**
	 * Moves from an object's GUID past its 16 GUID bytes, 8 size bytes and size - 24 body bytes,
	 * so an object of size 50 advances the cursor 50 bytes; the long sum is narrowed to int by the
	 * compound assignment.
	 */
	private long skipObject() {
		m_position += 16;
		long objectSize = readUInt64();
		m_position += objectSize - 16 - 8;
		return objectSize;
	}
	
	/**
	 * Peeks at the GUID without consuming it; each handler returns the object's declared size,
	 * which readHeaderExtensionObject sums for its nested objects.
	 */
	private long readObject() throws IOException {
		if (matchesGuidAt(m_headerBytes, m_position, m_asfContentDescriptionGuid)) {
			return readContentDescriptionObject();
		} else if (matchesGuidAt(m_headerBytes, m_position, m_asfHeaderExtensionGuid)) {
			return readHeaderExtensionObject();
		} else if (matchesGuidAt(m_headerBytes, m_position, m_asfExtendedContentDescriptionGuid)) {
			return readExtendedContentDescriptionObject();
		} else if (matchesGuidAt(m_headerBytes, m_position, m_asfMetadataLibraryGuid)) {
			return readMetadataLibraryObject();
		} else if (matchesGuidAt(m_headerBytes, m_position, m_asfCodecListGuid)) {
			return readCodecListObject();
		} else if (matchesGuidAt(m_headerBytes, m_position, m_asfContentEncryptionGuid)) {
			return readContentEncryptionObject();
		} else {
			return skipObject();
		}
	}
	
	/**
	 * The 44-byte minimum covers GUID, size, reserved GUID and entry count. Each entry has a
	 * 16-bit type, where 1 sets m_hasVideo, a name and a description each prefixed by a 16-bit
	 * UTF-16 character count (5 characters advance 10 bytes), and a 16-bit length of skipped
	 * information bytes.
	 */
	private long readCodecListObject() throws IOException {
		m_position += 16;
		long objectSize;
		if ((objectSize = readUInt64()) >= 44) {
			if (matchesGuidAt(m_headerBytes, m_position, m_asfReservedCodecGuid)) {
				m_position += 16;
				int i = 0;
				int entryCount = readUInt32();
				while (i < entryCount) {
					int entryType;
					switch(entryType = readUInt16()) {
					case 1: // video codec
						m_hasVideo = true;
						break;
					default:
							break;
					}
					int codecNameNumberOfChars = readUInt16();
					String codecName = GUtil.getUtf16String((byte)-1, m_headerBytes, m_position, codecNameNumberOfChars, "DEFAULT_CODEC_ENTRY_NAME"); 
					int codecNameNumberOfBytes = codecNameNumberOfChars * 2;
					m_position += codecNameNumberOfBytes;

					int codecDescriptionNumberOfChars = readUInt16();
					String codecDescription = GUtil.getUtf16String((byte)-1, m_headerBytes, m_position, codecDescriptionNumberOfChars, "DEFAULT_CODEC_ENTRY_DESCRIPTION"); 
					
					int codecDescriptionNumberOfBytes = codecDescriptionNumberOfChars * 2;
					m_position += codecDescriptionNumberOfBytes;
					
					int codecInformationLength = readUInt16();
					// ignore information
					m_position += codecInformationLength;
					++i;
				}
			} else
				throw new IOException("WindowsMediaReader.read_codec_list_object: invalid reserved GUID!");
		} else
			throw new IOException("WindowsMediaReader.read_codec_list_object: invalid object size: " + objectSize);
		return objectSize;
	}
	
	/**
	 * The 34-byte minimum covers GUID, size and five 16-bit byte lengths for the strings that
	 * follow in order; each length is halved for the character count, so a title length of 10
	 * reads 5 characters and advances 10 bytes. Only a non-empty title or author is stored.
	 */
	private long readContentDescriptionObject() throws IOException {
		m_position += 16;
		long objectSize;
		if ((objectSize = readUInt64()) >= 34) {
			int titleLength = readUInt16();
			int authorLength = readUInt16();
			int copyrightLength = readUInt16();
			int descriptionLength = readUInt16();
			int ratingLength = readUInt16();
			
			String title = GUtil.getUtf16String((byte)-1, m_headerBytes, m_position, titleLength/2, "");
			m_position += titleLength;
			if (title != null && title.length() > 0)
				m_title = title;
			
			String author = GUtil.getUtf16String((byte)-1, m_headerBytes, m_position, authorLength/2, "");
			m_position += authorLength;
			if (author != null && author.length() > 0)
				m_artist = author;
			
			String copyright = GUtil.getUtf16String((byte)-1, m_headerBytes, m_position, copyrightLength/2, "");
			m_position += copyrightLength;
			
			String description = GUtil.getUtf16String((byte)-1, m_headerBytes, m_position, descriptionLength/2, "");
			m_position += descriptionLength;
			
			String rating = GUtil.getUtf16String((byte)-1, m_headerBytes, m_position, ratingLength/2, "");
			m_position += ratingLength;
		} else
			throw new IOException("WindowsMediaReader.read_content_description_object: invalid object size: " + objectSize);
		return objectSize;
	}

	/**
	 * The 40-byte minimum covers GUID, size and four 32-bit lengths. Strings are decoded with the
	 * platform default charset minus their last byte; any protection type other than DRM throws,
	 * which stops all further parsing, and m_usesDRM is set before the key ID is read.
	 */
	private long readContentEncryptionObject() throws IOException {
		m_position += 16;
		long objectSize;
		if ((objectSize = readUInt64()) >= 40) {
			int secretDataLength = readUInt32();
			m_position += secretDataLength;
			int protectionTypeLength = readUInt32();
			String protectionType = new String(m_headerBytes, m_position, protectionTypeLength-1); // ignore null
			m_position += protectionTypeLength;
			if (protectionType.equals("DRM")) {
                m_usesDRM = true;
				int keyIDLength = readUInt32();
				String keyID = new String(m_headerBytes, m_position, keyIDLength-1);
				m_position += keyIDLength;
				int licenseURLLength = readUInt32();
				String licenseURL = new String(m_headerBytes, m_position, licenseURLLength - 1);
				m_position += licenseURLLength;
			} else
				throw new IOException("WindowsMediaReader.read_content_encryption_object: unknown protection type: " + protectionType);
		} else
			throw new IOException("WindowsMediaReader.read_content_encryption_object: invalid object size: " + objectSize);
		return objectSize;
	}
	
	/**
	 * Each descriptor is a 16-bit name byte length, the UTF-16 name, a 16-bit value type and a
	 * 16-bit value length; type 0 is UTF-16 text, type 1 raw bytes, and the cursor passes every
	 * value after the switch because no case advances it.
	 */
	private long readExtendedContentDescriptionObject() throws IOException {
		m_position += 16;
		long objectSize;
		if ((objectSize = readUInt64()) >= 26) {
			int contentDescriptionCount = readUInt16();
			int i = 0;
			while (i < contentDescriptionCount) {
				int nameLength = readUInt16();
				String name = GUtil.getUtf16String((byte)-1, m_headerBytes, m_position, nameLength/2, ""); 
				m_position += nameLength;
				int valueDataType = readUInt16();
				int valueLength	= readUInt16();
				switch(valueDataType) {
					case 0:	{
							String value = GUtil.getUtf16String((byte)-1, m_headerBytes, m_position, valueLength/2, "");
							// WM/Genre and ArtistGenre share m_genres, so the later descriptor
							// wins.
							if ((name.equals("WM/Genre") || name.equals("ArtistGenre")) && value != null && value.length() > 0) {
								m_genres = new String[1];
								m_genres[0] = value;
							}
							else if (name.equals("WM/AlbumTitle") && value != null && value.length() > 0)
								m_album =  value;
							else if (name.equals("ArtistName") && value != null && value.length() > 0)
								m_artist = value;
							break;
						}
					case 1:
						// Replaces any picture already set, unlike the metadata library handler,
						// which keeps the first.
						if (name.equals("WM/Picture") && valueLength > 0)
							m_image = readPictureImage(m_headerBytes, m_position);
						break;
					case 2:
					case 3:
					case 4:
					case 5: 
					default:
						break;
				}
				m_position += valueLength;
				++i;
			}
		} else
			throw new IOException("WindowsMediaReader.read_extended_content_description_object: invalid object size: " + objectSize);
		return objectSize;
	}
	
	/**
	 * The 46-byte minimum covers GUID, size, reserved GUID, a 16-bit reserved value that must be 6
	 * and a 32-bit data size. A data size of 0 means no nested objects; otherwise it must equal
	 * objectSize - 46, so a 146-byte object carries exactly 100 bytes.
	 */
	private long readHeaderExtensionObject() throws IOException {
		m_position += 16;
		long objectSize;
		if ((objectSize = readUInt64()) >= 46) {
			if (matchesGuidAt(m_headerBytes, m_position, m_asfReserved1Guid)) {
				m_position += 16;
				int reserved2;
				if ((reserved2 = readUInt16()) == 6) {
					int dataSize = readUInt32();
					if (dataSize != 0) {
						if (dataSize >= 24 && dataSize == objectSize - 46) {
							int bytesRead = 0;
							int numberOfBytesInObject = 0;
							// Nested objects go through readObject, so known objects inside the
							// extension, such as a metadata library, are parsed too; sizes 60 and
							// 40 sum to exactly 100, while an overshoot throws.
							while (bytesRead < dataSize) {
								numberOfBytesInObject = (int)readObject();
								bytesRead += numberOfBytesInObject;
							}
							if (bytesRead != dataSize)
								throw new IOException("WindowsMediaReader.read_asf_header_extension_object: couldn't read objects: expected " + dataSize + " bytes, read " + bytesRead);
						} else
							throw new IOException("WindowsMediaReader.read_asf_header_extension_object: invalid data size! dataSize = " + dataSize + ", objectSize = " + objectSize);									
					}
				} else 
					throw new IOException("WindowsMediaReader.read_asf_header_extension_object: invalid reserve field 2: expected 6, read " + reserved2);
			} else
				throw new IOException("WindowsMediaReader.read_asf_header_extension_object: invalid reserve field 1");
		} else
			throw new IOException("WindowsMediaReader.read_asf_header_extension_object: invalid object size: " + objectSize);
		return objectSize;
	}
	
	/**
	 * Each record holds a skipped language index and stream number, a 16-bit name length, a 16-bit
	 * data type and a 32-bit data length, then the name and the data, which the cursor passes
	 * after the switch whatever the type.
	 */
	private long readMetadataLibraryObject() throws IOException {
		m_position += 16;
		long objectSize;
		if ((objectSize = readUInt64()) >= 26) {
			int descriptionRecordCount = readUInt16();
			int i = 0;
			while (i < descriptionRecordCount) {
				readUInt16(); // languageListIndex
				readUInt16(); // streamNumber
				int descriptionRecordNameLength = readUInt16();
				int descriptionRecordDataType = readUInt16();
				int descriptionRecordDataLength = readUInt32();
				String descriptionRecordName = GUtil.getUtf16String((byte)-1, m_headerBytes, m_position, descriptionRecordNameLength/2, "");
				m_position += descriptionRecordNameLength;
				switch(descriptionRecordDataType) {
				case 0:
					String descriptionRecordLeaf = GUtil.getUtf16String((byte)-1, m_headerBytes, m_position, descriptionRecordDataLength/2, ""); 
					break;
				case 1:
					if (descriptionRecordName.equals("WM/Picture") && m_image == null)
						// we always stick to the first picture
						m_image = readPictureImage(m_headerBytes, m_position);
					break;
				default:
					break;
				}
				m_position += descriptionRecordDataLength;
				++i;
			}
		} else 
			throw new IOException("WindowsMediaReader.read_metadata_library_object: invalid object size: " + objectSize);
		return objectSize;
	}
	
	/**
	 * Lays out GUID text in stored byte order: the first four-byte group and the next two two-byte
	 * groups are reversed, the last two groups kept as written. For
	 * 00112233-4455-6677-8899-AABBCCDDEEFF the result is 33 22 11 00 55 44 77 66 88 99 AA BB CC DD
	 * EE FF.
	 */
	private static byte[] parseGuid(String value) {
		byte[] bytes = new byte[16];
		try {
			int i = 0;
			for (int j = 6; j >= 0; j -= 2) {
				bytes[i++] = (byte)Integer.parseInt(value.substring(j, j+2), 16);
			}
			for (int j = 11; j >= 9; j -= 2) {
				bytes[i++] = (byte)Integer.parseInt(value.substring(j, j+2), 16);
			}
			for (int j = 16; j >= 14; j -= 2) {
				bytes[i++] = (byte)Integer.parseInt(value.substring(j, j+2), 16);
			}
			for (int j = 19; j < 23; j+= 2) {
				bytes[i++] = (byte)Integer.parseInt(value.substring(j, j+2), 16);
			}
			for (int j = 24; j < 36; j+= 2) {
				bytes[i++] = (byte)Integer.parseInt(value.substring(j, j+2), 16);
			}
		} catch(NumberFormatException nfe) {
			;
		}
		return bytes;
	}
	
	/**
	 * Compares the 16 bytes at offset; with no bound check, an offset too near the end throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static boolean matchesGuidAt(byte[] b, int offset, byte[] guid) {
		int n = 0;
		while (n < guid.length) {
			if (b[offset + n] != guid[n])
				return false;
			else
				++n;
		}
		return true;
	}
	
	/**
	 * Expects offset at a WM/Picture value; skips 9 bytes, then two UTF-16 strings, where each
	 * loop tests only the first byte of each two-byte unit and steps past the zero one. The image
	 * is decoded from there to the end of b, and a decoding failure yields null.
	 */
	private static Image readPictureImage(byte[] b, int offset) { 
		if (b != null && b.length > 0) {
			int currentByte = offset + 1;
			currentByte += 8;
			
			// skip the two null-terminated UTF-16 strings in front of the image data
			while (b[currentByte] != (byte)0)
				currentByte += 2;
			currentByte += 2;
			while (b[currentByte] != (byte)0)
				currentByte += 2;
			currentByte += 2;
			
			Image image = null;
			try {
				image = Image.createImage(b, currentByte, b.length - currentByte);
			} catch(Exception e) {
			}
			return image;
		}
		return null;
	}
}
