/*
 * Bitmap helpers. pad draws the source onto a larger ARGB_8888 bitmap, offset by the padding, and
 * leaves the surrounding pixels transparent.
 */
package unblock.websites.proxy.browser.extensions;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public final class BitmapExtensions {

    /**
     * Returns a new bitmap with the icon centred in a transparent border an eighth of its larger
     * side wide: a 48×48 icon gives 60×60. The icon itself is left unchanged.
     */
    public static Bitmap pad(Bitmap bitmap) {
        // Integer division: sides under 8 pixels get no padding, and a 20×10 icon gets 2 on every
        // side, giving 24×14.
        int padding = Math.max(bitmap.getWidth(), bitmap.getHeight()) / 8;
        Bitmap padded = Bitmap.createBitmap(bitmap.getWidth() + 2 * padding, bitmap.getHeight() + 2 * padding,
                Bitmap.Config.ARGB_8888);
        new Canvas(padded).drawBitmap(bitmap, padding, padding, null);
        return padded;
    }
}
