/*
 * Keeps recently used bitmaps by string key and weighs each one by its byte count. The size given
 * to the constructor is therefore a byte budget: a 48×48 ARGB_8888 icon costs 9,216 bytes.
 */
package unblock.websites.proxy.browser.icons;

import android.graphics.Bitmap;
import android.util.LruCache;

import kotlin.jvm.internal.Intrinsics;

public final class BitmapCache extends LruCache<String, Bitmap> {

    BitmapCache(int size) {
        super(size);
    }

    @Override
    public int sizeOf(String key, Bitmap value) {
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(value, "value");
        return value.getByteCount();
    }
}
