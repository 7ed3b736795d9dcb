/*
 * Runs the browser screen. onCreate reads the tab-layout preference and theme colour, binds the
 * drawer and toolbar through a view cache, reopens the saved tabs or a blank one, starts loading
 * both ads and connects to the proxy. Typed text becomes a URL in loadTyped, which may put an ad
 * before the page load. The ad listeners and helper classes in this package read and change
 * private state only through the static accessors at the end of the class. onStop writes the open
 * tab URLs to a parcel file in the background, the next onCreate reads them back, and network
 * changes arrive through an Rx observable that onDestroy disposes.
 */
package unblock.websites.proxy.browser.browser.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import kotlin.Unit;

import unblock.websites.proxy.browser.BrowserApp;
import unblock.websites.proxy.browser.R;
import unblock.websites.proxy.browser.core.BrowserController;
import unblock.websites.proxy.browser.log.Logger;
import unblock.websites.proxy.browser.misc.Utils;
import unblock.websites.proxy.browser.proxy.ProxyManager;
import unblock.websites.proxy.browser.search.SearchSuggestion;
import unblock.websites.proxy.browser.search.Suggestion;
import unblock.websites.proxy.browser.tunnel.ProxyServer;
import unblock.websites.proxy.browser.utils.AppGlobals;
import unblock.websites.proxy.browser.utils.BundleWriter;
import unblock.websites.proxy.browser.utils.ColorUtils;
import unblock.websites.proxy.browser.utils.InputMethodLeakFixer;
import unblock.websites.proxy.browser.utils.ProxyStarter;
import unblock.websites.proxy.browser.utils.ThemeUtils;
import unblock.websites.proxy.browser.view.BrowserTab;
import unblock.websites.proxy.browser.view.TabsManager;
import unblock.websites.proxy.browser.widget.Counter;

/**
 * The browser: toolbar with the search box, the tabs in a drawer, the find bar, and the
 * connection to the proxy service, with the ad gate in front of typed URLs.
 */
public class BrowserActivity extends Activity implements View.OnClickListener {
    /**
     * The saved tabs are one marshalled Parcel holding a Bundle. BundleWriter writes it in onStop
     * and readSavedTabs reads it, with the URL list under TABS_KEY.
     */
    static final String TABS_FILE = "SAVED_TABS.parcel";
    static final String TABS_KEY = "URLS";
    /**
     * Used both for the first tab when nothing was saved and for every tab opened from the drawer.
     */
    private static final String HOME_URL = "about:blank";
    private static final String SEARCH_URL = "https://www.google.com/search?q=";
    private static final String REWARDED_AD_UNIT = "rewarded";

    /**
     * Posts work to the main thread, such as closing the drawer after a tab is picked.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    TabsManager tabsManager;
    ProxyStarter proxyStarter;
    /**
     * Filled by findCachedViewById. An id that finds no view stores null, so a later call looks it
     * up again.
     */
    private final Map<Integer, View> viewCache = new HashMap<>();
    /**
     * Set as the window background only in drawer mode; IndexedRunnable index 1 puts this same
     * drawable back after a colour step.
     */
    private final ColorDrawable backgroundDrawable = new ColorDrawable();
    /**
     * Grows by one entry on every typed load, duplicates included, and this class never removes
     * entries; SuggestionAdapter filters a copy of it.
     */
    private final List<Suggestion> history = new ArrayList<>();
    private BrowserApp app;
    private BrowserController browserController;
    /**
     * The WebView returned by the last find, or null when no find is active; the find bar buttons
     * check it before stepping.
     */
    private WebView findResults;
    private Counter counter;
    private View searchBackground;
    private ArrayAdapter<String> tabTitles;
    private PaletteColorListener paletteListener;
    private Disposable networkEvents;
    private boolean tabsInDrawer;
    /**
     * Starts as the theme's primary colour and is changed through setCurrentUiColor.
     */
    private int currentUiColor;
    /**
     * The height the toolbar was last recorded at. onTabScroll slides the toolbar away only while
     * this is at least the measured height, and shows it again once it is lower.
     */
    private float toolbarHeight;
    private InterstitialAd interstitialAd;
    private RewardedAd rewardedAd;
    /**
     * Set by the ad listeners through the static setters. adRetryTime is in epoch seconds and is 0
     * after a successful load.
     */
    private boolean adLoadFailed;
    private boolean adShowing;
    private boolean adClosed;
    private int adRetryTime;
    /**
     * Kept while an interstitial shows, so that when it closes the URL loads in the tab it was
     * typed for, even if another tab is current by then.
     */
    private BrowserTab pendingTab;
    private String pendingUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        this.app = (BrowserApp) getApplication();
        this.proxyStarter = this.app.proxyStarter;
        // Defaults to true when the preference is unset.
        this.tabsInDrawer = AppGlobals.getPreferences().getBoolean("tabsInDrawer", true);
        this.currentUiColor = ThemeUtils.getPrimaryColor(this);
        // The window takes the theme colour only in drawer mode; later colour steps recolour this
        // same drawable.
        if (this.tabsInDrawer) {
            this.backgroundDrawable.setColor(this.currentUiColor);
            getWindow().setBackgroundDrawable(this.backgroundDrawable);
        }
        View toolbar = findCachedViewById(R.id.toolbar_layout);
        // Runs after layout, when the toolbar has a real height to record.
        toolbar.getViewTreeObserver().addOnGlobalLayoutListener(new ToolbarHeightListener(toolbar, new ActivityHolder(this)));
        this.counter = (Counter) findCachedViewById(R.id.tab_count);
        this.searchBackground = findCachedViewById(R.id.search_container);
        // Given the starting colour and the toolbar's own background, so page colours can be
        // applied to both.
        this.paletteListener = new PaletteColorListener(this, this.currentUiColor, toolbar.getBackground());

