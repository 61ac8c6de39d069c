package n2;

import k2.DefaultPlayerFragment;

/** The player of episode_type "CiftliRegexOkHttp": the shared player fragment. */
public class SourcePlayer1 extends DefaultPlayerFragment {
    public static SourcePlayer1 newInstance(String url, String title, String request, String userAgent, String referer, String poster, boolean fullScreen) {
        return withArgs(new SourcePlayer1(), url, title, request, userAgent, referer, poster, fullScreen);
    }
}
