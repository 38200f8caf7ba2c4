/*
 * Wraps a source stream of KOZ frame data and hands it out decrypted when the header marks it as
 * encrypted. The constructor reads the first frame into the tail of an internal buffer and checks
 * the header checksums. For encrypted data it also builds an Encoder, decrypts that frame and
 * verifies it. read refills the whole buffer once it is drained, decrypts it in place at frame
 * steps and copies bytes out from bufferPos, while bytesRead counts source bytes against a storage
 * limit.
 */
package unnamed;

import com.jalretia.mobile.Skin;
import com.jalretia.mobile.media.Id3Header;
import com.jalretia.mobile.media.KozHeader;

import java.io.IOException;
import java.io.InputStream;

public final class KozInputStream extends InputStream {
    /**
     * A value of 0 means no limit, because read checks maxLength != 0 first.
     */
    private static final int maxLength = DeviceProfile.getStorageLimit();
    
    public final boolean encrypted;
    
    private final Encoder cipher;
    
    private final InputStream source;
    
    /**
     * Holds a whole number of frames; bufferPos is the next unread byte, and buffer.length means
     * the buffer is drained.
     */
    private final byte[] buffer;
    /**
     * Scratch copy of one m_dataLength chunk, because decrypt writes its output back into buffer.
     */
    private final byte[] decryptBuffer;
    private final byte[] singleByte;
    
    /**
     * Bytes per frame: the header's data length times its channel type.
     */
    public final int frameSize;
    
    private int bufferPos;
    /**
     * Counts bytes taken from the source, including buffered bytes not yet handed to callers.
     */
    private int bytesRead;
    
    public KozInputStream(InputStream source, Id3Header id3Header, KozHeader kozHeader, String title, String hash) throws Exception {
        this.source = source;

        singleByte = new byte[1];
        decryptBuffer = new byte[kozHeader.m_dataLength];
        
        frameSize = kozHeader.m_dataLength * kozHeader.m_channelType;
        
        final int bufferSize;
        // A frameSize of 0 or at least 32768 is used as is; otherwise the size is the largest
        // multiple below 32768, for example 418 gives 32768 / 418 = 78 frames, or 32604 bytes.
        if (frameSize == 0 || frameSize >= 32768) {
            bufferSize = frameSize;
        }
        else {
            bufferSize = 32768 / frameSize * frameSize;
        }
        buffer = new byte[bufferSize];
        // The first frame goes into the last frameSize bytes, so read returns it before the first
        // refill.
        bufferPos = buffer.length - frameSize;
        
        // fill the tail of the buffer, from bufferPos, with the first frame for the header check
        int bytesRead = bufferPos;
        // Loops because a single source read may return fewer bytes than asked for; the local
        // bytesRead tracks the position in the buffer, and the field keeps the running total.
        while (bytesRead < buffer.length) {
            int count = source.read(buffer, bytesRead, buffer.length - bytesRead);
            if (count < 0) {
                throw new IOException("KozInputStream encountered EOF while reading first frame of data");
            }
            bytesRead += count;
            this.bytesRead += count;
        }

        encrypted = Encoder.isEncrypted(kozHeader.m_encryptionType);
        
        if (encrypted) {
            final String sskp = Settings.getValue ("SSKP");
            if (sskp == null) {
                throw new IOException("invalid sskp");
            }
            final String tskp = Encoder.deriveTrackKey(id3Header, kozHeader);
            if (tskp == null) {
                throw new IOException("invalid tskp");
            }
            // A zero-length buffer means frameSize was 0, which leaves no frame to check.
            if (buffer.length == 0) {
                throw new IOException("KozInputStream invalid koz header");
            }
            // The checksum of the still-encrypted first chunk is checked only when the header
            // gives one.
            if (kozHeader.m_encryptedHeaderCRC != 0) {
                final int headerCRC = KozHeader.nComputeChecksum (buffer, bufferPos, kozHeader.m_dataLength);
                if (headerCRC != kozHeader.m_encryptedHeaderCRC) {
                    // validate checksum before attempting decryption
                    throw new IOException("KozInputStream m_encryptedHeaderCRC checksum failed");
                }
            }
            // Any failure from creating the Encoder through to a mismatched decrypted checksum
            // ends in the license error page below.
            try {
                cipher = new Encoder(false, kozHeader.m_encryptionType, sskp, tskp, hash);
                
                // Decrypts the first frame in place, starting at bufferPos.
                decryptFrames();
                
                final int headerCRC = KozHeader.nComputeChecksum (buffer, bufferPos, kozHeader.m_dataLength);
                if (headerCRC != kozHeader.m_headerCRC) {
                    throw new Exception();
                }
            }
            catch (Exception e) {
                if (hash != null && Settings.lookup("SUBEXPIRATIONTIME") != null) {
                    SongCache.getInstance().removeSong(tskp);
                }
                // The exception carries the page text built by licenseErrorPage.
                throw new TextEntryIoException (null, licenseErrorPage(title));
            }
        }
        else {
            cipher = null;
            // Unencrypted data is checksummed only when the header gives a CRC and there is a
            // frame to check.
            if (kozHeader.m_headerCRC != 0 && buffer.length > 0) {
                int headerCRC = KozHeader.nComputeChecksum (buffer, bufferPos, kozHeader.m_dataLength);
                if (headerCRC != kozHeader.m_headerCRC) {
                    throw new IOException("KozInputStream m_headerCRC checksum failed");
                }
            }
        }
    }
    
