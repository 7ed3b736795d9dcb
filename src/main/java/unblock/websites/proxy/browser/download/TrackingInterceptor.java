package unblock.websites.proxy.browser.download;

import i.k0;
import i.w0;
import i.x0;

import java.io.IOException;

/**
 * Wraps the response body in a TrackingResponseBody so reading it updates the downloader's
 * notification.
 */
public final class TrackingInterceptor implements k0 {

    public final TrackingState state;


    public TrackingInterceptor(TrackingState state) {
        this.state = state;
    }

    @Override
    public final x0 a(i.c1.h.g_2 chain) throws IOException {
        TrackingState state = this.state;
        x0 currentResponse = chain.c(chain.f());
        w0 newResponseBuilder = currentResponse.O();
        newResponseBuilder.b(new TrackingResponseBody(currentResponse.b(), state));
        return newResponseBuilder.c();
    }
}
