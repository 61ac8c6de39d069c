/*
 * Works like playback.PlayerUtil, except that it returns this package's DownloadTracker subclass.
 */
package player;

import android.content.Context;

/** exo/PlayerActivity2's name for {@link playback.PlayerUtil}. */
public class PlayerUtil extends playback.PlayerUtil {
    public static DownloadTracker getDownloadTracker(Context context) {
        return new DownloadTracker(context);
    }
}
