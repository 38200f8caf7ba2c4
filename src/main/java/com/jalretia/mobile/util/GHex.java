/*
 * Converts between byte arrays and uppercase hex strings of two digits per byte. The clearbin flag
 * puts the low nibble first, and decode reverses the same choice.
 */
package com.jalretia.mobile.util;

import java.io.IOException;

public class GHex {

   public static String encode(byte[] bytes, boolean forClearbin) {
      String  hexDigits = "0123456789ABCDEF";
      StringBuffer sb = new StringBuffer();
      for(int i=0; i<bytes.length; i++) {
         // The byte is sign-extended, but masking with 0x0f keeps one nibble, so negative bytes
         // still give valid digits.
         int byteVal = bytes[i];
         if (forClearbin) {
            // Clearbin order writes the low nibble first: byte 0x3A becomes "A3" instead of "3A".
            sb.append(hexDigits.charAt((byteVal >> 0) & 0x0f));
            sb.append(hexDigits.charAt((byteVal >> 4) & 0x0f));
         }
         else {
            sb.append(hexDigits.charAt((byteVal >> 4) & 0x0f));
            sb.append(hexDigits.charAt((byteVal >> 0) & 0x0f));
         }
      }
      return sb.toString();
   }

   public static byte[] decode(String hexString, boolean fromClearbin) throws IOException {
      int     radix = 16;
      // An odd length can't form whole bytes, so it is rejected before any digit is read.
      if (hexString.length() % 2 != 0) {
         throw new IOException("GHex.decode input length is not a multiple of 2 - " + hexString);
      }
      byte[] bytes = new byte[hexString.length() / 2];
      for(int i=0; i<bytes.length; i++) {
         int firstDigit  = Character.digit(hexString.charAt(i * 2 + 0), radix);
         int secondDigit = Character.digit(hexString.charAt(i * 2 + 1), radix);
         if ((firstDigit < 0) || (secondDigit < 0)) {
            throw new IOException("GHex.decode input contains non-hex characters - " + hexString);
         }
         // With fromClearbin, "A3" gives 3*16+10 = 58, which is 0x3A. Sums above 127 wrap to
         // negative byte values through the cast.
         bytes[i] = (byte)(fromClearbin ? secondDigit * radix + firstDigit
                                        : firstDigit * radix + secondDigit); 
      }
      return bytes;
      
   }
}
