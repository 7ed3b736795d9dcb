package unblock.websites.proxy.browser.ssl;

public final class BehaviorStoreFactory implements e.a.b_2 {

   /**
    * Each call returns a new, empty store, so nothing is shared between calls.
    */
   @Override
   public Object get() {
      return new HostBehaviorStore();
   }

   public static BehaviorStoreFactory getInstance() {
      return SingletonHolder.instance;
   }
}
