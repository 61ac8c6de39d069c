package n2;

import k2.DefaultPlayerFragment;

/** The player of episode_type "blobnok1": the shared player fragment. */
public class SourcePlayer6 extends DefaultPlayerFragment {
    public static SourcePlayer6 newInstance(String url, String title, String request, String userAgent, String referer, String poster, boolean fullScreen) {
        return withArgs(new SourcePlayer6(), url, title, request, userAgent, referer, poster, fullScreen);
    }
}
