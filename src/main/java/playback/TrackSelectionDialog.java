/*
 * Sends the players' track dialog calls to com.dornelor.pro.TrackSelectionDialog, passing the
 * track selector taken from the player.
 */
package playback;

import android.content.DialogInterface;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

/**
 * The exo players' track dialog, asked for by player: {@link com.dornelor.pro.TrackSelectionDialog}
 * on the player's track selector.
 */
public class TrackSelectionDialog {
    public static boolean willHaveContent(Player player) {
        return com.dornelor.pro.TrackSelectionDialog.willHaveContent(trackSelector(player));
    }

    public static com.dornelor.pro.TrackSelectionDialog createForPlayer(
        Player player, DialogInterface.OnDismissListener onDismissListener) {
        return com.dornelor.pro.TrackSelectionDialog.createForTrackSelector(trackSelector(player), onDismissListener);
    }

    private static DefaultTrackSelector trackSelector(Player player) {
        // This is null unless the player is an ExoPlayer whose track selector is a
        // DefaultTrackSelector. For a plain Player or any other selector type, both public methods
        // pass the null on as is.
        return player instanceof ExoPlayer && ((ExoPlayer) player).getTrackSelector() instanceof DefaultTrackSelector
            ? (DefaultTrackSelector) ((ExoPlayer) player).getTrackSelector() : null;
    }
}
