package com.dornelor.dizilla;

/** A season of DizillaList: its name and page URL (with the "\/" that org.json writes). */
public class DizillaItem {
    private String name, url;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
}
