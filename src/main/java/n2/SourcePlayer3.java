package n2;

import k2.DefaultPlayerFragment;

/** The player of episode_type "TekliRegexOkHttp": the shared player fragment. */
public class SourcePlayer3 extends DefaultPlayerFragment {
    public static SourcePlayer3 newInstance(String url, String title, String request, String userAgent, String referer, String poster, boolean fullScreen) {
        return withArgs(new SourcePlayer3(), url, title, request, userAgent, referer, poster, fullScreen);
    }
}
