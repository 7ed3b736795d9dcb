package unblock.websites.proxy.browser.download;

/**
 * DownloadStatusMessenger chooses messages by ordinal, so this order must stay as is.
 */
enum DownloadResult {
    FAILURE_ENQUEUE,
    FAILURE_LOCATION,
    SUCCESS
}
