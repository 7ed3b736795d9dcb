/*
 * Option holding a single value, which may be null; equality and hash code follow that value.
 */
package unblock.websites.proxy.browser.utils;

public final class SomeOption extends Option {

   private final Object value;


   public SomeOption(Object value) {
      super();
      this.value = value;
   }

   public final Object getValue() {
      return this.value;
   }

   @Override
   public boolean equals(Object other) {
      if(this != other) {
         if(other instanceof SomeOption) {
            SomeOption option = (SomeOption)other;
            // Two SomeOptions are equal when both hold null or their values are equal; an Option
            // of any other kind never matches.
            if(this.value == null ? option.value == null : this.value.equals(option.value)) {
               return true;
            }
         }

         return false;
      }

      return true;
   }

   @Override
   public int hashCode() {
      int hash;
      // Null hashes to 0, which keeps hashCode consistent with equals treating two nulls as equal.
      if(this.value != null) {
         hash = this.value.hashCode();
      } else {
         hash = 0;
      }

      return hash;
   }

   @Override
   public String toString() {
      // Example: new SomeOption(5) prints as Some(some=5).
      return "Some(some=" + this.value + ")";
   }
}
