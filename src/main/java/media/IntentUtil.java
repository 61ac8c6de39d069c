package media;

/** exo/PlayerActivity5's name for {@link playback.IntentUtil}. */
public class IntentUtil extends playback.IntentUtil {}
