package com.dornelor.pro;

/** A channel of the grids (extra "Id"): get_single_channel with channel_id; channel_title, channel_thumbnail, channel_url. */
public class TVDetailsActivity extends ItemDetailsActivity {
    @Override
    protected String[] api() {
        return new String[] {"get_single_channel", "channel_id", "channel_title", "channel_thumbnail", "channel_url"};
    }
}
