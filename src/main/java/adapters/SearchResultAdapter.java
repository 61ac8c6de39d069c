package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dornelor.pro.R;

import java.util.ArrayList;

import g2.ImageLoader;
import g2.LoadMoreAdapter;
import g2.PosterHolder;
import models.SeriesItem;

/** The series grid of SearchAllSeries (and RelatedAllSeries): poster and name of each series, then the load-more footer. */
public class SearchResultAdapter extends LoadMoreAdapter<SeriesItem> {
    public SearchResultAdapter(Context context, ArrayList<SeriesItem> items) {
        super(context, items);
    }

    public void hideLoading() {
        hideLoadMore();
    }

    @Override
    protected RecyclerView.ViewHolder createItemHolder(LayoutInflater inflater, ViewGroup parent) {
        return new PosterHolder(inflater.inflate(R.layout.item_poster_grid, parent, false),
                R.id.poster_item_image, R.id.poster_item_title);
    }

    @Override
    protected void bind(RecyclerView.ViewHolder holder, SeriesItem item) {
        PosterHolder h = (PosterHolder) holder;
        h.title.setText(item.getSeriesName());
        ImageLoader.load(h.image, item.getSeriesPoster());
    }
}
