package playback;

import android.content.Context;

import com.dornelor.pro.DownloadUtil;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.upstream.DataSource;

/**
 * The exo players' helper (the ExoPlayer demo's DemoUtil in shape): it hands out what
 * {@link DownloadUtil} builds.
 */
public class PlayerUtil {
    public static DataSource.Factory getDataSourceFactory(Context context) {
        return DownloadUtil.getInstance(context).buildDataSourceFactory();
    }

    public static RenderersFactory buildRenderersFactory(Context context, boolean preferExtensionDecoders) {
        return DownloadUtil.getInstance(context).buildRenderersFactory(preferExtensionDecoders);
    }

    public static DownloadTracker getDownloadTracker(Context context) {
        return new DownloadTracker(context);
    }
}
