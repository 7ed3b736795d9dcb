package unblock.websites.proxy.browser.download;

import i.l0;
import i.z0;

/**
 * Passes type and length through and counts bytes only while the body is read.
 */
class TrackingResponseBody extends z0 {

    final z0 body;
    final TrackingState tracker;
    private j.i_2 bufferedSource;

    TrackingResponseBody(z0 reponseBody, TrackingState tracker) {
        this.body = reponseBody;
        this.tracker = tracker;
    }

    @Override
    public l0 w() {
        return this.body.w();
    }

    @Override
    public long s() {
        return this.body.s();
    }

    /**
     * Cached so all reads share one TrackingSource and its byte total.
     */
    @Override
    public j.i_2 E() {
        if (this.bufferedSource == null) {
            this.bufferedSource = j.t.d(new TrackingSource(this, this.body.E()));
        }
        return this.bufferedSource;
    }
}
