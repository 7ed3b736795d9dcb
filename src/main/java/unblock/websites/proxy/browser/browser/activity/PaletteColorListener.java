/*
 * Derives a toolbar color from a Palette and starts a 300 ms ColorTransitionAnimation toward it on
 * the toolbar layout. The palette's vibrant color, or the fallback color, is made opaque. It is
 * then mixed with the fallback at weight 0.25, except in drawer mode when its gray value reaches
 * the threshold. The search bar's start and end colors and the drawable passed in are all handed
 * to the animation.
 */
package unblock.websites.proxy.browser.browser.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Window;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.palette.graphics.Palette;

import unblock.websites.proxy.browser.R;
import unblock.websites.proxy.browser.utils.ColorUtils;

final class PaletteColorListener implements Palette.PaletteAsyncListener {
    final BrowserActivity activity;
    final int color;
    final Drawable background;

    @Override
    public final void onGenerated(Palette palette) {
        // A null palette falls back to the constructor color.
        int generatedColor = palette != null ? palette.getVibrantColor(this.color) : this.color;
        // OR with opaque black to remove any transparency
        int finalColor = generatedColor | Color.BLACK;
        if (BrowserActivity.isTabsInDrawer(this.activity)) {
            double green = (finalColor >> 8) & 255;
            double blue = finalColor & 255;
            // Gray uses channel weights 0.3, 0.59 and 0.11. For example, r=g=b=100 gives 30+59+11
            // = 100.
            int gray = ((((int) (((finalColor >> 16) & 255) * 0.3f)) & 255) + (((int) (green * 0.59d)) & 255) + (((int) (blue * 0.11d)) & 255)) & 255;
            // Lighten the color when its gray value is too dark
            if ((gray << 8) + gray + (gray << 16) < 7500402) {
                finalColor = ColorUtils.mixColors(this.color, finalColor, 0.25f);
            }
        } else {
            finalColor = ColorUtils.mixColors(this.color, finalColor, 0.25f);
        }
        Window window = this.activity.getWindow();
        if (!BrowserActivity.isTabsInDrawer(this.activity)) {
            window.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        }
        // The search bar animates from the color derived for the current UI color to the one
        // derived for the new color, both using this.color as the second input.
        int startSearchColor = BrowserActivity.getSearchBarColor(this.activity, BrowserActivity.getCurrentUiColor(this.activity), this.color);
        ColorTransitionAnimation colorTransitionAnimation = new ColorTransitionAnimation(this, finalColor, window, startSearchColor, BrowserActivity.getSearchBarColor(this.activity, finalColor, this.color));
        colorTransitionAnimation.setDuration(300);
        ((ConstraintLayout) this.activity.findCachedViewById(R.id.toolbar_layout)).startAnimation(colorTransitionAnimation);
    }

    PaletteColorListener(BrowserActivity browserActivity, int color, Drawable drawable) {
        this.activity = browserActivity;
        this.color = color;
        this.background = drawable;
    }
}
