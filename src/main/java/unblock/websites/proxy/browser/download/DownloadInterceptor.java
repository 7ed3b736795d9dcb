package unblock.websites.proxy.browser.download;

import i.k0;
import i.w0;
import i.x0;

import java.io.IOException;

/**
 * Wraps the response body in a DownloadResponseBody that shares this interceptor's state, so
 * reading the body drives the download notification.
 */
public final class DownloadInterceptor implements k0 {

    public final DownloadState state;

    public DownloadInterceptor(DownloadState state) {
        this.state = state;
    }

    @Override
    public final x0 a(i.c1.h.g_2 chain) throws IOException {
        DownloadState state = this.state;
        x0 currentResponse = chain.c(chain.f());
        w0 newResponseBuilder = currentResponse.O();
        newResponseBuilder.b(new DownloadResponseBody(currentResponse.b(), state));
        return newResponseBuilder.c();

    }
}
