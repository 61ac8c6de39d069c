package media;

/** exo/PlayerActivity5's name for {@link playback.TrackSelectionDialog}. */
public class TrackSelectionDialog extends playback.TrackSelectionDialog {}
