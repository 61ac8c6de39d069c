package com.dornelor.pro.model;

/** m2.ChannelModel under the name and setters RelatedAllChannel uses. */
public class ChannelModel extends m2.ChannelModel {
    public String getTitle() { return getChannelTitle(); }
    public void setTitle(String title) { setChannelTitle(title); }
    public String getThumbnail() { return getChannelThumbnail(); }
    public void setThumbnail(String thumbnail) { setChannelThumbnail(thumbnail); }
}
