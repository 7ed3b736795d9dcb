/*
 * Single shared dialog listener whose click does nothing; the private constructor keeps instance
 * the only one.
 */
package unblock.websites.proxy.browser.utils;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {

   public static final NoOpClickListener instance = new NoOpClickListener();


   private NoOpClickListener() {}

   @Override
   public final void onClick(DialogInterface dialog, int which) {}
}
