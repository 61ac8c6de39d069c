package n2;

import k2.DefaultPlayerFragment;

/** The player of episode_type "tekli_regex_lb_sh_2": the shared player fragment. */
public class SourcePlayer9 extends DefaultPlayerFragment {
    public static SourcePlayer9 newInstance(String url, String title, String request, String userAgent, String referer, String poster, boolean fullScreen) {
        return withArgs(new SourcePlayer9(), url, title, request, userAgent, referer, poster, fullScreen);
    }
}
