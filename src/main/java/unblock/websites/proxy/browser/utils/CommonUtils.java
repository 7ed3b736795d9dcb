/*
 * Two helpers: quiet closing of streams, and a process-wide proxy switch.
 */
package unblock.websites.proxy.browser.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Proxy;

import java.io.Closeable;
import java.io.IOException;

public final class CommonUtils {

   // A null closeable is skipped and a failed close is ignored
   public static void close(Closeable closeable) {
      if(closeable == null) {
         return;
      }
      try {
         closeable.close();
      } catch (IOException ignored) {
      }
   }

   /**
    * Routes HTTP and HTTPS through host:port for the whole process, then announces the change so
    * the WebView reads the proxy properties again. applicationClassName is not used.
    */
   public static void setProxy(String applicationClassName, Context context, String host, int port) {
      // System properties are global, so every later connection in the process that honours them,
      // not only WebViews, goes through host:port; the port is stored as text.
      System.setProperty("http.proxyHost", host);
      System.setProperty("http.proxyPort", String.valueOf(port));
      System.setProperty("https.proxyHost", host);
      System.setProperty("https.proxyPort", String.valueOf(port));
      // Sent only after all four properties are set, so receivers read the complete setting.
      context.sendBroadcast(new Intent(Proxy.PROXY_CHANGE_ACTION));
   }
}
