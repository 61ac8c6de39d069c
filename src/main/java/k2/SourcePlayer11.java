package k2;

/** The player of episode_type "html": the shared player fragment. */
public class SourcePlayer11 extends DefaultPlayerFragment {
    public static SourcePlayer11 newInstance(String url, String request, String userAgent, String referer, String poster, boolean fullScreen) {
        return withArgs(new SourcePlayer11(), url, "", request, userAgent, referer, poster, fullScreen);
    }
}
