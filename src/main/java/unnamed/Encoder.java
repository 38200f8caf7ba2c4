package unnamed;

import com.jalretia.mobile.media.Id3Header;
import com.jalretia.mobile.media.KozHeader;
import com.jalretia.mobile.util.GHex;

import java.io.IOException;

/**
 * The string codec for identifiers on the wire and at rest, the track identifiers read from a
 * file's KTID frame, and the content cipher.
 *
 * encode rotates every printable ASCII character by half the range (33..126), so it undoes
 * itself: values stored encoded are sent as encode(stored). The track key (tskp) is the plain
 * text of the KTID frame, which holds the key encrypted with the fixed type 2 secrets; the
 * transaction id the store knows a track by is encode(tskp).
 *
 * The cipher is AES-128 in counter mode. Its key is derived from the two key strings, and every
 * frame is ciphered on its own with the counter starting from zero, so frames need no state
 * between them and the same call encrypts and decrypts.
 */
public final class Encoder
{
    // the fixed secrets of the KTID frame
    private static final String TRACK_KEY_SECRET_1 = "ENCODER_SECRET_1_PLACEHOLDER";
    private static final String TRACK_KEY_SECRET_2 = "ENCODER_SECRET_2_PLACEHOLDER";

    private static final int[] SBOX = new int[256];

    static
    {
        // AES S-box: multiplicative inverse in GF(2^8) followed by the affine transform
        int p = 1, q = 1;
        // p multiplies by 3 each pass and so walks every nonzero byte, while q is divided by 3 and
        // stays the inverse of p. After 255 passes p is back at 1.
        do {
            p = p ^ ((p << 1) & 0xFF) ^ ((p & 0x80) != 0 ? 0x1B : 0);
            q ^= q << 1;
            q ^= q << 2;
            q ^= q << 4;
            q &= 0xFF;
            if ((q & 0x80) != 0) {
                q ^= 0x09;
            }
            int x = q ^ rotl8(q, 1) ^ rotl8(q, 2) ^ rotl8(q, 3) ^ rotl8(q, 4);
            SBOX[p] = (x ^ 0x63) & 0xFF;
        } while (p != 1);
        // 0 has no inverse and the loop never reaches it, so its entry is the affine constant
        // alone.
        SBOX[0] = 0x63;
    }

    private final int[] roundKeys;

    public Encoder(boolean encrypt, int type, String key1, String key2, String hash)
    {
        // The direction does not matter in counter mode, and the song id (hash) is not part of the
        // key: a preview and a play of the same file use the same keys.
        if (type != 2) {
            throw new IllegalArgumentException("Encoder: unknown cipher type " + type);
        }
        // The NUL between the keys keeps "ab","c" and "a","bc" apart, as long as neither key
        // contains a NUL.
        roundKeys = expandKey(deriveKey(key1 + "\0" + key2));
    }

    // string codec

    public static String encode(String s)
    {
        if (s == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // '!' (33) becomes 'P' (80) and 'P' goes back to '!'. Space, control and non-ASCII
            // characters pass through, so the length never changes.
            sb.append(c >= 33 && c <= 126 ? (char) (33 + (c - 33 + 47) % 94) : c);
        }
        return sb.toString();
    }

    public static String decode(String s)
    {
        return encode(s);
    }

    public static String encodeString(String s)
    {
        return encode(s);
    }

    public static String hashToUrl(String hash)
    {
        return encode(hash);
    }

    // track identifiers, all from the KTID frame

    public static String computeHash(Id3Header id3, KozHeader koz) throws IOException
    {
        String tskp = trackKey(id3);
        // A file without a KTID frame gives the empty string here but null from the other track
        // key methods.
        return tskp != null ? tskp : "";
    }

    public static String describeHeaders(Id3Header id3, KozHeader koz) throws IOException
    {
        return trackKey(id3);
    }

    public static String encode(Id3Header id3, KozHeader koz) throws IOException
    {
        return trackKey(id3);
    }

    public static String deriveTrackKey(Id3Header id3, KozHeader koz) throws IOException
    {
        return trackKey(id3);
    }

    public static boolean isEncrypted(int encryptionType)
    {
        return encryptionType != 0;
    }

    private static String trackKey(Id3Header id3) throws IOException
    {
        String ktid = id3.getFrame("KTID", null);
        if (ktid == null) {
            return null;
        }
        byte[] bytes = GHex.decode(ktid, false);
        // Deciphers in place, then reads the plain bytes as UTF-8.
        new Encoder(false, 2, TRACK_KEY_SECRET_1, TRACK_KEY_SECRET_2, null).decrypt(bytes, 0, bytes, 0, bytes.length);
        return new String(bytes, "UTF-8");
    }

    // cipher

    public final byte[] encodeBytes(byte[] data)
    {
        byte[] out = new byte[data.length];
        decrypt(data, 0, out, 0, data.length);
        return out;
    }

