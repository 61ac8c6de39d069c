package player;

import android.content.Context;

/** exo/PlayerActivity2's name for {@link playback.DownloadTracker}. */
public class DownloadTracker extends playback.DownloadTracker {
    public DownloadTracker(Context context) {
        super(context);
    }
}
