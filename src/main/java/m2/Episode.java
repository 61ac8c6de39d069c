/*
 * A mutable holder for one episode, filled through setters and read back unchanged, with no field
 * checked or derived. The url, userAgent, referer and request fields match the arguments that
 * DefaultPlayerFragment.withArgs takes, and type holds the episode_type string that the
 * SourcePlayerN classes are named for. The selected flag starts as false, and nothing here keeps
 * it unique among the episodes of a list.
 */
package m2;

/** An episode of a season: its stream (url with its user agent, referer and request header) and the source type that picks its player. */
public class Episode {
    private String id;
    private String title;
    private String poster;
    private String url;
    private String userAgent;
    private String referer;
    private String request;
    private String type;
    private boolean selected;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getPoster() { return poster; }
    public void setPoster(String poster) { this.poster = poster; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getUserAgent() { return userAgent; }
    public void setUserAgent(String userAgent) { this.userAgent = userAgent; }
    public String getReferer() { return referer; }
    public void setReferer(String referer) { this.referer = referer; }
    public String getRequest() { return request; }
    public void setRequest(String request) { this.request = request; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
}
