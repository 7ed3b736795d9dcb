package unblock.websites.proxy.browser.utils;

import unblock.websites.proxy.browser.proxy.ProxyConfig;
import unblock.websites.proxy.browser.proxy.ProxyManager;

public final class ProxyStarterFactory implements e.a.b_2 {

   private final g.a.a managerProvider;
   private final g.a.a configProvider;

   /**
    * Builds a new ProxyStarter on each call and fetches both dependencies from their providers
    * each time.
    */
   @Override
   public Object get() {
      ProxyManager manager = (ProxyManager)this.managerProvider.get();
      ProxyConfig config = (ProxyConfig)this.configProvider.get();
      return new ProxyStarter(manager, config);
   }

   public ProxyStarterFactory(g.a.a managerProvider, g.a.a configProvider) {
      this.managerProvider = managerProvider;
      this.configProvider = configProvider;
   }
}
