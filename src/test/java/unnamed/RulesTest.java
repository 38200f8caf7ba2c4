/*
 * Checks the lower-level rules directly: the identifier encoder and its cipher, the Id3Header
 * reader and writer, KozInputStream over a koz file, DocumentReader and its XML escaping, and the
 * line layout of BaseCanvas.layoutText. Phone.start runs once first because the koz check reads
 * the SSKP setting and the markup check measures with BaseCanvas.font. Each test builds its own
 * input in memory, except the koz files, which come from Phone.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jalretia.mobile.media.Id3Header;
import com.jalretia.mobile.media.KozHeader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the jobs rest on: the identifier codec and the cipher, the ID3 tag, the koz payload,
 * XML attributes and page markup.
 */
public class RulesTest {

    @BeforeClass
    public static void phone() throws Exception {
        Phone.start();
    }

    @Test
    public void theCodecAndTheCipherGiveTheirKnownValues() throws Exception {
        // encode maps a string to a fixed output and passes null through as null; changing the
        // mapping breaks this fixed value.
        assertEquals("r_uutt\\`a 23O", Encoder.encode("C0FFEE-12 ab~"));
        assertNull(Encoder.encode((String) null));

        // AES-128 counter mode from zero, its key derived from both key strings: the key stream
        // as the JDK's AES gives it for that key
        byte[] stream = new Encoder(true, 2, "subscriber", "track", null).encodeBytes(new byte[32]);
        // Encoding 32 zero bytes returns the key stream itself, since XOR with zero leaves it
        // unchanged. Cipher type 2 is accepted and type 3 is rejected with
        // IllegalArgumentException.
        assertEquals("008266D49F80B47F72B696FE7B313E8404976D25A7A0B2E1BE6FA1E2AA1E37BB", com.jalretia.mobile.util.GHex.encode(stream, false));
        try {
            new Encoder(false, 3, "subscriber", "track", null);
            fail("unknown cipher type");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void aTagIsReadExactlyAndWrittenBackByteForByte() throws Exception {
        Id3Header built = new Id3Header();
        built.addFrame("TIT2", "Title");
        // A character outside Latin-1 checks that the writer keeps text it cannot store in one
        // byte per character.
        built.addFrame("TPE1", "Artist \u0100");
        built.addFrame("TCON", "(17)");
        built.addFrame("TLEN", "187000");
        // A second TIT2 replaces the first one: the title read back is Renamed.
        built.addFrame("TIT2", "Renamed");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        built.write(out);
        byte[] tag = out.toByteArray();
        // a tag of another writer: padding counted in its size
        byte[] padded = Arrays.copyOf(tag, tag.length + 20);
        // In the ID3v2 header, byte 9 is the last of the four size bytes, each carrying seven
        // bits. Adding 20 there makes the 20 zero bytes count as padding inside the tag, which
        // holds only while that byte stays below 128.
        padded[9] += 20;
        padded = Arrays.copyOf(padded, padded.length + 1);
        // A byte after the tag shows that the reader stops exactly at the tag's end: the next read
        // returns k.
        padded[padded.length - 1] = 'k';

        InputStream in = new ByteArrayInputStream(padded);
        Id3Header read = new Id3Header(in, true);
        assertEquals('k', in.read());
        assertEquals("Renamed", read.getTitle(null));
        assertEquals("Artist \u0100", read.getArtist(null));
        // TCON (17) is the numeric genre reference read as Rock, and TLEN gives 187000
        // milliseconds, which is 187 seconds.
        assertEquals("Rock", read.getGenres(null)[0]);
        assertEquals(187, read.getSongLengthInSeconds());
        assertNull(read.getAlbum(null));
        out.reset();
        read.write(out);
        // Writing the read tag back reproduces the padded tag byte for byte, padding included,
        // without the trailing k.
        assertArrayEquals(Arrays.copyOf(padded, padded.length - 1), out.toByteArray());
        try {
            // Input with no tag header fails with IOException instead of giving an empty tag.
            new Id3Header(new ByteArrayInputStream("koz".getBytes()), true);
            fail("no tag");
        } catch (IOException expected) {
        }
    }

    /**
     * Reads the tag, then the KozHeader, from the same stream, and wraps what remains in
     * KozInputStream. Everything is collected until read returns 0 or less, so the result is the
     * whole payload as playback would receive it.
     */
    private static byte[] play(byte[] file) throws Exception {
        InputStream in = new ByteArrayInputStream(file);
        Id3Header tag = new Id3Header(in, true);
        KozInputStream payload = new KozInputStream(in, tag, new KozHeader(in), "Song", null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[1000];
        for (int n; (n = payload.read(b, 0, b.length)) > 0;) {
            out.write(b, 0, n);
        }
        return out.toByteArray();
    }

    @Test
    public void aKozPayloadComesBackWholeClearOrWithThisPhonesKey() throws Exception {
        // Three 4096-byte blocks plus half a block, so the last block is partial. The bytes are
        // filled with a varying pattern so that dropped or reordered bytes show up in the
        // comparison.
        byte[] audio = new byte[4096 * 3 + 2048];
        for (int i = 0; i < audio.length; i++) {
            audio[i] = (byte) (i * 31 + i / 7);
        }
        assertArrayEquals(audio, play(Phone.koz(new Id3Header(), audio, null, null)));

        String sskp = Settings.getValue("SSKP");
        // With a key and this phone's SSKP value, the payload must also come back unchanged, as it
        // does with no key at all.
        assertArrayEquals(audio, play(Phone.koz(new Id3Header(), audio, "00112233445566778899AABBCCDDEEFF", sskp)));
    }

    @Test
    public void xmlAttributesAreFoundByNameAndWrittenAfterTheTagName() throws Exception {
        DocumentReader doc = new DocumentReader(new ByteArrayInputStream(
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?><a x=\"1\" y='2'><b/></a>".getBytes("UTF-8")));
        // Lookup is by exact name, whatever the quote style: y finds 2, and Y finds nothing.
        assertEquals("2", doc.document.attributes.getValue("y"));
        assertNull(doc.document.attributes.getValue("Y"));
        // toString writes the attributes after the tag name, in order and in double quotes, even
        // where the source used single quotes. The replaces drop the child and close the tag on
        // itself so that only the start tag is compared.
        assertEquals("<a x=\"1\" y=\"2\"/>", doc.toString().replace("<b/>", "").replace("></a>", "/>"));
        // an empty comment ends at its own dashes; an element without text has no child text
        doc = new DocumentReader(new ByteArrayInputStream("<a><!----><b><c/></b><d>t</d></a>".getBytes("UTF-8")));
        // b holds only an element, so its child text is null, while d gives t.
        assertNull(doc.document.getChildText("b"));
        assertEquals("t", doc.document.getChildText("d"));
        // escape turns & into &amp; and leaves newline and tab as they are.
        assertEquals("x &amp; y\n\tz", XmlInputStream.escape("x & y\n\tz"));
        try {
            // A declared encoding other than UTF-8 is refused with IOException.
            new DocumentReader(new ByteArrayInputStream("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><a/>".getBytes("UTF-8")));
            fail("not UTF-8");
        } catch (IOException expected) {
        }
    }

    @Test
    public void markupRotatesItsPartsAndShowsFlyoutsOnlyWhenFocused() throws Exception {
        String text = "\\BTitle\\b\\R100 one\\R100 two\\r\\FMore\\f";
        // Unfocused, the \F...\f part is left out and the text fits in one line of width 500.
        // Focused, it adds a second line that begins with More.
        assertEquals(1, BaseCanvas.layoutText(text, 500, false, 0).size());
        Vector focused = BaseCanvas.layoutText(text, 500, true, 0);
        assertEquals(2, focused.size());
        assertEquals("More", ((Object[]) ((Vector) focused.elementAt(1)).elementAt(0))[0]);
        String seen = "";
        // The line is laid out every 20 ms for 400 ms and its last part is collected each time.
        // The two \R parts take turns in that place over time, so both one and two are seen.
        for (long end = System.currentTimeMillis() + 400; System.currentTimeMillis() < end; Thread.sleep(20)) {
            Vector line = (Vector) BaseCanvas.layoutText(text, 500, false, 0).elementAt(0);
            seen += ((Object[]) line.elementAt(line.size() - 1))[0];
        }
        assertTrue(seen.contains("one") && seen.contains("two"));
        // A width of two words plus a space forces the four words onto more than one line.
        assertTrue(BaseCanvas.layoutText("word word word word", BaseCanvas.font.stringWidth("word word "), false, 0).size() > 1);
    }
}
