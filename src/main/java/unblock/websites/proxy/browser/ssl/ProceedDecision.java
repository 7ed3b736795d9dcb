/*
 * Single shared SslDecision for proceeding; the private constructor keeps instance the only one.
 */
package unblock.websites.proxy.browser.ssl;

public final class ProceedDecision extends SslDecision {

   public static final ProceedDecision instance = new ProceedDecision();


   private ProceedDecision() {
      super();
   }
}
