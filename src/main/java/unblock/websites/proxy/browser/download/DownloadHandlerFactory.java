package unblock.websites.proxy.browser.download;

import android.app.DownloadManager;

import unblock.websites.proxy.browser.config.downloads.DownloadConfig;
import unblock.websites.proxy.browser.log.Logger;

/**
 * Builds a DownloadController from six providers.
 */
public final class DownloadHandlerFactory implements e.a.b_2 {

    private final g.a.a configProvider;
    private final g.a.a downloadManagerProvider;
    private final g.a.a ioScheduler;
    private final g.a.a uiScheduler;
    private final g.a.a computationScheduler;
    private final g.a.a loggerProvider;

    public DownloadHandlerFactory(g.a.a configProvider, g.a.a downloadManagerProvider,
                                  g.a.a ioScheduler,
                                  g.a.a uiScheduler,
                                  g.a.a computationScheduler,
                                  g.a.a loggerProvider) {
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
        f.a.t ioS = (f.a.t) ioScheduler.get();
        f.a.t uiS = (f.a.t) uiScheduler.get();
        f.a.t compS = (f.a.t) computationScheduler.get();
        Logger l = (Logger) loggerProvider.get();
        // The argument order must match the DownloadController constructor, since three of the
        // arguments share the scheduler type.
        return (Object) new DownloadController(cfg, downloadManager, ioS, uiS, compS, l);
    }
}
