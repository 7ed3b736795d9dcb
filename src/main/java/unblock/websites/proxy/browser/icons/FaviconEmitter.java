/*
 * Supplies one padded favicon each time the Maybe that wraps it is subscribed, and calls onSuccess
 * on every path that doesn't throw. It tries the manager's memory cache, keyed by the full URL,
 * first. Next it tries a PNG in the app cache directory named after the host's hash. Otherwise it
 * draws a letter icon from the title.
 */
package unblock.websites.proxy.browser.icons;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import io.reactivex.MaybeEmitter;
import io.reactivex.MaybeOnSubscribe;

import java.io.File;

import unblock.websites.proxy.browser.extensions.BitmapExtensions;
import unblock.websites.proxy.browser.uri.UriExtensions;

final class FaviconEmitter implements MaybeOnSubscribe {
    final FaviconManager manager;
    final String url;
    final String title;

    @Override
    public final void subscribe(MaybeEmitter emitter) {
        Bitmap icon;
        Uri uri = Uri.parse(this.url);
        ValidUri validUri = UriExtensions.toValidUri(uri);
        // A URI that toValidUri rejects skips both caches and gets the letter icon.
        if (validUri != null) {
            Bitmap cachedBitmap = FaviconManager.getCachedBitmap(manager, this.url);
            if (cachedBitmap != null) {
                icon = BitmapExtensions.pad(cachedBitmap);
            } else {
                Application application = FaviconManager.getApplication(manager);
                // The file is per host, so two pages on one site read the same PNG, while the
                // memory cache still keys them apart by URL.
                File file = new File(application.getCacheDir(), String.valueOf(validUri.getHost().hashCode()) + ".png");
                if (file.exists()) {
                    Bitmap decodeFile = BitmapFactory.decodeFile(file.getPath(), FaviconManager.getBitmapOptions(manager));
                    // A file that fails to decode falls back to the letter icon instead of
                    // erroring.
                    if (decodeFile != null) {
                        // Stored unpadded; the cache-hit branch pads it again on each read.
                        FaviconManager.putCachedBitmap(manager, this.url, decodeFile);
                        icon = decodeFile;
                    } else {
                        icon = manager.createDefaultIcon(this.title);
                    }
                } else {
                    icon = manager.createDefaultIcon(this.title);
                }
                icon = BitmapExtensions.pad(icon);
            }
        } else {
            Bitmap defaultIcon = manager.createDefaultIcon(this.title);
            icon = BitmapExtensions.pad(defaultIcon);
        }
        emitter.onSuccess(icon);
    }

    FaviconEmitter(FaviconManager manager, String url, String title) {
        this.manager = manager;
        this.url = url;
        this.title = title;
    }
}
