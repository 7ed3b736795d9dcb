/*
 * Slides the toolbar layout up by its full height and keeps the activity's recorded toolbar height
 * equal to the part still in place.
 */
package unblock.websites.proxy.browser.browser.activity;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import androidx.constraintlayout.widget.ConstraintLayout;

import unblock.websites.proxy.browser.R;

public final class ToolbarSlideAnimation extends Animation {
    final BrowserActivity activity;
    final int toolbarHeight;

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        // Height 120 at time 0.25 gives offset 30: translation -30 and a stored height of 90. At
        // time 1, the toolbar has moved up its whole height and 0 is stored.
        float offset = ((float) this.toolbarHeight) * interpolatedTime;
        ConstraintLayout constraintLayout = (ConstraintLayout) this.activity.findCachedViewById(R.id.toolbar_layout);
        constraintLayout.setTranslationY(-offset);
        BrowserActivity.setToolbarHeight(this.activity, ((float) this.toolbarHeight) - offset);
    }

    ToolbarSlideAnimation(BrowserActivity browserActivity, int toolbarHeight) {
        super();
        this.activity = browserActivity;
        this.toolbarHeight = toolbarHeight;
    }
}
