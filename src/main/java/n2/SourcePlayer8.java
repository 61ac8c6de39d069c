package n2;

import k2.DefaultPlayerFragment;

/** The player of episode_type "tekli_regex_lb_sh": the shared player fragment. */
public class SourcePlayer8 extends DefaultPlayerFragment {
    public static SourcePlayer8 newInstance(String url, String title, String request, String userAgent, String referer, String poster, boolean fullScreen) {
        return withArgs(new SourcePlayer8(), url, title, request, userAgent, referer, poster, fullScreen);
    }
}
