/*
 * Builds channel grid items on top of LoadMoreAdapter, which supplies the footer, item count and
 * clicks. This class only inflates item_channel_grid into a PosterHolder and fills in its title
 * and thumbnail.
 */
package g2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dornelor.pro.R;

import java.util.ArrayList;

import m2.ChannelModel;

/** SearchAllChannel's grid: thumbnail and title of each channel, then the load-more footer. */
public class ChannelAdapter extends LoadMoreAdapter<ChannelModel> {
    /**
     * Accepts a list of any ChannelModel subclass, because the base class stores it as List<?
     * extends T>.
     */
    public ChannelAdapter(Context context, ArrayList<? extends ChannelModel> items) {
        super(context, items);
    }

    @Override
    protected RecyclerView.ViewHolder createItemHolder(LayoutInflater inflater, ViewGroup parent) {
        return new PosterHolder(inflater.inflate(R.layout.item_channel_grid, parent, false),
                R.id.channel_item_image, R.id.channel_item_title);
    }

    @Override
    protected void bind(RecyclerView.ViewHolder holder, ChannelModel item) {
        // The cast holds because createItemHolder makes every item holder, and the footer never
        // reaches bind.
        PosterHolder h = (PosterHolder) holder;
        h.title.setText(item.getChannelTitle());
        ImageLoader.load(h.image, item.getChannelThumbnail());
    }
}
