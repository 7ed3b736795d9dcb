package unblock.websites.proxy.browser.download;

/**
 * How starting a download ended; DownloadStatusMessenger shows a message for each.
 */
enum DownloadResult {
    FAILURE_ENQUEUE,
    FAILURE_LOCATION,
    SUCCESS
}
