package unblock.websites.proxy.browser.misc;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import unblock.websites.proxy.browser.utils.AppGlobals;

class ForcedUpdateClickListener implements DialogInterface.OnClickListener {
  final ResponseHandler handler;

  ForcedUpdateClickListener(ResponseHandler handler) {
    this.handler = handler;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    handler.activity.startActivity(
        new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + AppGlobals.getContext().getPackageName())));
    // Exiting right after the store opens leaves no path back into the running version.
    Utils.exitApp(handler.activity);
  }
}
