/*
 * hasTrackOptions is the inherited willHaveContent under another name, and it checks the player as
 * given.
 */
package player;

import com.google.android.exoplayer2.Player;

/** exo/PlayerActivity2's name for {@link playback.TrackSelectionDialog}. */
public class TrackSelectionDialog extends playback.TrackSelectionDialog {
    public static boolean hasTrackOptions(Player player) {
        return willHaveContent(player);
    }
}
