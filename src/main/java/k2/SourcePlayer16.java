package k2;

/** The player of episode_type "web_url": the shared player fragment. */
public class SourcePlayer16 extends DefaultPlayerFragment {
    public static SourcePlayer16 newInstance(String url, String request, String userAgent, String referer, String poster, boolean fullScreen) {
        return withArgs(new SourcePlayer16(), url, "", request, userAgent, referer, poster, fullScreen);
    }
}
