/*
 * Contract for remembering a proceed or cancel SSL choice, looked up by URL.
 */
package unblock.websites.proxy.browser.ssl;

public interface BehaviorStore {

   void setBehavior(String url, SslBehavior behavior);

   SslBehavior getBehavior(String url);
}
