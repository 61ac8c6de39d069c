/*
 * Lets player code build media items from an intent. It delegates unchanged to the inherited
 * createMediaItemsFromIntent.
 */
package player;

import android.content.Intent;

import com.google.android.exoplayer2.MediaItem;

import java.util.List;

/** exo/PlayerActivity2's name for {@link playback.IntentUtil}. */
public class IntentUtil extends playback.IntentUtil {
    public static List<MediaItem> createMediaItems(Intent intent) {
        return createMediaItemsFromIntent(intent);
    }
}
