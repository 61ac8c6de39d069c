package media;

import android.content.Context;

/** exo/PlayerActivity5's name for {@link playback.DownloadTracker}. */
public class DownloadTracker extends playback.DownloadTracker {
    public DownloadTracker(Context context) {
        super(context);
    }
}
