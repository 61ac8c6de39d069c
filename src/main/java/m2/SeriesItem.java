/*
 * A mutable holder whose fields are all strings with no parsing, so views and rate stay text and
 * any numeric use must parse them. Fields that are never set stay null. models.SeriesItem extends
 * this class with accessors under other names.
 */
package m2;

/** A series: the one SeriesDetails shows, or a related one (id, name, poster only). */
public class SeriesItem {
    private String id;
    private String name;
    private String desc;
    private String poster;
    private String cover;
    private String views;
    private String rate;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
    public String getPoster() { return poster; }
    public void setPoster(String poster) { this.poster = poster; }
    public String getCover() { return cover; }
    public void setCover(String cover) { this.cover = cover; }
    public String getViews() { return views; }
    public void setViews(String views) { this.views = views; }
    public String getRate() { return rate; }
    public void setRate(String rate) { this.rate = rate; }
}
