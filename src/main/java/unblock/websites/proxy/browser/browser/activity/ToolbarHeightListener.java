/*
 * Captures the toolbar layout's height once, after a global layout pass, and stores it on
 * BrowserActivity as a float.
 */
package unblock.websites.proxy.browser.browser.activity;

import android.view.View;
import android.view.ViewTreeObserver;

import androidx.constraintlayout.widget.ConstraintLayout;

import unblock.websites.proxy.browser.R;

public final class ToolbarHeightListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final View view;
    final ActivityHolder holder;

    public ToolbarHeightListener(View view, ActivityHolder activityHolder) {
        this.view = view;
        this.holder = activityHolder;
    }

    @Override
    public void onGlobalLayout() {
        // Unregistering first makes this one-shot. Reading the height in this callback, rather
        // than earlier, gives the measured value instead of the zero an unlaid-out view reports.
        this.view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        BrowserActivity browserActivity = this.holder.activity;
        ConstraintLayout constraintLayout = (ConstraintLayout) browserActivity.findCachedViewById(R.id.toolbar_layout);
        BrowserActivity.setToolbarHeight(browserActivity, (float) constraintLayout.getHeight());
    }
}
