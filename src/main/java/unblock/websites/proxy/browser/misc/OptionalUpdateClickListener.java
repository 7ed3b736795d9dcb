/*
 * Dialog button handler for accepting the optional update. Like the forced version, it opens this
 * package's store page and then exits the app.
 */
package unblock.websites.proxy.browser.misc;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import unblock.websites.proxy.browser.utils.AppGlobals;

class OptionalUpdateClickListener implements DialogInterface.OnClickListener {
  final ResponseHandler handler;

  OptionalUpdateClickListener(ResponseHandler handler) {
    this.handler = handler;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // AppGlobals.getContext must already be set, or getPackageName throws on a null context.
    handler.activity.startActivity(
        new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + AppGlobals.getContext().getPackageName())));
    Utils.exitApp(handler.activity);
  }
}
