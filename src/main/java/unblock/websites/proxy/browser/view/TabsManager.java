/*
 * Keeps the ordered list of tabs and which one is current, and mirrors the current one into the
 * container. newTab appends and switches to the new last index before telling the count listener.
 * That listener is untyped and receives the size boxed as an Integer.
 */
package unblock.websites.proxy.browser.view;

import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function1;

/**
 * The open tabs. The current one is the only view in the container; the count listener hears the
 * number of tabs whenever it changes.
 */
public final class TabsManager {
    private final List<BrowserTab> tabs = new ArrayList<>();
    private final FrameLayout container;
    private BrowserTab current;
    private Function1 tabCountListener;

    public TabsManager(FrameLayout container) {
        this.container = container;
    }

    public BrowserTab currentTab() {
        return this.current;
    }

    public List<BrowserTab> getTabs() {
        return this.tabs;
    }

    /** Adds the tab and makes it the current one. */
    public void newTab(BrowserTab tab) {
        this.tabs.add(tab);
        switchTab(this.tabs.size() - 1);
        if (this.tabCountListener != null) {
            this.tabCountListener.invoke(this.tabs.size());
        }
    }

    /**
     * index must lie within the list, or get throws. The previous tab is detached but stays in the
     * list, and the count listener is not called.
     */
    public void switchTab(int index) {
        this.current = this.tabs.get(index);
        this.container.removeAllViews();
        this.container.addView(this.current);
    }

    public void setTabCountListener(Function1 listener) {
        this.tabCountListener = listener;
    }
}
