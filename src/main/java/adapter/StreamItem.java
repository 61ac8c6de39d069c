package adapter;

/** A stream of DiziList or SDrmList: its name and URL, the pin of its host, and the values its requests carry. */
public class StreamItem {
    private String name, url, host, sha, userAgent, referer, requestType;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getHost() { return host; }
    public void setHost(String host) { this.host = host; }
    public String getSha() { return sha; }
    public void setSha(String sha) { this.sha = sha; }
    public String getUserAgent() { return userAgent; }
    public void setUserAgent(String userAgent) { this.userAgent = userAgent; }
    public String getReferer() { return referer; }
    public void setReferer(String referer) { this.referer = referer; }
    public String getRequestType() { return requestType; }
    public void setRequestType(String requestType) { this.requestType = requestType; }
}
