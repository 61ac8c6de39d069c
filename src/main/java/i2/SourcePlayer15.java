package i2;

import k2.DefaultPlayerFragment;

/** The player of episode_type "Dizilist": the shared player fragment. */
public class SourcePlayer15 extends DefaultPlayerFragment {
    public static SourcePlayer15 newInstance(String url, String request, String userAgent, String referer, String poster, String cover, boolean fullScreen) {
        return withArgs(new SourcePlayer15(), url, "", request, userAgent, referer, poster, fullScreen);
    }
}
