/*
 * Animates the browser chrome toward a target color chosen by PaletteColorListener. Each frame
 * blends the activity's current UI color with the target. The result goes onto the shared
 * background drawable when tabs are in the drawer, or onto the listener's drawable otherwise. The
 * result is then saved as the new current color and painted on the toolbar layout. The search
 * background is tinted on its own track between two fixed colors.
 */
package unblock.websites.proxy.browser.browser.activity;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;

import unblock.websites.proxy.browser.R;

public final class ColorTransitionAnimation extends Animation {
    final PaletteColorListener owner;
    final int targetColor;
    final Window window;
    final int startColor;
    final int endColor;

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        // The start color is re-read every frame and overwritten below, so the blend compounds.
        // With current 0 and target 200 in a channel, t=0.5 gives 100. A later frame at t=0.75
        // then blends 100 toward 200, giving 175.
        int animatedColor = ColorUtils.blendARGB(BrowserActivity.getCurrentUiColor(this.owner.activity), this.targetColor, interpolatedTime);
        if (BrowserActivity.isTabsInDrawer(this.owner.activity)) {
            BrowserActivity.getBackgroundDrawable(this.owner.activity).setColor(animatedColor);
            Handler handler = this.owner.activity.mainHandler;
            // Work tied to this animation is queued on the activity's main handler instead of
            // running inside the frame callback.
            handler.post(new IndexedRunnable(1, this));
        } else {
            Drawable drawable = this.owner.background;
            if (drawable != null) {
                DrawableCompat.setTint(drawable, animatedColor);
            }
        }
        BrowserActivity.setCurrentUiColor(this.owner.activity, animatedColor);
        ((ConstraintLayout) this.owner.activity.findCachedViewById(R.id.toolbar_layout)).setBackgroundColor(animatedColor);
        View searchBackground = BrowserActivity.getSearchBackground(this.owner.activity);
        // Unlike the toolbar, the search tint blends the fixed startColor and endColor captured at
        // construction, so it follows interpolatedTime linearly. A missing view or background
        // skips it.
        if (searchBackground != null) {
            Drawable background = searchBackground.getBackground();
            if (background != null) {
                DrawableCompat.setTint(background, ColorUtils.blendARGB(this.startColor, this.endColor, interpolatedTime));
            }
        }
    }

    ColorTransitionAnimation(PaletteColorListener paletteColorListener, int targetColor, Window window, int startColor, int endColor) {
        super();
        this.owner = paletteColorListener;
        this.targetColor = targetColor;
        this.window = window;
        this.startColor = startColor;
        this.endColor = endColor;
    }
}
