/*
 * Try-with-resources scope that lets the current thread write to disk, then restores the earlier
 * StrictMode thread policy when closed.
 */
package unblock.websites.proxy.browser.utils;

import android.os.StrictMode;

import java.io.Closeable;

public final class StrictModeScope implements Closeable {

   private final StrictMode.ThreadPolicy policy;


   private StrictModeScope(StrictMode.ThreadPolicy policy) {
      this.policy = policy;
   }

   public static StrictModeScope allowDiskWrites() {
      // allowThreadDiskWrites returns the policy that was in force before the change, and close
      // puts that policy back.
      StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
      return new StrictModeScope(policy);
   }

   @Override
   public void close() {
      StrictMode.ThreadPolicy policy = this.policy;
      if(policy != null) {
         StrictMode.setThreadPolicy(policy);
      }

   }
}
