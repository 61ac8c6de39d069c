package n2;

import k2.DefaultPlayerFragment;

/** The player of episode_type "blobnok2": the shared player fragment. */
public class SourcePlayer7 extends DefaultPlayerFragment {
    public static SourcePlayer7 newInstance(String url, String title, String request, String userAgent, String referer, String poster, boolean fullScreen) {
        return withArgs(new SourcePlayer7(), url, title, request, userAgent, referer, poster, fullScreen);
    }
}
