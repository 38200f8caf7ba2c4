/*
 * Pull parser for UTF-8 XML. CharReader decodes bytes into chars, and peekToken reads one token (a
 * trimmed text String, CommentNode, ProcessingTag, open Tag or XmlCloseTag). It caches that token
 * in pendingToken until nextToken hands it out and clears it. The constructor consumes the prolog,
 * checking any xml declaration, and stops with the first open tag still pending. nameBuffer is one
 * scratch buffer shared by text, names and attribute values, so each use copies it to a String
 * before the next starts. The attribute vectors are likewise reused for each tag.
 */
package unnamed;

import com.jalretia.mobile.util.GUtil;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class XmlInputStream
{

    // this class reads a message as a sequence of tokens:
    // text, comments, processing instructions, open tags and close tags
    // whitespace (0x20 0x09 0x0a 0x0d) around text is trimmed
    private static final String entityNames[]= {
      "&lt;","&gt;","&amp;","&apos;","&quot;",
    };

    private final CharReader      reader;
    /**
     * Token already parsed by peekToken but not yet consumed; null means the next peek parses from
     * the stream.
     */
    private       Object          pendingToken= null;
    private final StringBuffer    nameBuffer= new StringBuffer();
    private final Vector          attributeNames= new Vector();
    private final Vector          attributeValues= new Vector();
    /**
     * Shared instance returned whenever a tag or processing instruction has no attributes.
     */
    private static final AttributeList EMPTY_ATTRIBUTES= new AttributeList(new String[0],new String[0]);

    // initialize the input stream
    public XmlInputStream(InputStream  stream) throws IOException
    {
        reader= new CharReader(stream);
        // loop until first tag is found, skipping over comments and processingtags
        Object tkn;
        // The check is on the very first decoded character, so any whitespace before '<' is
        // rejected.
        if (reader.peekChar()!='<') {
            throw new IOException("XmlInputStream constructor expected '<' as first character");
        }
        // Loops until the first open tag is pending. Comments, DOCTYPE, processing instructions
        // and text before it are consumed and discarded.
        while (true)
        {
            tkn= peekToken();
            if (tkn instanceof Tag) break;
            if (tkn instanceof ProcessingTag) {
                ProcessingTag ptag=(ProcessingTag)nextToken();
                if (ptag.name.equals("xml")) {
                 // Only the xml declaration is checked. It must state version 1.0 and encoding
                 // UTF-8 exactly, which matches the UTF-8 decoding CharReader performs.
                 if (ptag.content.getValue("version").equals("1.0")==false || ptag.content.getValue("encoding").equals("UTF-8")==false) {
                     throw new IOException("XmlInputStream constructor expected <?xml version=\"1.0\" encoding=\"UTF-8\"?>");
                 }
                }
            } else {
             nextToken();
            }
        }
    }

    public static String escape(String in) throws IOException
    {
        // The outer loop only tests whether any of the five special characters occurs. At the
        // first one found, the whole string is escaped and returned; otherwise in is returned
        // unchanged. Example: "a<b" becomes "a&lt;b".
        for (int k=0;k<"<>&'\"".length();k++) {
         if (in.indexOf("<>&'\"".charAt(k))==-1) continue; // we can short circuit if none of the special five are in it
         StringBuffer buff = new StringBuffer();
         for (int k1=0;k1<in.length();k1++) {
             char c;
             // Control characters other than whitespace are rejected only when an escape is
             // needed at all.
             if ((c=in.charAt(k1))<' ' && WHITESPACE.indexOf(c)==-1) throw new IOException("XmlInputStream.escapeXmlToken illegal XML character");
             int where;
             // Position in "<>&'\"" matches the index into entityNames, so '<' maps to "&lt;" and
             // '"' to "&quot;".
             if ((where=("<>&'\"".indexOf(c)))==-1) buff.append(c);
             else buff.append(entityNames[where]);
         }
         return buff.toString();
        }
        return in;
    }

    //----------------------------------------------------------------------
    //                               INPUT MODEL
    //----------------------------------------------------------------------
    // token is a comment, tag, close tag, processing instruction or String.
   static final String WHITESPACE=" \t\n\r";

   private Object peekToken() throws IOException
    {
        if (pendingToken!=null) return pendingToken;

        // add bytes to buffer until we see markup character
        nameBuffer.setLength(0);
        // Reading stops before '<', which stays in the stream for the markup branches below. At
        // end of input, CharReader.fill throws EOFException.
        while ('<'!=reader.peekChar())
            nameBuffer.append(reader.readChar());

        // trailing white space removed from buffer
        int end=nameBuffer.length();
        while (--end>=0 && WHITESPACE.indexOf(nameBuffer.charAt(end))!=-1) ;
        // end is -1 when the text is all whitespace, so the buffer is emptied and parsing moves on
        // to the markup.
        nameBuffer.setLength(end+1);
        // leading white space removed
        for(int k = 0; k<nameBuffer.length();k++)
           if (WHITESPACE.indexOf(nameBuffer.charAt(k))==-1) { nameBuffer.delete(0,k); break; }
        // built in entities are translated to their characters.
        for (int k=nameBuffer.length();--k>=0;) {
            // Scanning from the end means a decoded '&' is never revisited, so "&amp;lt;" yields
            // the text "&lt;" rather than '<'. Unknown entities such as "&#65;" are left as
            // written.
            if (nameBuffer.charAt(k)!='&')continue;
            for (int m=0;m<entityNames.length;m++) {
             if (k+entityNames[m].length()<=nameBuffer.length()) {
              boolean b=true;
              for (int q=0;q<entityNames[m].length();q++) {
               if (nameBuffer.charAt(k+q)!=entityNames[m].charAt(q)) { b=false; break; }
              }
              if (b==false) continue; // not that entity
              // Deletes all but the first character of the entity and overwrites it, e.g. "&amp;"
              // at k becomes a single '&' at k.
              nameBuffer.delete(k,k+entityNames[m].length()-1);
              nameBuffer.setCharAt(k,"<>&'\"".charAt(m));
              break;
             }
            }
        }
        // if the buffer has more than 0 characters in it then it is a content string
        if (nameBuffer.length()>0) { return (pendingToken=nameBuffer.toString()); }

        reader.readChar(); // advance CharInputStream past '<'

        // COMMENT
        if (reader.peekChar()=='!') {
            reader.readChar();
            // A comment needs "<!--", and any other "<!" form must spell DOCTYPE exactly.
            if (reader.peekChar()=='-') {
             reader.readChar();
             if ('-'!=reader.readChar()) throw new IOException("XmlInputStream.peekToken illegal XmlComment");
            } else {
             // DOCTYPE
             for (int k=0 ; k<"DOCTYPE".length() ; k++)
                 if ("DOCTYPE".charAt(k)!=reader.readChar()) throw new IOException("XmlInputStream.peekToken illegal XmlComment");
             while ('>'!=reader.readChar()) ;// get rid of discarded token "DOCTYPE"
             // The DOCTYPE declaration is skipped through its first '>' and reported as a
             // CommentNode whose text is "DOCTYPE".
             pendingToken= new CommentNode("DOCTYPE");
             return pendingToken;
            }

            nameBuffer.setLength(0);
            char c;
            while (true) {
             c=reader.readChar();
             nameBuffer.append(c);
             int sz;
             // Three characters are enough, so the empty comment "<!---->" ends at its own "-->".
             if ((sz=nameBuffer.length())>=3) {
              if (nameBuffer.charAt(sz-3)=='-') {
               if (nameBuffer.charAt(sz-2)=='-') {
                if (nameBuffer.charAt(sz-1) == '>') break;
               }
              }
             }
            }

            // Removes the trailing "-->" so the node holds only the comment body.
            nameBuffer.setLength(nameBuffer.length() - 3);
            return (pendingToken=new CommentNode(nameBuffer.toString()));
        }

        // processing instruction
        if (reader.peekChar()=='?') {
            reader.readChar();
            // For <?xml version="1.0"?> the name is "xml". readAttributes also skips the
            // whitespace before "?>", which must then follow directly.
            String name=this.readName();
            AttributeList attributes= this.readAttributes();

            if (reader.readChar()!='?')
                throw new IOException("XmlInputStream.peekToken illegal XmlQuestion");
            if ('>' != reader.readChar())
                throw new IOException("XmlInputStream.peekToken illegal XmlQuestion");
            return (pendingToken=new ProcessingTag(name,attributes));
        }
        // Close tag
        if (reader.peekChar()=='/') {
            reader.readChar();
            String tagName= this.readName();
            // No whitespace is allowed between the name and '>' in a close tag.
            if (reader.readChar()!='>') throw new IOException("XmlInputStream.peekToken illegal XmlTagClose");
            pendingToken= new XmlCloseTag(tagName);
            return pendingToken;
        }

        String name = this.readName();
        AttributeList attributes = this.readAttributes();
        char c = reader.readChar();
        // A '/' before '>' marks an empty-element tag such as "<br/>", for which no XmlCloseTag is
        // produced.
        boolean self_closing= (c=='/');
        if (self_closing) c= reader.readChar();
        if (c!='>')
            throw new IOException("XmlInputStream.peekToken illegal XmlTagOpen");
        return (pendingToken= new Tag(name,attributes,self_closing));
    }

    /**
     * Returns and consumes the current token, parsing it first when none is pending.
     */
    public final Object nextToken() throws IOException
    {
        peekToken();
        Object result= pendingToken;
        pendingToken= null;
        return result;
    }

    /**
     * Reads alphanumerics, '_' and ':' without consuming the first other character. The result is
     * empty when the name starts with anything else.
     */
    private String readName() throws IOException
    {
        nameBuffer.setLength(0);
        while (true) {
            char c=reader.peekChar();
            if (GUtil.isAlphaNum(c) || c=='_' || c==':');
            else return nameBuffer.toString();
            nameBuffer.append(reader.readChar());
        }
    }

    private AttributeList readAttributes() throws IOException
    {
        // attributes exist on processing instructions and tags
        attributeNames.removeAllElements();
        attributeValues.removeAllElements();
        while (true) {
            while (WHITESPACE.indexOf(reader.peekChar())!=-1) reader.readChar();
            char c=reader.peekChar();
            // Any other character, such as '>', '/' or '?', ends the list without being consumed.
            if (GUtil.isAlpha(c)||c=='_'||c==':'); else break;
            c = reader.readChar();
            nameBuffer.setLength(0);
            do {
             nameBuffer.append(c);
             c= reader.readChar();
            } while (GUtil.isAlphaNum(c)||c=='_'||c==':');
            String attributeName= nameBuffer.toString();

            // No whitespace is accepted around '=' or before the opening quote.
            if (c!='=') throw new IOException("XmlInputStream.read_attributes: attribute has bad form:"+attributeName);
            char delimiter= reader.readChar();
            if (delimiter!='"'&&delimiter!='\'') throw new IOException("XmlInputStream.read_attributes: attribute has bad form:"+attributeName);
            nameBuffer.setLength(0);
            // The value is taken raw up to the matching quote. Entities in attribute values are
            // not decoded, and the other quote character may appear inside.
            while (true) {
             c=reader.readChar();
             if (c==delimiter) { break; }
             nameBuffer.append(c);
            }
            attributeNames.addElement(attributeName);
            attributeValues.addElement(nameBuffer.toString());
        }

        String names[];
        // The two vectors grow together, so when there are no names there are no values either,
        // and EMPTY_ATTRIBUTES is returned.
        if (attributeNames.size()==0) {
          names=null;
        } else {
          names= new String[attributeNames.size()];
          attributeNames.copyInto(names);
          attributeNames.removeAllElements();
        }
        String values[];
        if (attributeValues.size()==0) {
          return EMPTY_ATTRIBUTES;
        } else {
          values= new String[attributeValues.size()];
          attributeValues.copyInto(values);
          attributeValues.removeAllElements();
        }
        return new AttributeList(names,values);
    }


    /**
     * Decodes UTF-8 from a 4096-byte buffer, handling single bytes and two-byte sequences. A lead
     * byte of any other form raises an IOException.
     */
    private final static class CharReader
    {

        private final InputStream source;
        private final byte[] buffer;
        private int bufferEnd= 0;
        private int position= 0;


        CharReader(InputStream source)
        {
            buffer= new byte[4096];
            this.source= source;
        }

        public final char peekChar() throws IOException
        {
            if (position>bufferEnd-1) fill();
            // A Java byte is signed, so values 0x80 and above read as negative and start a
            // multi-byte sequence.
            int i1= buffer[position];
            if (i1<0) {
                // fill compacts the unread bytes to index 0 before reading more, so
                // buffer[position+1] still addresses the continuation byte afterwards.
                if (position+1>bufferEnd-1) fill();
                if ((i1&0xe0)!=0xc0) throw new IOException("CharInputStream.read illegal byte");
                // Example: bytes C3 A9 give ((0xC3&0x1f)<<6)|(0xA9&0x3f) = 0xC0|0x29 = 0xE9, 'é'.
                // peekChar never advances position.
                i1= ((i1&0x1f)<<6) | (buffer[position+1]&0x3f);
            }
            return (char)i1;
        }

        public final char readChar() throws IOException
        {
            if (position>bufferEnd-1) fill();
            // Unlike peekChar, position moves past the lead byte first, so a fill here keeps only
            // the continuation byte and what follows.
            int i1= buffer[position++];
            if (i1<0) {
                if (position>bufferEnd-1) fill();

                if ((i1&0xe0)!=0xc0) throw new IOException("CharInputStream.read illegal byte");
                i1= ((i1&0x1f)<<6) | (buffer[position++]&0x3f);
            }
            return (char)i1;
        }

        private void fill() throws IOException
        {
            // Moves the unread bytes to the front so the read can fill the rest of the buffer.
            if (bufferEnd>position) System.arraycopy(buffer,position,buffer,0,bufferEnd-position);
            bufferEnd-=position;
            position=0;
            int  count= source.read(buffer,bufferEnd,buffer.length-bufferEnd);
            // A read returning 0 or -1 is treated as end of input, and the EOFException is how
            // peekToken fails on a truncated document.
            if (count>0) bufferEnd+=count;
            else throw new EOFException("CharInputStream saw EOF");
        }
    }
}
