package n2;

import k2.DefaultPlayerFragment;

/** The player of episode_type "TekliRegexVolley": the shared player fragment. */
public class SourcePlayer5 extends DefaultPlayerFragment {
    public static SourcePlayer5 newInstance(String url, String title, String request, String userAgent, String referer, String poster, boolean fullScreen) {
        return withArgs(new SourcePlayer5(), url, title, request, userAgent, referer, poster, fullScreen);
    }
}
