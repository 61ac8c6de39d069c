package k2;

/** The player of episode_type "exo_2_sh": the shared player fragment. */
public class SourcePlayer0 extends DefaultPlayerFragment {
    public static SourcePlayer0 newInstance(String url, String title, String request, String userAgent, String referer, String poster, boolean fullScreen) {
        return withArgs(new SourcePlayer0(), url, title, request, userAgent, referer, poster, fullScreen);
    }
}
