/*
 * The one empty Option value, shared through instance.
 */
package unblock.websites.proxy.browser.utils;

public final class NoneOption extends Option {

   public static final NoneOption instance = new NoneOption();


   private NoneOption() {
      super();
   }
}
