package adapter;

import android.content.Context;

import com.dornelor.pro.PlayerActivity5;

import java.util.List;

/**
 * DiziList's rows. A click opens the pinned player (it reads the item's host and pin as playHost and
 * playSH1) with the stream's URL and the values the list was started with.
 */
public class StreamAdapter extends NameAdapter<StreamItem> {
    public StreamAdapter(Context context, List<StreamItem> items) {
        super(context, items);
    }

    @Override
    protected String name(StreamItem item) {
        return item.getName();
    }

    @Override
    protected void open(StreamItem item) {
        context.startActivity(playerIntent(context, PlayerActivity5.class, item.getUrl(), item.getRequestType(), item.getUserAgent(),
                item.getReferer(), item.getName())
                .putExtra("playHost", item.getHost())
                .putExtra("playSH1", item.getSha()));
    }
}
