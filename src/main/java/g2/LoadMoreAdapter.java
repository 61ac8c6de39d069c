package g2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dornelor.pro.R;

import java.util.List;

/**
 * The grids' adapter: the items, then a load-more footer (view type 0, which the screens span over the row) until
 * {@link #hideLoadMore()}; a click on an item gives its position.
 */
public abstract class LoadMoreAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int VIEW_TYPE_LOADING = 0;
    public static final int VIEW_TYPE_ITEM = 1;

    private final Context context;
    private final List<? extends T> items;
    private boolean loadMore = true;
    private OnItemClickListener listener;

    protected LoadMoreAdapter(Context context, List<? extends T> items) {
        this.context = context;
        this.items = items;
    }

    /** The holder of an item's view, inflated from the item layout. */
    protected abstract RecyclerView.ViewHolder createItemHolder(LayoutInflater inflater, ViewGroup parent);

    /** Shows the item in its holder. */
    protected abstract void bind(RecyclerView.ViewHolder holder, T item);

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void hideLoadMore() {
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
        return createItemHolder(inflater, parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == VIEW_TYPE_LOADING) {
            return;
        }
        bind(holder, items.get(position));
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onItemClick(holder.getAdapterPosition());
        });
    }
}
