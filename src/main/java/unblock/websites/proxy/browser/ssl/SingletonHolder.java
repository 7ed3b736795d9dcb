/*
 * Holds the one BehaviorStoreFactory, created when this class is first loaded.
 */
package unblock.websites.proxy.browser.ssl;

final class SingletonHolder {

   static final BehaviorStoreFactory instance = new BehaviorStoreFactory();
}
