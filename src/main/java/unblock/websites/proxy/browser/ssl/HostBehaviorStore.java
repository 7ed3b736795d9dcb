/*
 * Keeps one SSL behavior per host in memory, so every URL on the same host shares a single stored
 * choice.
 */
package unblock.websites.proxy.browser.ssl;

import android.net.Uri;

import java.util.HashMap;

// Remembers the SSL behavior chosen for each host
public final class HostBehaviorStore implements BehaviorStore {

   /**
    * Keyed by host name only, so scheme, port and path make no difference.
    */
   private final HashMap<String, SslBehavior> behaviors = new HashMap<>();

   @Override
   public void setBehavior(String url, SslBehavior behavior) {
      Uri uri = Uri.parse(url);
      String host = uri.getHost();
      // URLs without a host are ignored, and a later call for the same host replaces the earlier
      // behavior.
      if(host != null) {
         this.behaviors.put(host, behavior);
      }
   }

   @Override
   public SslBehavior getBehavior(String url) {
      SslBehavior behavior;
      // Returns null for a null URL, a URL without a host, or a host never set.
      if(url == null) {
         behavior = null;
      } else {
         Uri uri = Uri.parse(url);
         String host = uri.getHost();
         if(host == null) {
            behavior = null;
         } else {
            behavior = this.behaviors.get(host);
         }
      }

      return behavior;
   }
}
