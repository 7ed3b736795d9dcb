/*
 * Turns a parsed Uri into a ValidUri holding only its scheme and host, or into null; FaviconSaver
 * uses this to skip urls with no usable host.
 */
package unblock.websites.proxy.browser.uri;

import android.net.Uri;

import unblock.websites.proxy.browser.icons.ValidUri;

public final class UriExtensions {

    /**
     * Gives null when the scheme or the host is missing or blank.
     */
    public static ValidUri toValidUri(Uri uri) {
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (scheme == null || host == null || scheme.trim().isEmpty() || host.trim().isEmpty()) {
            return null;
        }
        return new ValidUri(scheme, host);
    }
}
