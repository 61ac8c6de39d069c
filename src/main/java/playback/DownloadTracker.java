package playback;

import android.content.Context;
import android.net.Uri;

import com.dornelor.pro.DownloadUtil;
import com.google.android.exoplayer2.offline.DownloadRequest;

/**
 * The downloads the exo players may play from: those of {@link DownloadUtil}'s tracker.
 */
public class DownloadTracker {
    private final com.dornelor.pro.DownloadTracker tracker;

    public DownloadTracker(Context context) {
        tracker = DownloadUtil.getInstance(context).getDownloadTracker();
    }

    public DownloadRequest getDownloadRequest(Uri uri) {
        return tracker.getDownloadRequest(uri);
    }
}
