package k2;

/** The player of episode_type "example": the shared player fragment. */
public class SourcePlayer2 extends DefaultPlayerFragment {
    public static SourcePlayer2 newInstance(String url, String request, String userAgent, String referer, String poster, boolean fullScreen) {
        return withArgs(new SourcePlayer2(), url, "", request, userAgent, referer, poster, fullScreen);
    }
}
