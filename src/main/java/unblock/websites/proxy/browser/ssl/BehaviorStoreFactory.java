/*
 * Dagger factory that returns a new HostBehaviorStore on every get call; the factory itself is the
 * one instance held in SingletonHolder.
 */
package unblock.websites.proxy.browser.ssl;

import dagger.internal.Factory;

public final class BehaviorStoreFactory implements Factory {

   @Override
   public Object get() {
      return new HostBehaviorStore();
   }

   public static BehaviorStoreFactory getInstance() {
      return SingletonHolder.instance;
   }
}
