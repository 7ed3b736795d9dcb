package unblock.websites.proxy.browser.icons;

import android.app.Application;

import unblock.websites.proxy.browser.log.Logger;

/**
 * Each get() builds a new FaviconManager with its own memory cache. The providers must yield an
 * Application and a Logger.
 */
public final class FaviconManagerFactory implements e.a.b_2 {
    private final g.a.a applicationProvider;
    private final g.a.a loggerProvider;

    @Override
    public Object get() {
        Application application = (Application) this.applicationProvider.get();
        Logger logger = (Logger) this.loggerProvider.get();
        return new FaviconManager(application, logger);
    }

    public FaviconManagerFactory(g.a.a applicationProvider, g.a.a loggerProvider) {
        this.applicationProvider = applicationProvider;
        this.loggerProvider = loggerProvider;
    }
}
