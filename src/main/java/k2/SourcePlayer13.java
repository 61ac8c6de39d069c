package k2;

/** The player of episode_type "exo_2": the shared player fragment. */
public class SourcePlayer13 extends DefaultPlayerFragment {
    public static SourcePlayer13 newInstance(String url, String title, String request, String userAgent, String referer, String poster, boolean fullScreen) {
        return withArgs(new SourcePlayer13(), url, title, request, userAgent, referer, poster, fullScreen);
    }
}
