package unblock.websites.proxy.browser.ssl;

/**
 * Known subclasses are ProceedDecision, CancelDecision and SslErrorDecision; tell them apart with
 * instanceof.
 */
public abstract class SslDecision {

   // Only the decisions in this package extend this class
   SslDecision() {}
}