    public final void close() throws IOException {
        source.close();
    }

    /**
     * Returns -1 on end of data or when over the limit; otherwise the byte is returned as 0 to
     * 255.
     */
    public final int read() throws IOException {
        int i = read(singleByte, 0, 1);
        if (i == -1) {
            return -1;
        }
        return 0xff & singleByte[0];
    }

    public final int read(byte[] b, int off, int len) throws IOException {
        // The limit applies to the total read from the source; for example maxLength 1000,
        // bytesRead 900 and len 100 gives -1.
        if (maxLength != 0 && bytesRead + len >= maxLength) {
            return -1;
        }
        
        // With no buffer, reads pass straight through to the source.
        if (buffer.length == 0) {
            final int count = source.read(b, off, len);
            if (count >= 0) {
                bytesRead += count;
            }
            return count;
        }
        
        // Refills only once every buffered byte has been handed out.
        if (bufferPos == buffer.length) {
            int bufferFill = 0;
            while (bufferFill < buffer.length) {
                int count = source.read(buffer, bufferFill, buffer.length - bufferFill);
                if (count < 0) {
                    if (bufferFill == 0) {
                        return -1;
                    }
                    else {
                        /*
                         * when the last fill is only partial, shift the data up to the end of the
                         * buffer and decrypt from there.
                         */
                        bufferPos = buffer.length - bufferFill;
                        System.arraycopy(buffer, 0, buffer, bufferPos, bufferFill);
                        if (encrypted) {
                            decryptFrames();
                        }
                        break;
                    }
                }
                bufferFill += count;
                bytesRead += count;
                // A full buffer is decrypted in one pass starting from position 0.
                if (bufferFill == buffer.length) {
                    bufferPos = 0;
                    if (encrypted) {
                        decryptFrames();
                    }
                }
            }
        }
        
        // Copies at most len bytes and may return fewer, ending at the buffer's end.
        int n = buffer.length - bufferPos;
        if (n > len) {
            n = len;
        }
        System.arraycopy(buffer, bufferPos, b, off, n);
        bufferPos += n;
        return n;
    }
    
    public final int available() throws IOException {
        return (buffer.length - bufferPos) + source.available();
    }
    
    /**
     * Steps through the buffer by frameSize but decrypts only m_dataLength bytes at each step, so
     * with m_channelType above 1 the rest of each frame is left as read; a tail shorter than
     * m_dataLength is not decrypted.
     */
    private void decryptFrames() throws IOException {
        int pos = bufferPos;
        while (pos < buffer.length) {
            if (buffer.length < pos + decryptBuffer.length) {
                break;
            }
            // decrypt one frame at a time, in place
            System.arraycopy(buffer, pos, decryptBuffer, 0, decryptBuffer.length);
            cipher.decrypt(decryptBuffer, 0, buffer, pos, decryptBuffer.length);
            pos += frameSize;
        }
    }
    
    /**
     * Builds the tab-separated page markup shown when decryption fails, with labels taken from the
     * skin and the track title passed into the no-license message.
     */
    private static String licenseErrorPage(String title) {
        final StringBuffer s = new StringBuffer();
        s.append("[YOURPHONEDOESNOTHAVETHEPROPERLICENSE]\n");
        s.append("PAGETITLE=").append("\t").append(Skin.m_skin.getErrorTitle()).append("\n");
        s.append("SOFTKEY1=").append("\t").append(Skin.m_skin.getOkLabel()).append("\t").append("0:back").append("\n");
        s.append("5").append("\t").append("\\B").append(Skin.m_skin.playLabel()).append("\\b").append("\n");
        s.append("5").append("\t").append(Skin.m_skin.getNoLicenseMessage(title)).append("\n");
        s.append("10").append("\n");
        s.append("0\t").append("\\*").append(Skin.m_skin.mainMenuLabel()).append("\t").append("MM").append("\n");
        s.append("[/YOURPHONEDOESNOTHAVETHEPROPERLICENSE]\n");
        return s.toString();
    }
}
