/*
 * Starts file downloads off the main thread. startDownload wraps enqueue in a Single on the io
 * scheduler and hands the DownloadResult to DownloadStatusMessenger on the ui scheduler. enqueue
 * takes a file name from the URL, disposition and mime type, makes sure the configured folder
 * exists and can be written, shows a notification, then queues an OkHttp call with a
 * DownloadInterceptor built on DownloadState and a FileDownloadCallback. The notification manager
 * and builder are fields, replaced by each new download, and both helpers are given this
 * controller.
 */
package unblock.websites.proxy.browser.download;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.webkit.URLUtil;

import androidx.core.app.NotificationCompat;

import java.io.File;

import io.reactivex.Scheduler;
import io.reactivex.Single;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import unblock.websites.proxy.browser.config.downloads.DownloadConfig;
import unblock.websites.proxy.browser.log.Logger;
import unblock.websites.proxy.browser.utils.StorageUtils;

/**
 * Starts confirmed downloads through OkHttp and reports each start as a DownloadResult.
 */
public class DownloadController {

    private final DownloadConfig config;
    private final DownloadManager downloadManager;
    private final Scheduler ioScheduler;
    private final Scheduler uiScheduler;
    private final Scheduler computationScheduler;
    final Logger logger;
    NotificationManager notificationManager;
    NotificationCompat.Builder notificationBuilder;

    public DownloadController(DownloadConfig config, DownloadManager downloadManager, Scheduler ioScheduler,
                              Scheduler uiScheduler, Scheduler computationScheduler, Logger logger) {
        this.config = config;
        this.downloadManager = downloadManager;
        this.ioScheduler = ioScheduler;
        this.uiScheduler = uiScheduler;
        this.computationScheduler = computationScheduler;
        this.logger = logger;
    }

    /**
     * The folder check and the enqueue run on the io scheduler; the result is shown on the ui one.
     */
    public void startDownload(Activity activity, DownloadConfig config, String url, String userAgent,
                              String contentDisposition, String mimetype, String cookies) {
        Single.fromCallable(() -> this.enqueue(activity, config, url, userAgent, contentDisposition, mimetype, cookies))
                .subscribeOn(this.ioScheduler)
                .observeOn(this.uiScheduler)
                .subscribe(new DownloadStatusMessenger(activity));
    }

    private DownloadResult enqueue(Activity activity, DownloadConfig config, String url, String userAgent,
                                   String contentDisposition, String mimetype, String cookies) {
        // URLUtil takes the name from Content-Disposition when it gives one, else from the URL's
        // last path segment, with an extension from the mime type when needed.
        String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
        // Ends with '/', as FileDownloadCallback joins folder and name with nothing between.
        String folder = StorageUtils.normalizePath(config.getDownloadDirectory());
        File directory = new File(folder);
        // The result of mkdirs is ignored; the checks below decide, so a folder that already
        // exists passes.
        directory.mkdirs();
        // A folder that can't be made or written ends here with FAILURE_LOCATION, before any
        // notification or network call.
        if (!directory.isDirectory() || !directory.canWrite()) {
            return DownloadResult.FAILURE_LOCATION;
        }
        try {
            // The page's user agent is always sent, and a Cookie header only when there are
            // cookies.
            Request.Builder request = new Request.Builder().url(url).header("User-Agent", userAgent);
            if (cookies != null) {
                request.header("Cookie", cookies);
            }
            Request built = request.build();
            // Both fields are set before the call is queued, because the interceptor and the
            // callback are handed this controller.
            this.notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            this.notificationBuilder = Downloader.showNotification(activity, this.notificationManager, fileName);
            // A new OkHttpClient is built for each download. enqueue returns at once, and
            // FileDownloadCallback writes the file on OkHttp's own threads.
            new OkHttpClient.Builder().addInterceptor(new DownloadInterceptor(new DownloadState(this, activity))).build()
                    .newCall(built).enqueue(new FileDownloadCallback(this, folder, fileName));
        } catch (Exception e) {
            // A url or header OkHttp rejects, or a call that can't be queued.
            this.logger.log("DownloadHandler", "Cannot start download: " + e);
            return DownloadResult.FAILURE_ENQUEUE;
        }
        // SUCCESS means the call was queued, not that the file arrived; the transfer can still
        // fail later in the callback.
        return DownloadResult.SUCCESS;
    }
}
