package n2;

import k2.DefaultPlayerFragment;

/** The player of episode_type "TekliRegexOkHttpSHA": the shared player fragment. */
public class SourcePlayer17 extends DefaultPlayerFragment {
    public static SourcePlayer17 newInstance(String url, String title, String request, String userAgent, String referer, String poster, boolean fullScreen) {
        return withArgs(new SourcePlayer17(), url, title, request, userAgent, referer, poster, fullScreen);
    }
}
