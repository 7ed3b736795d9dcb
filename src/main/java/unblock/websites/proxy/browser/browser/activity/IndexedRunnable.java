/*
 * Gives the activity's posted work one Runnable type and casts the target according to the index.
 * An index other than 1 or 6 does nothing, and a target of the wrong type for its index throws
 * ClassCastException when run.
 */
package unblock.websites.proxy.browser.browser.activity;

/**
 * One runnable for the activity's posted steps, chosen by index: 1 sets the window background
 * after a colour step (target: the ColorTransitionAnimation), 6 restarts the local tunnel with the
 * remote proxy just received (target: the BrowserActivity).
 */
final class IndexedRunnable implements Runnable {
    private final int index;
    private final Object target;

    IndexedRunnable(int index, Object target) {
        this.index = index;
        this.target = target;
    }

    @Override
    public void run() {
        switch (this.index) {
            case 1: {
                ColorTransitionAnimation animation = (ColorTransitionAnimation) this.target;
                // Reaches the activity through the animation's owner holder and puts back the
                // activity's shared background drawable.
                animation.window.setBackgroundDrawable(BrowserActivity.getBackgroundDrawable(animation.owner.activity));
                break;
            }
            case 6: {
                BrowserActivity activity = (BrowserActivity) this.target;
                // The tunnel is stopped before the app's proxy manager starts again; these are two
                // different ProxyManager classes.
                unblock.websites.proxy.browser.tunnel.ProxyManager.stop();
                activity.getProxyManager().start();
                break;
            }
            default:
                break;
        }
    }
}
