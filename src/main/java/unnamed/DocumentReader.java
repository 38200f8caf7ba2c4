/*
 * Parses a whole XML stream into one XmlElement tree, rooted at the stream's first token.
 */
package unnamed;

import java.io.InputStream;

public final class DocumentReader
{
    public final XmlElement document;
    
    public DocumentReader(InputStream in)
        throws Exception
    {
        XmlInputStream xis = new XmlInputStream(in);
        // The first token must be a Tag, or the cast throws.
        Tag tag = (Tag)xis.nextToken();
        document = new XmlElement(tag, xis);
    }
    
    public final String toString()
    {
        return document.toString();
    }
}
