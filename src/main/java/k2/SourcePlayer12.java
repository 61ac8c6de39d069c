package k2;

/** The player of episode_type "rtmp": the shared player fragment. */
public class SourcePlayer12 extends DefaultPlayerFragment {
    public static SourcePlayer12 newInstance(String url, String request, String userAgent, String referer, String poster, boolean fullScreen) {
        return withArgs(new SourcePlayer12(), url, "", request, userAgent, referer, poster, fullScreen);
    }
}
