/*
 * Converts density-independent pixels using the system display metrics, not those of a given
 * context.
 */
package unblock.websites.proxy.browser.utils;

import android.content.res.Resources;

public final class DisplayUtils {

   // Rounds to the nearest pixel: 14dp at density 1.5 gives 21.
   public static int dpToPx(float dp) {
      return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
   }
}
