/*
 * Adapts a Kotlin Function0 to Runnable so it can be posted to handlers or the UI thread. run just
 * invokes the stored callback.
 */
package unblock.websites.proxy.browser.browser.activity;

import kotlin.jvm.functions.Function0;

final class InvokeRunnable implements Runnable {
    private final Function0 callback;

    InvokeRunnable(Function0 callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        this.callback.invoke();
    }
}
