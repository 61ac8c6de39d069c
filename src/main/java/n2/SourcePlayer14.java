package n2;

import k2.DefaultPlayerFragment;

/** The player of episode_type "TekliRegexReplaceOkHttp": the shared player fragment. */
public class SourcePlayer14 extends DefaultPlayerFragment {
    public static SourcePlayer14 newInstance(String url, String title, String request, String userAgent, String referer, String poster, boolean fullScreen) {
        return withArgs(new SourcePlayer14(), url, title, request, userAgent, referer, poster, fullScreen);
    }
}
