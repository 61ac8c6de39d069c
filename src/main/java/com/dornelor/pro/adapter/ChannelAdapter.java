package com.dornelor.pro.adapter;

import android.content.Context;

import java.util.ArrayList;

import com.dornelor.pro.model.ChannelModel;

/** g2.ChannelAdapter under the name RelatedAllChannel uses (hideLoading hides its load-more footer). */
public class ChannelAdapter extends g2.ChannelAdapter {
    public ChannelAdapter(Context context, ArrayList<ChannelModel> items) {
        super(context, items);
    }

    public void hideLoading() {
        hideLoadMore();
    }
}
