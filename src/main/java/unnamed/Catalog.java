/*
 * Parses and holds one bracketed section of a text response: a "[name]" header line, then body
 * lines that are either "key=" variables or rows of tokens, and a closing "[/name]" line. The
 * TokenStream constructor does the parsing, and parse first wraps a string as a UTF-8 stream for
 * it. isHeader lets a caller test for a section before building one. Once built, addVariables can
 * append variables taken from another response, getCatalogUrl rewrites a request URL to carry this
 * section's name, and toString writes the section back in the same bracketed layout.
 */
package unnamed;

import com.jalretia.mobile.GDebug;
import com.jalretia.mobile.io.TokenStream;
import com.jalretia.mobile.util.GUtil;
import com.jalretia.mobile.util.GVector;
import com.jalretia.mobile.util.Variable;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public final class Catalog
{
   public final String name; // section name
   /**
    * Rows can differ in length; each holds the tokens of one body line, and its first token is
    * interned.
    */
   public final String[][] rows; // each row is a String[columns]
   /**
    * Not final because addVariables replaces the whole array with a longer one.
    */
   public Variable[] variables; // modified by code

   public Catalog(String initName, Variable[] initVariables, String[][] initRows)
   {
      name = initName;
      variables = initVariables;
      rows = initRows;
   }

   public Catalog(TokenStream stream) throws IOException
   {
      // The header must be a bracketed token alone on its line; the error message consumes the
      // offending token to show it.
      if (!isHeader(stream))
         throw new IOException("Catalog expected '[name]':" + stream.readToken());
      final String tmpName = stream.readToken();
      // Strips the brackets, so "[Artists]" gives "Artists".
      name = tmpName.substring(1/*startIndex*/, tmpName.length() - 1/*endIndex*/);

      GDebug.out.println("Catalog " + name);

      // variables
      final GVector tmpVectorString = new GVector();
      final GVector tmpVectorVariables = new GVector();
      final GVector tmpVectorRow = new GVector();
      // A line whose first token starts with a letter or digit belongs to the body; the first
      // other token, normally "[/name]", ends the loop.
      while (isAlphaNumStart(stream.peekToken())) // normal token?
      {
         final String tmp = stream.readToken();
         // A first token ending in "=" starts a variable, so "max=" gives the name "max"; at least
         // one value token is read before the end-of-line check.
         if (tmp.endsWith("="))
         {
            while (true)
            {
               tmpVectorString.addElement(stream.readToken());
               if (stream.endOfLine())
                  break;
            }
            tmpVectorVariables.addElement( // add variable
               new Variable(tmp.substring(0, tmp.length() - 1), tmpVectorString.toStringArray())
            );
         }
         else
         {
            // A row checks for end of line before each read, unlike a variable, so a one-token
            // line gives a one-column row.
            tmpVectorString.addElement(tmp.intern());
            while (true) // remaining tokens of the row
            {
               if (stream.endOfLine())
                  break;
               tmpVectorString.addElement(stream.readToken());
            }
            tmpVectorRow.addElement(tmpVectorString.toStringArray());
         }
         // Clears the shared buffer so the next line starts with no tokens.
         tmpVectorString.removeAllElements();
      }
      variables = tmpVectorVariables.toVariableArray();
      rows = tmpVectorRow.toStringArrayArray();

      // expect [/name]
      final String endName = stream.readToken();
      if (
         !endName.startsWith("[/") ||
         !endName.endsWith("]") ||
         !endName.regionMatches(false/*ignoreCase*/, 2/*toffset*/, name/*other*/, 0/*ooffset*/, name.length()) ||
         !stream.endOfLine()
      )
         throw new IOException("Catalog expected '[/" + name + "]' but got " + endName);
   }

   // static

   public static boolean isHeader(TokenStream stream) throws IOException
   {
      final String peekToken = stream.peekToken();
      // A line holding only "[Songs]" passes; "[Songs]" followed by more tokens on the same line
      // does not.
      return (peekToken.startsWith("[") && peekToken.endsWith("]") && stream.endOfLine());
   }

   private static boolean isAlphaNumStart(String string)
   {
      // An empty token fails here, which also ends the body loop in the constructor.
      return (string.length() > 0 && GUtil.isAlphaNum(string.charAt(0)));
   }

   public final String getCatalogUrl(String standardUrl) throws IOException
   {
      // replaces the value of the CATALOG= parameter with this catalog's name

      final String searchString = "CATALOG=";
      // Only the first "CATALOG=" is rewritten; its value runs to the next "&" or to the end of
      // the URL.
      final int catalogStart = standardUrl.indexOf(searchString);
      if (catalogStart == -1)
         throw new IOException("Catalog.getCatalogUrl has misformed url: " + standardUrl);
      final int startIndex = catalogStart + searchString.length();

      int endIndex = standardUrl.indexOf("&", startIndex);
      if (endIndex == -1)
         endIndex = standardUrl.length();

      // With name "Rock", "a?CATALOG=x&p=1" becomes "a?CATALOG=Rock&p=1"; the name goes through
      // UriUtils.encodeUri first.
      return
         standardUrl.substring(0, startIndex) +
         UriUtils.encodeUri(name) +
         standardUrl.substring(endIndex, standardUrl.length());
   }

   public static Catalog parse(String catalogResponse) throws Exception
   {
      final TokenStream tokenStream = new TokenStream(new ByteArrayInputStream(catalogResponse.getBytes("UTF-8")));
      return new Catalog(tokenStream);
   }

   public final void addVariables(String response) throws Exception
   {
      // Existing variables come first, then the newly parsed ones; names are not compared, so a
      // repeated name appears twice.
      final GVector tmpVector = new GVector();
      for (int i = 0; i < variables.length; i++)
         tmpVector.addElement(variables[i]);
      final Variable[] tmpVariables = Variable.readVariableList(response);
      for (int i = 0; i < tmpVariables.length; i++)
         tmpVector.addElement(tmpVariables[i]);
      variables = tmpVector.toVariableArray();
   }

   // Object

   public final String toString()
   {
      final StringBuffer buffer = new StringBuffer();
      buffer.append("[").append(name).append("]\n");
      for (int i = 0; i < variables.length; i++)
         buffer.append(variables[i].toString());
      for (int i = 0; i < rows.length; i++)
         for (int j = 0; j < rows[i].length; j++)
            buffer.append(rows[i][j]).append(rows[i].length == j + 1 ? '\n' : '\t');
      buffer.append("[/").append(name).append("]\n");
      return buffer.toString();
   }

}
