/*
 * Per-download progress record updated by TrackingSource reads; lastPercent starts at -1 so the
 * first percent always posts.
 */
package unblock.websites.proxy.browser.download;

class TrackingState {

    final Downloader downloader;
    boolean firstProgress;
    int lastPercent;
    int percent;

    TrackingState(Downloader downloader) {
        this.downloader = downloader;
        this.firstProgress = true;
        this.lastPercent = -1;
        this.percent = 0;
    }
}
