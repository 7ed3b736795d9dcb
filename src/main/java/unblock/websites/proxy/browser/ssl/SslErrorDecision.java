/*
 * SslDecision built from a specific SSL error; the SslError argument is not stored.
 */
package unblock.websites.proxy.browser.ssl;

import android.net.http.SslError;

public final class SslErrorDecision extends SslDecision {

   public SslErrorDecision(SslError sslError) {
      super();
   }
}
