package o2;

/** Posted on the event bus when the player enters (true) or leaves (false) full screen. */
public class FullScreenEvent {
    private boolean fullScreen;

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }
}
