/*
 * Loads, saves and draws favicons for pages. One byte-bounded memory cache, one decode options
 * object and the application context are shared with the emitter and saver it hands to RxJava.
 * loadFavicon and saveFavicon only build lazy Maybe and Completable sources, and the work runs
 * when those are subscribed. When no stored icon exists, createDefaultIcon paints a rounded square
 * in one of four colours with the title's first letter in white.
 */
package unblock.websites.proxy.browser.icons;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;

import androidx.core.content.ContextCompat;

import io.reactivex.Completable;
import io.reactivex.Maybe;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import unblock.websites.proxy.browser.R;
import unblock.websites.proxy.browser.log.Logger;
import unblock.websites.proxy.browser.utils.DisplayUtils;
import unblock.websites.proxy.browser.utils.StorageUtils;

public final class FaviconManager {
    private final Application application;
    private final BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
    /**
     * Bounded to one megabyte counted by byte size; every read and write goes through the
     * synchronized static helpers below.
     */
    private final BitmapCache cache;
    private final int iconSize;
    private final Logger logger;

    /**
     * Locks on the cache because emitters run on whatever thread subscribes them, and both helpers
     * take the same lock.
     */
    public static final void putCachedBitmap(FaviconManager manager, String key, Bitmap bitmap) {
        synchronized (manager.cache) {
            manager.cache.put(key, bitmap);
        }
    }

    public static final Bitmap getCachedBitmap(FaviconManager manager, String key) {
        Bitmap bitmap;
        synchronized (manager.cache) {
            bitmap = manager.cache.get(key);
        }
        return bitmap;
    }

    /**
     * Nothing is written until the returned Completable is subscribed; FaviconSaver then receives
     * this manager, the URL and the bitmap.
     */
    public final Completable saveFavicon(Bitmap favicon, String url) {
        Intrinsics.checkNotNullParameter(favicon, "favicon");
        Intrinsics.checkNotNullParameter(url, "url");
        return Completable.create(new FaviconSaver(this, url, favicon));
    }

    public final Bitmap createDefaultIcon(String title) {
        Character letter;
        // A null or blank title draws '?'.
        if (title == null || StringsKt.isBlank(title)) {
            letter = '?';
        } else {
            letter = title.charAt(0);
        }
        Application app = this.application;
        int defaultColor;
        // The colour comes from the letter's numeric value modulo 4, made non-negative. 'A' is 10,
        // giving 2 and red; '?' has value -1, giving 1 and green.
        switch (Math.abs(Character.getNumericValue(letter.charValue()) % 4)) {
            case 0:
                defaultColor = ContextCompat.getColor(app, R.color.bookmark_default_blue);
                break;
            case 1:
                defaultColor = ContextCompat.getColor(app, R.color.bookmark_default_green);
                break;
            case 2:
                defaultColor = ContextCompat.getColor(app, R.color.bookmark_default_red);
                break;
            case 3:
                defaultColor = ContextCompat.getColor(app, R.color.bookmark_default_orange);
                break;
            default:
                defaultColor = Color.BLACK;
                break;
        }
        int size = this.iconSize;
        // ARGB_8888 costs 4 bytes a pixel, which is what the cache counts when such an icon is
        // stored.
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(defaultColor);
        paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        paint.setTextSize(DisplayUtils.dpToPx(14.0F));
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        int cornerRadius = DisplayUtils.dpToPx(2.0F);
        RectF bounds = new RectF(0.0F, 0.0F, canvas.getWidth(), canvas.getHeight());
        float radius = cornerRadius;
        // The background fills the whole canvas in the chosen colour with corners rounded by 2 dp;
        // the same paint is then switched to white for the letter.
        canvas.drawRoundRect(bounds, radius, radius, paint);
        int x = canvas.getWidth() / 2;
        float centerY = canvas.getHeight() / 2;
        // ascent is negative, so with ascent -30, descent 8 and a centre of 24 the baseline lands
        // at 24 + 11 = 35.
        float descent = paint.descent();
        // baseline that centers the letter vertically
        int y = (int) (centerY - (paint.ascent() + descent) / 2.0F);
        paint.setColor(Color.WHITE);
        canvas.drawText(letter.toString(), x, y, paint);
        return bitmap;
    }

    /**
     * Returns a lazy Maybe; each subscription reruns the cache, file and fallback lookup in
     * FaviconEmitter.
     */
    public final Maybe loadFavicon(String url, String title) {
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(title, "title");
        return Maybe.create(new FaviconEmitter(this, url, title));
    }

    public FaviconManager(Application application, Logger logger) {
        Intrinsics.checkNotNullParameter(application, "application");
        Intrinsics.checkNotNullParameter(logger, "logger");
        this.application = application;
        this.logger = logger;
        // Edge length in pixels for drawn icons, read once from resources.
        this.iconSize = application.getResources().getDimensionPixelSize(R.dimen.material_grid_small_icon);
        this.cache = new BitmapCache((int) StorageUtils.megabytesToBytes(1L));
    }

    /**
     * Static accessors that give the emitter and other classes the manager's private state.
     */
    public static final Application getApplication(FaviconManager manager) {
        return manager.application;
    }

    public static final BitmapFactory.Options getBitmapOptions(FaviconManager manager) {
        return manager.bitmapOptions;
    }

    public static final Logger getLogger(FaviconManager manager) {
        return manager.logger;
    }
}
