/*
 * Static string helpers: a case-insensitive suffix test, decoding of UTF-16 bytes whose order is
 * picked by a byte-order-mark byte, ASCII letter and digit tests and stripping, a sort that
 * returns an index permutation, lenient int parsing and truncation.
 */
package com.jalretia.mobile.util;

import java.util.Vector;

public class GUtil {

   public final static byte BOM_FIRST_BYTE_LITTLE_ENDIAN = (byte)0xFF;
   public final static byte BOM_FIRST_BYTE_BIG_ENDIAN    = (byte)0xFE;

   public static boolean endsWithIgnoreCase(String str, String suffix) {
      // When the suffix is longer than str the start offset is negative, and regionMatches then
      // returns false.
      if (str.regionMatches(true, str.length() - suffix.length(), suffix, 0, suffix.length())) {
         return true;
      }
      return false;
   }

   /**
    * Reads numChars two-byte units from offset; the buffer must hold offset+numChars*2 bytes. A
    * first byte of 0xFF selects little endian and any other value selects big endian.
    */
   public static String getUtf16String(byte BOM_INDICATOR_FIRST_BYTE, byte[] buffer, int offset, int numChars, String defaultIfError) {
      
      if (numChars <= 0) return defaultIfError;
      
      // Weird edge case: if the last "character" in the string is 0000, throw it out
      if ((buffer[offset + numChars * 2 - 2] == (byte)0x00) &&
          (buffer[offset + numChars * 2 - 1] == (byte)0x00)) {
         // A single 0000 unit thus yields an empty string rather than the default.
         numChars--;
      }

      char[] chars = new char[numChars];
      if (BOM_INDICATOR_FIRST_BYTE == BOM_FIRST_BYTE_LITTLE_ENDIAN) {
         // UTF-16LE
         for (int i=0; i<chars.length; i++) {
            // High bit set in the high byte: not supported, return the default value
            if ((buffer[offset+1] & (byte)0x80) == (byte)0x80) { return defaultIfError; }
            // Little-endian example: bytes 0x41, 0x00 give 0x0041, which is 'A'.
            chars[i] = (char)((((int)buffer[offset+0] & 0xFF) << 0) |
                              (((int)buffer[offset+1]) << 8));
            offset += 2;
         }
      }
      else {
         // UTF-16BE
         for (int i=0; i<chars.length; i++) {
            // High bit set in the high byte: not supported, return the default value
            if ((buffer[offset+0] & (byte)0x80) == (byte)0x80) { return defaultIfError; }
            chars[i] = (char)((((int)buffer[offset+1] & 0xFF) << 0) |
                              (((int)buffer[offset+0]) << 8));
            offset += 2;
         }
      }
      try {
         // if the platform can handle it, send it on through
         return new String(chars);
      }
      catch (Exception err) {
         return defaultIfError;
      }
   }

   public static boolean isAlpha(char aChar) {
      if ((('a' <= aChar) && (aChar <= 'z')) ||
          (('A' <= aChar) && (aChar <= 'Z'))) {
         return true;
      }
      return false;
   }
   public static boolean isAlphaNum(char aChar) {
      if ((('0' <= aChar) && (aChar <= '9')) ||
          (('a' <= aChar) && (aChar <= 'z')) ||
          (('A' <= aChar) && (aChar <= 'Z'))) {
         return true;
      }
      return false;
   }

   public static String keepAlphaNumOnly(String inString) {
      char aChar;
      String strippedString = inString;
      // The index advances only when a character is kept, because a removal shifts the next
      // character into position i. For example, "a-b" becomes "ab".
      for (int i=0; i<strippedString.length(); ) {
         aChar = strippedString.charAt(i);
         if (! GUtil.isAlphaNum(aChar)) {
            strippedString = strippedString.substring(0, i) + strippedString.substring(i + 1, strippedString.length());
         }
         else {
            i++;
         }
      }
      return strippedString;
   }

   /**
    * Insertion sort on a copy, with the input left unchanged. Entry k of the result is the
    * original index of the k-th smallest string: {"b","a","c"} gives {1,0,2}. The strict
    * greater-than comparison keeps equal strings in their original order.
    */
   public static int[] orderAlphabetical(String[] toOrder) {      
      Vector ordered = new Vector();
      int[] idxMap = new int[toOrder.length];
      for (int i=0; i<toOrder.length; i++) {
         ordered.addElement(toOrder[i]);
         idxMap[i] = i;
      }
      String tmp;
      int swap;
      for (int i=1; i<ordered.size(); i++) {
         tmp = (String)ordered.elementAt(i);
         // Entries from i onward have not moved yet, so i is still the original index of tmp.
         swap = i;
         int j;
         for (j=i; (j>0) && (((String)(ordered.elementAt(j-1))).compareTo(tmp) > 0); j--) {
            ordered.setElementAt(ordered.elementAt(j-1), j);
            idxMap[j] = idxMap[j-1];
         }
         ordered.setElementAt(tmp, j);
         idxMap[j] = swap;
      }
      return idxMap;
   }

   /**
    * Any parse failure, including null, gives 0, so the result can't tell "0" from bad input.
    */
   public static int parseIntSafe(String integer) {
      try {   return Integer.parseInt(integer);   }
      catch (Exception err)   {   return 0;   }
   }
   
   public static String truncateString(String str, int maxLen) {
      // A negative maxLen reaches substring and throws.
      if (str.length() <= maxLen) {
         return str;
      }
      else {
         return str.substring(0, maxLen);
      }
   }
}
