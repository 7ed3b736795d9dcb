/*
 * Wraps DrawerLayout.closeDrawers as a no-argument Function0 so it can be passed as a deferred
 * action.
 */
package unblock.websites.proxy.browser.browser.activity;

import androidx.drawerlayout.widget.DrawerLayout;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

final class DrawerCloseFunction extends FunctionReferenceImpl implements Function0 {
    @Override
    public Object invoke() {
        ((DrawerLayout) this.receiver).closeDrawers();
        return Unit.INSTANCE;
    }

    DrawerCloseFunction(DrawerLayout drawerLayout) {
        // The drawer layout given here becomes the receiver that invoke casts and closes.
        super(0, drawerLayout, DrawerLayout.class, "closeDrawers", "closeDrawers()V", 0);
    }
}
