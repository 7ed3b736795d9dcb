/*
 * Dagger factory that builds a new ProxyStarter on each get call from a ProxyManager and a
 * ProxyConfig taken from its two providers.
 */
package unblock.websites.proxy.browser.utils;

import unblock.websites.proxy.browser.proxy.ProxyConfig;
import unblock.websites.proxy.browser.proxy.ProxyManager;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class ProxyStarterFactory implements Factory {

   private final Provider managerProvider;
   private final Provider configProvider;

   @Override
   public Object get() {
      // The providers are raw types, so these casts throw ClassCastException if a provider returns
      // another type.
      ProxyManager manager = (ProxyManager)this.managerProvider.get();
      ProxyConfig config = (ProxyConfig)this.configProvider.get();
      return new ProxyStarter(manager, config);
   }

   public ProxyStarterFactory(Provider managerProvider, Provider configProvider) {
      this.managerProvider = managerProvider;
      this.configProvider = configProvider;
   }
}
