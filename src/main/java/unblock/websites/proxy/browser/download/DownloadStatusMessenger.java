package unblock.websites.proxy.browser.download;

import android.app.Activity;

import f.a.d0.c_2;

import unblock.websites.proxy.browser.R;

/**
 * Shows a message for each DownloadResult, chosen by ordinal.
 */
public final class DownloadStatusMessenger implements c_2<DownloadResult> {

    public final Activity activity;

    public DownloadStatusMessenger(Activity activity) {
        this.activity = activity;
    }


    @Override
    public final void e(DownloadResult result) {
        // Any ordinal not handled will do nothing
        int messageId;
        // Ordinals follow DownloadResult's declaration order (FAILURE_ENQUEUE, FAILURE_LOCATION,
        // SUCCESS), so reordering that enum changes which message appears.
        switch (result.ordinal()) {
            case 0: {
                messageId = R.string.cannot_download;
                break;
            }
            case 1: {
                messageId = R.string.problem_location_download;
                break;
            }
            case 2: {
                messageId = R.string.download_pending;
                break;
            }
            default: {
                return;
            }
        }
        d.c.b.b.b.b_2.N(activity, messageId);
    }
}
