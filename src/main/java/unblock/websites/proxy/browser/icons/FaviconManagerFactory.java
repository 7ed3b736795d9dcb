/*
 * Dagger factory that builds a FaviconManager from the application and logger providers. Each
 * get() call constructs a new manager with its own empty cache, so any sharing is up to the
 * caller.
 */
package unblock.websites.proxy.browser.icons;

import android.app.Application;

import unblock.websites.proxy.browser.log.Logger;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class FaviconManagerFactory implements Factory {
    private final Provider applicationProvider;
    private final Provider loggerProvider;

    @Override
    public Object get() {
        Application application = (Application) this.applicationProvider.get();
        Logger logger = (Logger) this.loggerProvider.get();
        return new FaviconManager(application, logger);
    }

    public FaviconManagerFactory(Provider applicationProvider, Provider loggerProvider) {
        this.applicationProvider = applicationProvider;
        this.loggerProvider = loggerProvider;
    }
}
