/*
 * Base91-encodes a byte stream as it is written, sending two alphabet characters for every 13 or
 * 14 bits gathered. Incoming bytes fill bitBuffer from the low end. write(int) drains the buffer
 * whenever more than 13 bits are waiting, and flush writes whatever remains.
 */
package unblock.websites.proxy.browser.utils;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Encodes to base91 as bytes arrive. flush writes the leftover bits, so call it only after the
 * last byte; a later flush or close writes nothing more.
 */
public class Base91OutputStream extends FilterOutputStream {

   /**
    * Pending bits, oldest in the lowest positions; bitCount says how many of them are valid.
    */
   private int bitBuffer = 0;
   private int bitCount = 0;


   public Base91OutputStream(OutputStream output) {
      super(output);
   }

   @Override
   public void flush() throws IOException {
      if(this.bitCount > 0) {
         this.out.write(Base91Encoder.alphabet[this.bitBuffer % Base91Encoder.alphabetLength]);
         // A second character is needed when the leftover does not fit one digit, that is, when
         // more than 7 bits remain or the value is above 90.
         if(this.bitCount > 7 || this.bitBuffer > 90) {
            this.out.write(Base91Encoder.alphabet[this.bitBuffer / Base91Encoder.alphabetLength]);
         }
         this.bitCount = 0;
      }

      super.flush();
   }

   @Override
   public void write(int value) throws IOException {
      this.bitBuffer |= (value & 255) << this.bitCount;
      this.bitCount += 8;
      // Draining starts only past 13 bits, so two bytes (16 bits) always produce a pair of
      // characters.
      if(this.bitCount > 13) {
         int chunk = this.bitBuffer & 8191;
         int remaining;
         // Chunks of 88 or less take a 14th bit instead, and the decoder's matching test on the
         // value tells which width was used. Example: a low 13-bit value of 50 consumes 14 bits.
         if(chunk > 88) {
            this.bitBuffer >>= 13;
            remaining = this.bitCount - 13;
         } else {
            chunk = this.bitBuffer & 16383;
            this.bitBuffer >>= 14;
            remaining = this.bitCount - 14;
         }

         this.bitCount = remaining;
         // Low digit first, then high, which is the order Base91Encoder.decode reads them in.
         this.out.write(Base91Encoder.alphabet[chunk % Base91Encoder.alphabetLength]);
         this.out.write(Base91Encoder.alphabet[chunk / Base91Encoder.alphabetLength]);
      }

   }

   @Override
   public void write(byte[] buffer, int offset, int length) throws IOException {
      int end = offset + length;
      while(offset < end) {
         // Each byte goes through write(int), so bulk writes share the same bit buffer and produce
         // the same output.
         this.write(buffer[offset]);
         ++offset;
      }

   }
}
