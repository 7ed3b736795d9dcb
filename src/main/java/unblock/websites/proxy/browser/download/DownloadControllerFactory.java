/*
 * Supplies DownloadController instances to the dependency graph. The six providers are only stored
 * at construction and are read when get() runs, so each dependency is resolved lazily and afresh
 * on every call. get() pulls the config, the DownloadManager, three schedulers and a logger, casts
 * each to its expected type and passes them on in constructor order. Nothing is kept between calls
 * except the providers themselves.
 */
package unblock.websites.proxy.browser.download;

import android.app.DownloadManager;

import unblock.websites.proxy.browser.config.downloads.DownloadConfig;
import unblock.websites.proxy.browser.log.Logger;

import io.reactivex.Scheduler;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Builds a DownloadController from six providers.
 */
public final class DownloadControllerFactory implements Factory {

    /**
     * Supplies the DownloadConfig. All six providers are raw, so their types rest only on the
     * casts in get().
     */
    private final Provider configProvider;
    private final Provider downloadManagerProvider;
    /**
     * The three scheduler providers must be passed as io, ui, computation. All of them yield a
     * Scheduler, so a swap would pass every cast and would only run work on the wrong thread.
     */
    private final Provider ioScheduler;
    private final Provider uiScheduler;
    private final Provider computationScheduler;
    private final Provider loggerProvider;

    public DownloadControllerFactory(Provider configProvider, Provider downloadManagerProvider,
                                  Provider ioScheduler,
                                  Provider uiScheduler,
                                  Provider computationScheduler,
                                  Provider loggerProvider) {
        this.configProvider = configProvider;
        this.downloadManagerProvider = downloadManagerProvider;
        this.ioScheduler = ioScheduler;
        this.uiScheduler = uiScheduler;
        this.computationScheduler = computationScheduler;
        this.loggerProvider = loggerProvider;
    }


    /**
     * The providers are untyped, so each cast assumes the provider supplies that type; a mismatch
     * fails here with ClassCastException.
     */
    @SuppressWarnings("unchecked")
    @Override
    public Object get() {
        // Every call looks up each dependency again and returns a new DownloadController.
        DownloadConfig cfg = (DownloadConfig) configProvider.get();
        DownloadManager downloadManager = (DownloadManager) downloadManagerProvider.get();
        Scheduler ioS = (Scheduler) ioScheduler.get();
        Scheduler uiS = (Scheduler) uiScheduler.get();
        Scheduler compS = (Scheduler) computationScheduler.get();
        Logger l = (Logger) loggerProvider.get();
        // The argument order must match the DownloadController constructor, since three of the
        // arguments share the scheduler type.
        return new DownloadController(cfg, downloadManager, ioS, uiS, compS, l);
    }
}