    /**
     * Ciphers len bytes of one frame; src and dst may be the same array.
     */
    public final void decrypt(byte[] src, int srcOff, byte[] dst, int dstOff, int len)
    {
        byte[] counter = new byte[16];
        byte[] stream = new byte[16];
        // Counter bytes 0..11 stay zero and 12..15 hold the block index big-endian. len 40 uses
        // blocks 0, 1 and 2, and only 8 bytes of the last keystream block.
        for (int block = 0; block * 16 < len; block++) {
            counter[12] = (byte) (block >> 24);
            counter[13] = (byte) (block >> 16);
            counter[14] = (byte) (block >> 8);
            counter[15] = (byte) block;
            encryptBlock(roundKeys, counter, stream);
            for (int i = 0; i < 16 && block * 16 + i < len; i++) {
                int k = block * 16 + i;
                dst[dstOff + k] = (byte) (src[srcOff + k] ^ stream[i]);
            }
        }
    }

    /**
     * A 16 byte key from a string of any length: each 16 byte piece of its UTF-8 bytes is used as
     * a key to encrypt the running value, which is then mixed with the result.
     */
    private static byte[] deriveKey(String material)
    {
        byte[] bytes;
        try {
            bytes = material.getBytes("UTF-8");
        } catch (Exception e) {
            // Without UTF-8 the platform default encoding is used, which can derive a different
            // key from non-ASCII key text.
            bytes = material.getBytes();
        }
        byte[] h = new byte[16];
        byte[] out = new byte[16];
        // <= gives at least one piece, plus a piece carrying only the length when that length is a
        // multiple of 16. 20 bytes give a full piece and one with 4 bytes and 20 in byte 15. 32
        // bytes give two full pieces and a third holding just 32. Only the low 8 bits of the
        // length are mixed in.
        for (int off = 0; off <= bytes.length; off += 16) {
            byte[] piece = new byte[16];
            for (int i = 0; i < 16 && off + i < bytes.length; i++) {
                piece[i] = bytes[off + i];
            }
            if (off + 16 > bytes.length) {
                piece[15] ^= (byte) bytes.length;
            }
            encryptBlock(expandKey(piece), h, out);
            for (int i = 0; i < 16; i++) {
                h[i] ^= out[i];
            }
        }
        return h;
    }

    private static int rotl8(int x, int shift)
    {
        // x must be 0..255 and shift 1..7.
        return ((x << shift) | (x >> (8 - shift))) & 0xFF;
    }

    private static int times2(int x)
    {
        // Multiplication by x in GF(2^8) modulo 0x11B, so 0x80 becomes 0x1B and 0x57 becomes 0xAE.
        return ((x << 1) ^ ((x & 0x80) != 0 ? 0x1B : 0)) & 0xFF;
    }

    private static int[] expandKey(byte[] key)
    {
        // The 176 bytes are the eleven 16 byte round keys, and round r uses bytes 16r to 16r+15.
        int[] w = new int[176];
        for (int i = 0; i < 16; i++) {
            w[i] = key[i] & 0xFF;
        }
        int rcon = 1;
        for (int i = 16; i < 176; i += 4) {
            int t0 = w[i - 4], t1 = w[i - 3], t2 = w[i - 2], t3 = w[i - 1];
            // At the start of each round key the previous word is rotated, substituted and given
            // rcon, which runs 0x01, 0x02 … 0x80, 0x1B, 0x36.
            if (i % 16 == 0) {
                int t = t0;
                t0 = SBOX[t1] ^ rcon;
                t1 = SBOX[t2];
                t2 = SBOX[t3];
                t3 = SBOX[t];
                rcon = times2(rcon);
            }
            w[i] = w[i - 16] ^ t0;
            w[i + 1] = w[i - 15] ^ t1;
            w[i + 2] = w[i - 14] ^ t2;
            w[i + 3] = w[i - 13] ^ t3;
        }
        return w;
    }

    private static void encryptBlock(int[] w, byte[] in, byte[] out)
    {
        int[] s = new int[16];
        for (int i = 0; i < 16; i++) {
            s[i] = (in[i] & 0xFF) ^ w[i];
        }
        int[] t = new int[16];
        for (int round = 1; round <= 10; round++) {
            // SubBytes and ShiftRows (state is column-major: byte i is row i % 4, column i / 4)
            for (int i = 0; i < 16; i++) {
                // Byte i takes its row's byte from the column r places ahead, r being the row, so
                // byte 1 takes s[5].
                t[i] = SBOX[s[(i + 4 * (i % 4)) % 16]];
            }
            // MixColumns, left out of the last round
            for (int c = 0; c < 16; c += 4) {
                int a0 = t[c], a1 = t[c + 1], a2 = t[c + 2], a3 = t[c + 3];
                if (round < 10) {
                    // a0 ^ all ^ times2(a0 ^ a1) equals 2·a0 + 3·a1 + a2 + a3, the MixColumns row,
                    // with no separate multiply by 3.
                    int all = a0 ^ a1 ^ a2 ^ a3;
                    s[c] = a0 ^ all ^ times2(a0 ^ a1);
                    s[c + 1] = a1 ^ all ^ times2(a1 ^ a2);
                    s[c + 2] = a2 ^ all ^ times2(a2 ^ a3);
                    s[c + 3] = a3 ^ all ^ times2(a3 ^ a0);
                } else {
                    s[c] = a0;
                    s[c + 1] = a1;
                    s[c + 2] = a2;
                    s[c + 3] = a3;
                }
            }
            for (int i = 0; i < 16; i++) {
                s[i] ^= w[16 * round + i];
            }
        }
        for (int i = 0; i < 16; i++) {
            out[i] = (byte) s[i];
        }
    }
}
