package models;

/** m2.SeriesItem under the name and setters SearchAllSeries uses. */
public class SeriesItem extends m2.SeriesItem {
    public String getSeriesName() { return getName(); }
    public void setSeriesName(String name) { setName(name); }
    public String getSeriesPoster() { return getPoster(); }
    public void setSeriesPoster(String poster) { setPoster(poster); }
}
