package unblock.websites.proxy.browser.download;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.widget.Toast;

import java.io.IOException;

import okio.Buffer;
import okio.ForwardingSource;
import okio.Source;

/**
 * Counts bytes as the body is read and shows progress in the notification of the owning
 * DownloadState.
 */
class ProgressSource extends ForwardingSource {

    final DownloadResponseBody owner;
    long bytesRead = 0;

    ProgressSource(DownloadResponseBody owner, Source delegate) {
        super(delegate);
        this.owner = owner;
    }

    @Override
    public long read(Buffer sink, long byteCount) throws IOException {
        long bytesRead = super.read(sink, byteCount);
        // read() returns the number of bytes read, or -1 if this source is
        // exhausted.
        this.bytesRead += bytesRead != -1 ? bytesRead : 0;
        DownloadState state = this.owner.state;
        long totalBytesRead = this.bytesRead;
        long contentLength = this.owner.body.contentLength();
        // The delegate signals end of stream with -1, which is never added to the running total.
        boolean doneDownloadingFlag = bytesRead == -1;

        // Download complete

        if (doneDownloadingFlag) {

            state.manager.logger.log("DownloadHandler", "Download completed");

            // FLAG_ACTIVITY_CLEAR_TASK only takes effect together with FLAG_ACTIVITY_NEW_TASK, so
            // both are set.
            final Intent notificationIntent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

            PendingIntent pendingIntent = PendingIntent.getActivity(
                    state.activity, 0, notificationIntent, 0);

            // Progress and completion share notification id 0, so the completion notice takes the
            // place of the progress one.
            state.manager.notificationManager.cancel(0);
            state.manager.notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done);
            Notification notification;

            state.manager.notificationBuilder.setProgress(0, 0, false);
            state.manager.notificationBuilder.setContentTitle("Download Completed");
            state.manager.notificationBuilder.setContentIntent(pendingIntent);
            notification = state.manager.notificationBuilder.build();
            state.manager.notificationManager.notify(0, notification);
            // OkHttp reads the body on its own thread; a toast must be made on the main one.
            state.activity.runOnUiThread(() -> Toast.makeText(state.activity, "Download Completed", Toast.LENGTH_SHORT).show());
        }
        else {
            // The content length is logged once, on the first chunk only.
            if (state.firstProgress) {
                state.firstProgress = false;
                if (contentLength == -1L) { // Print out whether the content length is known or unknown at the beginning of the download
                    state.manager.logger.log("DownloadHandler", "content-length of file to be downloaded: unknown");
                } else {
                    state.manager.logger.log("DownloadHandler", String.format("content-length of file to be downloaded: %d\n", contentLength));
                }
            }

            // Get the percentage of file downloaded
            System.out.println(totalBytesRead);
            // Whole percent of the reported length, e.g. 1,536 of 6,144 bytes gives 25.
            state.percent = (int) (totalBytesRead * 100 / contentLength);

            // Every time a percent of the file downloaded has increased, update the state of the download
            // in the notification bar
            if (contentLength != -1L && state.percent != state.lastPercent) {
                // Remembering the last value means at most one notification per whole percent, not
                // one per chunk.
                state.lastPercent = state.percent;

                state.manager.notificationBuilder.setProgress(100, state.percent, false);
                state.manager.notificationBuilder.setContentTitle("Downloaded: " + state.percent + "%");
                Notification notification = state.manager.notificationBuilder.build();
                state.manager.notificationManager.notify(0, notification);
            }
        }
        // The delegate's own count is returned, -1 included, so readers still see the end of
        // stream.
        return bytesRead;
    }
}
