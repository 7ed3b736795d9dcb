/*
 * Starts the injected proxy manager, then points the app's networking at a local proxy on
 * 127.0.0.1.
 */
package unblock.websites.proxy.browser.utils;

import android.app.Activity;

import unblock.websites.proxy.browser.BrowserApp;
import unblock.websites.proxy.browser.proxy.ProxyConfig;
import unblock.websites.proxy.browser.proxy.ProxyManager;

public final class ProxyStarter {


   private final ProxyManager proxyManager;

   public void startProxy(Activity activity) {
      this.proxyManager.start();
      // The port is read from the tunnel package's ProxyManager static field, after start has run.
      int port = unblock.websites.proxy.browser.tunnel.ProxyManager.localPort;

      try {
         // Any exception from setProxy is swallowed, so startProxy returns normally even if
         // routing could not be set.
         CommonUtils.setProxy(BrowserApp.class.getName(), activity.getApplicationContext(), "127.0.0.1", port);
      } catch (Exception e) {
         // failures while routing through the local proxy are ignored
      }

   }

   public ProxyStarter(ProxyManager proxyManager, ProxyConfig config) {
      this.proxyManager = proxyManager;
   }
}
