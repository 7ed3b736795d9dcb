/*
 * Mutable progress record for one download, tied to a DownloadController and the activity it runs
 * in.
 */
package unblock.websites.proxy.browser.download;

import android.app.Activity;

class DownloadState {

    final DownloadController manager;
    final Activity activity;
    boolean firstProgress;
    int lastPercent;
    int percent;

    @SuppressWarnings("WeakerAccess")
    DownloadState(DownloadController manager, Activity activity) {
        this.manager = manager;
        this.activity = activity;
        this.firstProgress = true;
        // Starting at -1 makes the first computed percent, even 0, differ and post an update.
        this.lastPercent = -1;
        this.percent = 0;
    }


}
