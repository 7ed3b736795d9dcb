/*
 * Decodes base91 text into bytes, using the alphabet that Base91OutputStream also encodes with.
 * The decode table maps each byte value to its index in the alphabet, and every byte outside the
 * alphabet maps to -1.
 */
package unblock.websites.proxy.browser.utils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class Base91Encoder {

   public static final int defaultValue = 0;
   static final byte[] alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789!#$%&()*+,./:;<=>?@[]^_`{|}~\"".getBytes(StandardCharsets.ISO_8859_1);
   static final int alphabetLength;
   private static final byte[] decodeTable;


   static {
      alphabetLength = alphabet.length;
      decodeTable = new byte[256];

      int index;
      for(index = 0; index < 256; ++index) {
         decodeTable[index] = (byte)-1;
      }

      for(index = 0; index < alphabetLength; ++index) {
         decodeTable[alphabet[index]] = (byte)index;
      }

   }

   // Turns base91 text back into the original bytes
   public static byte[] decode(byte[] input) {
      // This is only a size hint: encoded text is about 1.23 times the data length, so dividing by
      // that ratio estimates the output, and the stream grows if needed.
      int estimatedSize = Math.round(input.length / 1.2297F);
      ByteArrayOutputStream output = new ByteArrayOutputStream(estimatedSize);
      int queue = 0;
      int bitCount = 0;
      byte pending = -1;
      for(int index = 0; index < input.length; index++) {
         // Characters are read in pairs, and the first one waits in pending until its partner
         // arrives.
         if(pending == -1) {
            pending = decodeTable[input[index] & 255];
         } else {
            // The second character is the high digit, so value = second * alphabetLength + first.
            int value = decodeTable[input[index] & 255] * alphabetLength + pending;
            queue |= value << bitCount;
            // A value whose low 13 bits exceed 88 carries 13 bits, otherwise 14, using the same
            // test as the encoder. Example: 100 gives 13 bits and 50 gives 14.
            bitCount += (value & 8191) > 88 ? 13 : 14;
            // Whole bytes are written out while more than 7 bits remain queued.
            do {
               output.write((byte)queue);
               queue >>= 8;
               bitCount -= 8;
            } while(bitCount > 7);
            pending = -1;
         }
      }

      if(pending != -1) {
         // When the input ends on an unpaired character, its bits join the leftover queue as one
         // final byte.
         output.write((byte)(pending << bitCount | queue));
      }

      return output.toByteArray();
   }
}
