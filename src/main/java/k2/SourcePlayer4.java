package k2;

/** The player of episode_type "e_video_url": the shared player fragment. */
public class SourcePlayer4 extends DefaultPlayerFragment {
    public static SourcePlayer4 newInstance(String url, String request, String userAgent, String referer) {
        return withArgs(new SourcePlayer4(), url, "", request, userAgent, referer, "", false);
    }
}
