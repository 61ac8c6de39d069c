package com.dornelor.dizilist;

/** A film of FilmList: its name and stream URL. */
public class FilmItem {
    private String name, url;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
}
