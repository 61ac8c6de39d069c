/*
 * A plain holder for one channel's id, display title and thumbnail, each null until its setter
 * runs, with no checking or derived state.
 */
package m2;

/** A channel of SearchAllChannel's results. */
public class ChannelModel {
    private String id;
    private String channelTitle;
    private String channelThumbnail;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getChannelTitle() { return channelTitle; }
    public void setChannelTitle(String channelTitle) { this.channelTitle = channelTitle; }
    public String getChannelThumbnail() { return channelThumbnail; }
    public void setChannelThumbnail(String channelThumbnail) { this.channelThumbnail = channelThumbnail; }
}
