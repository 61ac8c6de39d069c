package k2;

/** The player of episode_type "exo_2_sh_2": the shared player fragment. */
public class SourcePlayer10 extends DefaultPlayerFragment {
    public static SourcePlayer10 newInstance(String url, String title, String request, String userAgent, String referer, String poster, boolean fullScreen) {
        return withArgs(new SourcePlayer10(), url, title, request, userAgent, referer, poster, fullScreen);
    }
}
