/*
 * Fetches one url with OkHttp on OkHttp's own threads while a notification shows its progress.
 * start() posts the notification first, then builds a client whose interceptor reports through a
 * TrackingState bound to this Downloader. It then enqueues the call with a DownloadFileCallback
 * that also holds this Downloader. Both are given this Downloader, whose package-visible fields
 * carry the context, the target path and the notification state.
 */
package unblock.websites.proxy.browser.download;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.webkit.URLUtil;

import androidx.core.app.NotificationCompat;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Downloads one url to filePath, showing its progress in a notification.
 */
public class Downloader {

    private static final String CHANNEL_ID = "downloads";

    // Progress and completion notices use the same id, so each replaces the one before.
    private static final int NOTIFICATION_ID = 0;

    final Context context;
    final String filePath;
    private final String url;
    /**
     * Assigned in start() before the call is enqueued, so the callbacks built there find it set.
     */
    NotificationManager notificationManager;
    NotificationCompat.Builder notificationBuilder;

    public Downloader(Context context, String url, String filePath) {
        this.context = context;
        this.url = url;
        this.filePath = filePath;
    }

    public void start() {
        // Request.Builder.url throws IllegalArgumentException for a url OkHttp cannot parse, and
        // it does so before any notification is shown.
        Request request = new Request.Builder().url(this.url).build();
        this.notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the url is used for the title here, with no header or MIME type, so the name can
        // differ from the one the prompt showed.
        this.notificationBuilder = showNotification(this.context, this.notificationManager,
                URLUtil.guessFileName(this.url, null, null));
        // A new client is built for each download, so the tracking interceptor applies to this
        // call alone.
        new OkHttpClient.Builder().addInterceptor(new TrackingInterceptor(new TrackingState(this))).build()
                .newCall(request).enqueue(new DownloadFileCallback(this));
    }

    /**
     * Shared with DownloadController: creates the download channel (needed from API 26 on) and
     * shows the download notice titled with the file name; returns its builder for the progress
     * updates.
     */
    static NotificationCompat.Builder showNotification(Context context, NotificationManager manager, String title) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Low importance: progress updates make no sound.
            manager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Downloads", NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(title);
        manager.notify(NOTIFICATION_ID, builder.build());
        return builder;
    }
}