        this.tabsManager = new TabsManager((FrameLayout) findCachedViewById(R.id.content_frame));
        this.browserController = new BrowserController(this.tabsManager);
        TabCountHandler countHandler = new TabCountHandler(this);
        // Each change in the tab count updates the counter and rebuilds the drawer titles; the
        // lambda returns Unit because TabsManager takes a Kotlin function.
        this.tabsManager.setTabCountListener(count -> {
            countHandler.invoke(count);
            refreshTabTitles();
            return Unit.INSTANCE;
        });
        bindDrawer();
        bindToolbar();

        // A missing, unreadable or empty save gives one blank tab; otherwise every saved URL
        // reopens, in its saved order.
        ArrayList<String> urls = readSavedTabs();
        if (urls == null || urls.isEmpty()) {
            openTab(HOME_URL);
        } else {
            for (String url : urls) {
                openTab(url);
            }
        }

        // Both ads start loading now, so one may be ready by the first typed URL.
        this.interstitialAd = new InterstitialAd(this);
        this.interstitialAd.setAdListener(new AdEventListener(this));
        this.interstitialAd.loadAd(new AdRequest.Builder().build());
        this.rewardedAd = createRewardedAd();

        // The tunnel reports to this activity; the connection asks the service for a remote proxy.
        ProxyServer.setListener(new ProxyStatusListener(this));
        // handleEvent makes the same call again when the network comes back.
        Utils.connectCounted(this, new UiMessageListener(this), true, 0, getProxyManager());
        // Kept so that onDestroy can dispose it, which unregisters the connectivity receiver.
        this.networkEvents = networkState().subscribe(new BooleanConsumer(this));
    }

    private void bindDrawer() {
        DrawerLayout drawer = (DrawerLayout) findCachedViewById(R.id.drawer_layout);
        ListView tabsList = (ListView) findCachedViewById(R.id.tabs_list);
        this.tabTitles = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        tabsList.setAdapter(this.tabTitles);
        // List positions match the order of getTabs, because refreshTabTitles fills the adapter
        // from it.
        tabsList.setOnItemClickListener((parent, view, position, id) -> {
            this.tabsManager.switchTab(position);
            this.mainHandler.post(new InvokeRunnable(new DrawerCloseFunction(drawer)));
        });
        findCachedViewById(R.id.new_tab).setOnClickListener(view -> {
            // The new tab opens only after the drawer has finished closing, through the listener
            // added here.
            drawer.addDrawerListener(new DrawerCloseListener(this, () -> {
                openTab(HOME_URL);
                return Unit.INSTANCE;
            }));
            drawer.closeDrawers();
        });
        // The titles are rebuilt each time the drawer opens, so they show the tabs' current URLs.
        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                refreshTabTitles();
            }
        });
    }

    private void bindToolbar() {
        AutoCompleteTextView search = (AutoCompleteTextView) findCachedViewById(R.id.search);
        search.setAdapter(new SuggestionAdapter(this, this.history));
        // Picking a suggestion hands the chosen item to AutoCompleteUpdater, which works on the
        // search box.
        search.setOnItemClickListener((parent, view, position, id) ->
                new AutoCompleteUpdater(search).invoke(parent.getItemAtPosition(position)));
        // Any editor action, not only Go, loads the text; returning true consumes the action.
        search.setOnEditorActionListener((view, actionId, event) -> {
            loadTyped(view.getText().toString());
            return true;
        });
        PageRefreshHandler refreshHandler = new PageRefreshHandler(this);
        findCachedViewById(R.id.refresh).setOnClickListener(refreshHandler::invoke);
        SearchQueryHandler findHandler = new SearchQueryHandler(this);
        // OK passes the typed query to SearchQueryHandler; Cancel only closes the dialog.
        findCachedViewById(R.id.find).setOnClickListener(view -> {
            EditText query = new EditText(this);
            new AlertDialog.Builder(this)
                    .setTitle(R.string.find_in_page)
                    .setView(query)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> findHandler.invoke(query.getText().toString()))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        });
    }

    /**
     * Each tab reports its scrolling to onTabScroll and is added to the manager before it starts
     * loading.
     */
    private void openTab(String url) {
        BrowserTab tab = new BrowserTab(this, this.app, this.paletteListener);
        tab.setOnScrollChangeListener(this::onTabScroll);
        this.tabsManager.newTab(tab);
        tab.loadUrl(url);
    }

    private void refreshTabTitles() {
        this.tabTitles.clear();
        for (BrowserTab tab : this.tabsManager.getTabs()) {
            // String.valueOf turns a tab with no URL yet into the text "null".
            this.tabTitles.add(String.valueOf(tab.getUrl()));
        }
    }

    /**
     * Loads a typed URL, or a search for other text, in the current tab, behind the ad gate: no ad
     * while ad-free or while one shows; a loaded rewarded ad (type "R") shows and the URL loads; a
     * loaded interstitial shows and its close loads the URL; with none loaded the URL loads at
     * once, and a failed ad is asked for again once its retry time has passed.
     */
    private void loadTyped(String text) {
        String url = toUrl(text.trim());
        BrowserTab tab = this.tabsManager.currentTab();
        // Every typed load is remembered for the suggestions, before the ad decision and whether
        // or not an ad shows.
        this.history.add(new Suggestion(url, url));
        ProxyManager proxyManager = getProxyManager();
        // Epoch seconds in an int, the same unit as getAdFreeUntil and adRetryTime.
        int now = (int) (System.currentTimeMillis() / 1000);
        if (proxyManager.getAdFreeUntil() <= now && !this.adShowing) {
            boolean rewarded = "R".equals(proxyManager.getAdType());
            if (rewarded && this.rewardedAd.isLoaded()) {
                this.rewardedAd.show(this, new FullScreenAdListener(this));
            } else if (this.interstitialAd.isLoaded()) {
                this.pendingTab = tab;
                this.pendingUrl = url;
                this.interstitialAd.show();
                // The early return skips the load below; it happens when the interstitial closes,
                // using pendingTab and pendingUrl.
                return;
            } else if (this.adLoadFailed && now >= this.adRetryTime) {
                // A fresh rewarded ad replaces the old one and starts loading, while the
                // interstitial object is reused and loaded again.
                if (rewarded) {
                    this.rewardedAd = createRewardedAd();
                } else {
                    this.interstitialAd.loadAd(new AdRequest.Builder().build());
                }
            }
        }
        tab.loadUrl(url);
    }

    // Text with a scheme, or one word with a dot, is a URL; anything else is searched for.
    private static String toUrl(String text) {
        if (text.contains("://")) {
            return text;
        }
        if (text.contains(".") && !text.contains(" ")) {
            return "https://" + text;
        }
        return SEARCH_URL + Uri.encode(text);
    }

    // Scrolling down slides the toolbar away; back at the top it shows again.
    private void onTabScroll(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        View toolbar = findCachedViewById(R.id.toolbar_layout);
        int height = toolbar.getHeight();
        // A 200 ms slide, kept in place after it ends by setFillAfter, runs only on a downward
        // scroll and only once the toolbar has a measured height.
        if (scrollY > oldScrollY && height > 0 && this.toolbarHeight >= height) {
            ToolbarSlideAnimation animation = new ToolbarSlideAnimation(this, height);
            animation.setDuration(200);
            animation.setFillAfter(true);
            toolbar.startAnimation(animation);
        } else if (scrollY == 0 && this.toolbarHeight < height) {
            toolbar.clearAnimation();
            toolbar.setTranslationY(0);
            this.toolbarHeight = height;
        }
    }

    // True when a network is connected, on every connectivity change after the first sticky one.
    private Observable<Boolean> networkState() {
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The sticky broadcast delivered when the receiver registers is skipped, so
                    // subscribing emits nothing until the connectivity really changes.
                    if (!isInitialStickyBroadcast()) {
                        NetworkInfo network = connectivity.getActiveNetworkInfo();
                        emitter.onNext(network != null && network.isConnected());
                    }
                }
            };
            // One receiver is registered per subscriber, and setCancellable unregisters it when
            // that subscription is disposed.
            registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            emitter.setCancellable(() -> unregisterReceiver(receiver));
        });
    }

    private ArrayList<String> readSavedTabs() {
        File file = new File(getFilesDir(), TABS_FILE);
        if (!file.exists()) {
            // Returns null, not an empty list, when there is no file; onCreate treats the two the
            // same way.
            return null;
        }
        byte[] data = new byte[(int) file.length()];
        try (DataInputStream input = new DataInputStream(new FileInputStream(file))) {
            input.readFully(data);
        } catch (IOException e) {
            getLogger().log("BrowserActivity", "Unable to read the saved tabs");
            return null;
        }
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(data, 0, data.length);
        // unmarshall leaves the read position at the end, so it is rewound before the bundle is
        // read.
        parcel.setDataPosition(0);
        Bundle bundle = parcel.readBundle(getClassLoader());
        parcel.recycle();
        // A file that holds no bundle, or a bundle without the key, also gives null.
        return bundle != null ? bundle.getStringArrayList(TABS_KEY) : null;
    }

    @Override
    protected void onStop() {
        super.onStop();
        ArrayList<String> urls = new ArrayList<>();
        for (BrowserTab tab : this.tabsManager.getTabs()) {
            // Tabs with no URL yet are left out, so fewer tabs can reopen than were open.
            if (tab.getUrl() != null) {
                urls.add(tab.getUrl());
            }
        }
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(TABS_KEY, urls);
        // Written on the io scheduler without waiting; neither the result nor an error is observed
        // here.
        Completable.fromAction(new BundleWriter(getApplication(), TABS_FILE, bundle)).subscribeOn(Schedulers.io()).subscribe();
    }

    @Override
    protected void onDestroy() {
        // Disposing unregisters the connectivity receiver before the activity is torn down.
        this.networkEvents.dispose();
        InputMethodLeakFixer.fixInputMethodLeak(this, getApplication());
        super.onDestroy();
    }

    /** Find bar: next and back step through the matches, quit clears them and hides the bar. */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Next and back do nothing while no find is active; quit always hides the bar, even with
        // no find running.
        if (id == R.id.button_next && this.findResults != null) {
            this.findResults.findNext(true);
        } else if (id == R.id.button_back && this.findResults != null) {
            this.findResults.findNext(false);
        } else if (id == R.id.button_quit) {
            if (this.findResults != null) {
                this.findResults.clearMatches();
            }
            this.findResults = null;
            findCachedViewById(R.id.search_bar).setVisibility(View.GONE);
        }
    }

    public View findCachedViewById(int id) {
        View view = this.viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }

    public Logger getLogger() {
        return this.app.logger;
    }

    public ProxyManager getProxyManager() {
        return this.app.proxyManager;
    }

    public TabsManager getTabsManager() {
        return this.tabsManager;
    }

    // Runs when the network comes back: connect again unless the local tunnel runs.
    void handleEvent() {
        // This is the tunnel's ProxyManager class, not the app's ProxyManager that getProxyManager
        // returns.
        if (!unblock.websites.proxy.browser.tunnel.ProxyManager.isRunning()) {
            Utils.connectCounted(this, new UiMessageListener(this), true, 0, getProxyManager());
        }
    }

    boolean isCounterEnabled() {
        // The tab counter is used only when tabs are kept in the drawer.
        return this.tabsInDrawer;
    }

    RewardedAd createRewardedAd() {
        // Loading starts at once, and its outcome reaches this activity through
        // RewardedAdLoadListener.
        RewardedAd ad = new RewardedAd(this, REWARDED_AD_UNIT);
        ad.loadAd(new AdRequest.Builder().build(), new RewardedAdLoadListener(this));
        return ad;
    }

    /**
     * These static accessors let the listeners and helpers in this package read and set private
     * fields; they only pass values through.
     */
    static void setAdLoadFailed(BrowserActivity activity, boolean failed) {
        activity.adLoadFailed = failed;
    }

    static void setAdRetryTime(BrowserActivity activity, int time) {
        activity.adRetryTime = time;
    }

    static void setAdShowing(BrowserActivity activity, boolean showing) {
        activity.adShowing = showing;
    }

    static void setAdClosed(BrowserActivity activity, boolean closed) {
        activity.adClosed = closed;
    }

    static BrowserTab getPendingTab(BrowserActivity activity) {
        return activity.pendingTab;
    }

    static String getPendingUrl(BrowserActivity activity) {
        return activity.pendingUrl;
    }

    static InterstitialAd getInterstitialAd(BrowserActivity activity) {
        return activity.interstitialAd;
    }

    static void setRewardedAd(BrowserActivity activity, RewardedAd ad) {
        activity.rewardedAd = ad;
    }

    static int getCurrentUiColor(BrowserActivity activity) {
        return activity.currentUiColor;
    }

    static void setCurrentUiColor(BrowserActivity activity, int color) {
        activity.currentUiColor = color;
    }

    static boolean isTabsInDrawer(BrowserActivity activity) {
        return activity.tabsInDrawer;
    }

    static ColorDrawable getBackgroundDrawable(BrowserActivity activity) {
        return activity.backgroundDrawable;
    }

    static View getSearchBackground(BrowserActivity activity) {
        return activity.searchBackground;
    }

    // The search box is white on the default colour, otherwise a light mix of the toolbar colour.
    static int getSearchBarColor(BrowserActivity activity, int uiColor, int defaultColor) {
        return uiColor == defaultColor ? Color.WHITE : ColorUtils.mixColors(uiColor, Color.WHITE, 0.25f);
    }

    static Counter getCounter(BrowserActivity activity) {
        return activity.counter;
    }

    static BrowserController getBrowserController(BrowserActivity activity) {
        return activity.browserController;
    }

    static void setFindResults(BrowserActivity activity, WebView results) {
        activity.findResults = results;
    }

    static void setToolbarHeight(BrowserActivity activity, float height) {
        activity.toolbarHeight = height;
    }

    /** The search box's drop-down: the typed term to search for, then the pages opened before. */
    private static final class SuggestionAdapter extends ArrayAdapter<Suggestion> {
        private final List<Suggestion> history;

        SuggestionAdapter(Context context, List<Suggestion> history) {
            super(context, android.R.layout.simple_dropdown_item_1line);
            this.history = history;
        }

        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence text) {
                    List<Suggestion> found = new ArrayList<>();
                    // A null constraint, as when the box is cleared, gives no suggestions.
                    if (text != null) {
                        // The typed text always comes first as a search suggestion, even when a
                        // page matches it exactly.
                        found.add(new SearchSuggestion(text.toString()));
                        // A copy is iterated because filtering runs on a worker thread while
                        // loadTyped may add to the history on the main thread.
                        for (Suggestion page : new ArrayList<>(SuggestionAdapter.this.history)) {
                            // A case-sensitive substring match on the URL only.
                            if (page.getUrl().contains(text)) {
                                found.add(page);
                            }
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = found;
                    results.count = found.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence text, FilterResults results) {
                    // Runs on the main thread; the old items are cleared even when there is
                    // nothing to add.
                    clear();
                    if (results.values != null) {
                        addAll((List<Suggestion>) results.values);
                    }
                }
            };
        }
    }
}
