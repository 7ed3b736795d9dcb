/*
 * Runs as the body of a Completable, on whatever scheduler the subscriber picks, and writes a
 * favicon to two places held by FaviconManager. The url is parsed and checked first; only then is
 * the bitmap put in the memory cache and compressed into the app's cache directory, with the
 * stream closed in every case. Errors never reach the emitter, so a caller cannot tell a failed
 * write from a success.
 */
package unblock.websites.proxy.browser.icons;

import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;

import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import unblock.websites.proxy.browser.uri.UriExtensions;
import unblock.websites.proxy.browser.utils.CommonUtils;

/**
 * Stores one favicon: unpadded in the memory cache under the full url, and as the host's PNG that
 * FaviconEmitter reads. A url without a valid scheme and host stores nothing. Always completes.
 */
final class FaviconSaver implements CompletableOnSubscribe {
    final FaviconManager manager;
    final String url;
    final Bitmap favicon;

    @Override
    public final void subscribe(CompletableEmitter emitter) {
        ValidUri validUri = UriExtensions.toValidUri(Uri.parse(this.url));
        if (validUri != null) {
            FaviconManager.putCachedBitmap(this.manager, this.url, this.favicon);
            Application application = FaviconManager.getApplication(this.manager);
            // The name comes from the host alone, so every page of one host shares one file and
            // the last save wins.
            File file = new File(application.getCacheDir(), String.valueOf(validUri.getHost().hashCode()) + ".png");
            FileOutputStream stream = null;
            try {
                stream = new FileOutputStream(file);
                // Quality 100 has no effect for PNG, which is lossless.
                this.favicon.compress(Bitmap.CompressFormat.PNG, 100, stream);
                stream.flush();
            } catch (IOException e) {
                // A failed write is only logged; the memory cache still holds the icon.
                FaviconManager.getLogger(this.manager).log("FaviconManager", "Unable to save favicon: " + e);
            } finally {
                CommonUtils.close(stream);
            }
        }
        emitter.onComplete();
    }

    FaviconSaver(FaviconManager manager, String url, Bitmap favicon) {
        this.manager = manager;
        this.url = url;
        this.favicon = favicon;
    }
}
