/*
 * RxJava consumer that turns each DownloadResult into a short toast with a matching string
 * resource: enqueue failure, location problem, or a pending download on success.
 */
package unblock.websites.proxy.browser.download;

import android.app.Activity;
import android.widget.Toast;

import io.reactivex.functions.Consumer;

import unblock.websites.proxy.browser.R;

/**
 * Shows a message for each DownloadResult.
 */
public final class DownloadStatusMessenger implements Consumer<DownloadResult> {

    public final Activity activity;

    public DownloadStatusMessenger(Activity activity) {
        this.activity = activity;
    }


    @Override
    public final void accept(DownloadResult result) {
        // Any result not handled will do nothing
        int messageId;
        // A null result makes this switch throw NullPointerException; the default branch covers
        // any other constant and returns without showing a toast.
        switch (result) {
            case FAILURE_ENQUEUE: {
                messageId = R.string.cannot_download;
                break;
            }
            case FAILURE_LOCATION: {
                messageId = R.string.problem_location_download;
                break;
            }
            case SUCCESS: {
                messageId = R.string.download_pending;
                break;
            }
            default: {
                return;
            }
        }
        Toast.makeText(activity, messageId, Toast.LENGTH_SHORT).show();
    }
}
