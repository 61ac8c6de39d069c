package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dornelor.pro.R;

import java.util.ArrayList;

import g2.ImageLoader;
import g2.OnItemClickListener;
import models.SeriesItem;

/**
 * The series grid of SearchAllSeries (and RelatedAllSeries): poster and name of each series, then a load-more
 * footer (view type 0, which the screens span over the row) until {@link #hideLoading()}; a click gives the position.
 */
public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int VIEW_TYPE_LOADING = 0;
    public static final int VIEW_TYPE_ITEM = 1;

    private final Context context;
    private final ArrayList<SeriesItem> items;
    private boolean loadMore = true;
    private OnItemClickListener listener;

    public SearchResultAdapter(Context context, ArrayList<SeriesItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void hideLoading() {
        if (loadMore) {
            loadMore = false;
            notifyItemRemoved(items.size());
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position == items.size() ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return items.size() + (loadMore ? 1 : 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == VIEW_TYPE_LOADING) {
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_grid_load_more, parent, false)) {};
        }
        return new Holder(inflater.inflate(R.layout.item_poster_grid, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof Holder)) {
            return;
        }
        Holder h = (Holder) holder;
        SeriesItem item = items.get(position);
        h.title.setText(item.getSeriesName());
        ImageLoader.load(h.image, item.getSeriesPoster());
        h.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onItemClick(h.getAdapterPosition());
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;

        Holder(View view) {
            super(view);
            image = view.findViewById(R.id.poster_item_image);
            title = view.findViewById(R.id.poster_item_title);
        }
    }
}
