/*
 * Single shared SslDecision for cancelling; the private constructor keeps instance the only one.
 */
package unblock.websites.proxy.browser.ssl;

public final class CancelDecision extends SslDecision {

   public static final CancelDecision instance = new CancelDecision();


   private CancelDecision() {
      super();
   }
}
