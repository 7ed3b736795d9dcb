package unblock.websites.proxy.browser.download;

import android.app.Activity;
import android.widget.Toast;

import io.reactivex.functions.Consumer;

import unblock.websites.proxy.browser.R;

/**
 * Shows a message for each DownloadResult, chosen by ordinal.
 */
public final class DownloadStatusMessenger implements Consumer<DownloadResult> {

    public final Activity activity;

    public DownloadStatusMessenger(Activity activity) {
        this.activity = activity;
    }


    @Override
    public final void accept(DownloadResult result) {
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
        Toast.makeText(activity, messageId, Toast.LENGTH_SHORT).show();
    }
}
