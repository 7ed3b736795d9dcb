/*
 * Builds the objects every activity shares once, when the process starts: the logger, the proxy
 * manager, the download settings, the proxy starter, the favicon manager, the download controller
 * and the behaviour store. Each factory is given suppliers rather than values, and each supplier
 * returns a field or context of this application. The plain objects are assigned before the
 * factories whose suppliers return them, so a supplier called during get() finds its field already
 * set. Activities reach these fields by casting getApplication(), as BrowserActivity does.
 */
package unblock.websites.proxy.browser;

import android.app.Application;
import android.content.Context;

import androidx.core.content.ContextCompat;

import io.reactivex.schedulers.Schedulers;

import unblock.websites.proxy.browser.config.downloads.DownloadConfig;
import unblock.websites.proxy.browser.download.DownloadController;
import unblock.websites.proxy.browser.download.DownloadControllerFactory;
import unblock.websites.proxy.browser.icons.FaviconManager;
import unblock.websites.proxy.browser.icons.FaviconManagerFactory;
import unblock.websites.proxy.browser.log.Logger;
import unblock.websites.proxy.browser.misc.Utils;
import unblock.websites.proxy.browser.proxy.ProxyConfig;
import unblock.websites.proxy.browser.proxy.ProxyManager;
import unblock.websites.proxy.browser.ssl.BehaviorStore;
import unblock.websites.proxy.browser.ssl.BehaviorStoreFactory;
import unblock.websites.proxy.browser.utils.AppGlobals;
import unblock.websites.proxy.browser.utils.ProxyStarter;
import unblock.websites.proxy.browser.utils.ProxyStarterFactory;

/**
 * Makes the app-wide objects once, through their factories, for every activity to share.
 */
public class BrowserApp extends Application {
    public Logger logger;
    public ProxyManager proxyManager;
    public ProxyStarter proxyStarter;
    public FaviconManager faviconManager;
    public DownloadConfig downloadConfig;
    public DownloadController downloadController;
    public BehaviorStore behaviorStore;

    @Override
    public void onCreate() {
        super.onCreate();
        // The context comes first: the preferences are built from it on their first use.
        AppGlobals.setContext(this);
        // Filled into a static field from a string-array resource, before any proxy object below
        // is made.
        Utils.hostTable = getResources().getStringArray(R.array.host_table);
        this.logger = new Logger();
        this.proxyManager = new ProxyManager();
        this.downloadConfig = new DownloadConfig();
        // The starter's supplier returns the proxy manager assigned two lines above, and each
        // ProxyConfig comes from a constructor reference.
        this.proxyStarter = (ProxyStarter) new ProxyStarterFactory(() -> this.proxyManager, ProxyConfig::new).get();
        this.faviconManager = (FaviconManager) new FaviconManagerFactory(() -> this, () -> this.logger).get();
        // The arguments follow DownloadController's constructor order: settings, download service,
        // io scheduler, main-thread executor as the ui scheduler, computation scheduler, logger.
        this.downloadController = (DownloadController) new DownloadControllerFactory(() -> this.downloadConfig,
                () -> getSystemService(Context.DOWNLOAD_SERVICE), Schedulers::io,
                () -> Schedulers.from(ContextCompat.getMainExecutor(this)), Schedulers::computation,
                () -> this.logger).get();
        // Unlike the others, the behaviour store comes from a shared factory instance, not from a
        // factory made here.
        this.behaviorStore = (BehaviorStore) BehaviorStoreFactory.getInstance().get();
    }
}
