package com.dornelor.pro;

import android.content.Context;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Util;

import java.io.File;
import java.util.concurrent.Executors;

/**
 * One per process: the player's renderers, data sources and the downloads it may play from.
 */
public final class DownloadUtil {
    private static DownloadUtil instance;

    private final Context context;
    private final String userAgent;
    private DownloadTracker downloadTracker;
    private DownloadManager downloadManager;

    private DownloadUtil(Context context) {
        this.context = context.getApplicationContext();
        this.userAgent = Util.getUserAgent(this.context, "BraneRioPro");
    }

    public static synchronized DownloadUtil getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadUtil(context);
        }
        return instance;
    }

    public RenderersFactory buildRenderersFactory(boolean preferExtensionDecoders) {
        return new DefaultRenderersFactory(context).setExtensionRendererMode(preferExtensionDecoders
            ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
            : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);
    }

    public HttpDataSource.Factory buildHttpDataSourceFactory() {
        return new DefaultHttpDataSource.Factory().setUserAgent(userAgent);
    }

    public DataSource.Factory buildDataSourceFactory() {
        return new DefaultDataSourceFactory(context, buildHttpDataSourceFactory());
    }

    public synchronized DownloadTracker getDownloadTracker() {
        if (downloadTracker == null) {
            downloadTracker = new DownloadTracker(getDownloadManager());
        }
        return downloadTracker;
    }

    /** The one download manager, which DemoDownloadService runs and the tracker watches. */
    public synchronized DownloadManager getDownloadManager() {
        if (downloadManager == null) {
            ExoDatabaseProvider database = new ExoDatabaseProvider(context);
            SimpleCache cache = new SimpleCache(
                new File(context.getFilesDir(), "downloads"), new NoOpCacheEvictor(), database);
            downloadManager = new DownloadManager(
                context, database, cache, buildHttpDataSourceFactory(), Executors.newFixedThreadPool(2));
        }
        return downloadManager;
    }
}
