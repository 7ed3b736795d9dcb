/*
 * Forwarding source that counts bytes as the body is read and mirrors progress into the
 * Downloader's notification with id 0. While data arrives it posts a new percent only when that
 * percent changes and the length is known. At end of stream it posts a completed notification that
 * opens the downloads view, and it shows a toast.
 */
package unblock.websites.proxy.browser.download;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.io.IOException;

import okio.Buffer;
import okio.ForwardingSource;
import okio.Source;

class TrackingSource extends ForwardingSource {

    final TrackingResponseBody owner;
    /**
     * Running total across every read call, kept apart from the per-call count of the same name in
     * read.
     */
    long bytesRead = 0;

    TrackingSource(TrackingResponseBody owner, Source delegate) {
        super(delegate);
        this.owner = owner;
    }

    @Override
    public long read(Buffer sink, long byteCount) throws IOException {
        long bytesRead = super.read(sink, byteCount);
        // End of stream returns -1, which must not be subtracted from the total.
        this.bytesRead += bytesRead != -1 ? bytesRead : 0;
        TrackingState state = this.owner.tracker;
        long totalBytesRead = this.bytesRead;
        long contentLength = this.owner.body.contentLength();
        boolean doneDownloadingFlag = bytesRead == -1;

        // Download complete
        if (doneDownloadingFlag) {

            final Intent notificationIntent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

            // Tapping the finished notification launches the downloads view through this pending
            // intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    state.downloader.context, 0, notificationIntent, 0);

            // The progress notification is cancelled, then id 0 is posted again with the done
            // icon, no progress bar and the completion title.
            state.downloader.notificationManager.cancel(0);
            state.downloader.notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done);
            Notification notification;

            state.downloader.notificationBuilder.setProgress(0, 0, false);
            state.downloader.notificationBuilder.setContentTitle("Download Completed");
            state.downloader.notificationBuilder.setContentIntent(pendingIntent);
            notification = state.downloader.notificationBuilder.build();
            state.downloader.notificationManager.notify(0, notification);
            // OkHttp reads the body on its own thread; a toast must be made on the main one.
            ContextCompat.getMainExecutor(state.downloader.context).execute(
                    () -> Toast.makeText(state.downloader.context, "Download Completed", Toast.LENGTH_SHORT).show());
        } else {
            if (state.firstProgress) {
                state.firstProgress = false;
            }

            // Get the percentage of file downloaded
            System.out.println(totalBytesRead);
            // For 2,500 of 10,000 bytes: 2,500 * 100 / 10,000 = 25; multiplying in long before
            // dividing keeps whole percents instead of truncating the fraction to 0.
            state.percent = (int) (totalBytesRead * 100 / contentLength);

            // Every time a percent of the file downloaded has increased, update the state of the download
            // in the notification bar
            if (contentLength != -1L && state.percent != state.lastPercent) {
                state.lastPercent = state.percent;

                state.downloader.notificationBuilder.setProgress(100, state.percent, false);
                state.downloader.notificationBuilder.setContentTitle("Downloaded: " + state.percent + "%");
                Notification notification = state.downloader.notificationBuilder.build();
                state.downloader.notificationManager.notify(0, notification);
            }
        }
        return bytesRead;
    }

}
