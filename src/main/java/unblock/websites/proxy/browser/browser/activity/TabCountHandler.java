/*
 * Receives the tab count from the listener BrowserActivity sets on TabsManager, boxed through
 * Kotlin's Function1 interface, and forwards it to the activity's counter widget.
 */
package unblock.websites.proxy.browser.browser.activity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import unblock.websites.proxy.browser.widget.Counter;

/**
 * Updates the counter from an integer count, and only while the counter is enabled.
 */
final class TabCountHandler extends Lambda implements Function1 {
    final BrowserActivity activity;

    @Override
    public Object invoke(Object obj) {
        // Any Number is accepted and truncated to an int; a non-Number throws ClassCastException
        // and null throws NullPointerException.
        int intValue = ((Number) obj).intValue();
        if (this.activity.isCounterEnabled()) {
            // Zero resets the counter; any other value, negatives included, is shown. A null
            // counter is skipped.
            if (intValue == 0) {
                Counter counter = BrowserActivity.getCounter(this.activity);
                if (counter != null) {
                    counter.reset();
                }
            } else {
                Counter counter = BrowserActivity.getCounter(this.activity);
                if (counter != null) {
                    counter.show(intValue);
                }
            }
        }
        // Returns Unit, as a Kotlin function with no result must.
        return Unit.INSTANCE;
    }

    TabCountHandler(BrowserActivity browserActivity) {
        // Arity 1 for the Kotlin Lambda base class, matching Function1.
        super(1);
        this.activity = browserActivity;
    }
}
