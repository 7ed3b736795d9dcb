/*
 * Runs a one-shot action when a drawer finishes closing, then unregisters itself so the action
 * fires once per registration.
 */
package unblock.websites.proxy.browser.browser.activity;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import kotlin.jvm.functions.Function0;

import unblock.websites.proxy.browser.R;

public final class DrawerCloseListener implements DrawerLayout.DrawerListener {
    final BrowserActivity activity;
    final Function0 closeAction;

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        // A null action is allowed and goes straight to unregistering. Removing the listener
        // inside the callback keeps later close events from re-running the action.
        Function0 action = this.closeAction;
        if (action != null) {
            action.invoke();
        }
        ((DrawerLayout) this.activity.findCachedViewById(R.id.drawer_layout)).removeDrawerListener(this);
    }

    DrawerCloseListener(BrowserActivity browserActivity, Function0 closeAction) {
        this.activity = browserActivity;
        this.closeAction = closeAction;
    }
}
