/*
 * Lists related series as poster cards, using a list fixed at construction. Each bind sets the
 * name and poster, and a click forwards the holder's current position to the listener. The adapter
 * never changes the list itself, so the caller notifies it after editing.
 */
package g2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dornelor.pro.R;

import java.util.ArrayList;

import m2.SeriesItem;

/** SeriesDetails' related series: poster and name, a click gives the position. */
public class RelatedAdapter extends RecyclerView.Adapter<PosterHolder> {
    private final Context context;
    /**
     * The caller's list is kept as is; edits the caller makes to it show only after notifying the
     * adapter.
     */
    private final ArrayList<SeriesItem> items;
    private OnItemClickListener listener;

    public RelatedAdapter(Context context, ArrayList<SeriesItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public PosterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PosterHolder(LayoutInflater.from(context).inflate(R.layout.series_item_card, parent, false),
                R.id.series_item_image, R.id.series_item_title);
    }

    @Override
    public void onBindViewHolder(PosterHolder holder, int position) {
        SeriesItem item = items.get(position);
        holder.title.setText(item.getName());
        // ImageLoader first clears the image and tags the view with this URL, so a recycled card
        // does not briefly show the previous poster.
        ImageLoader.load(holder.image, item.getPoster());
        holder.itemView.setOnClickListener(v -> {
            // Clicks are ignored until a listener is set.
            if (listener != null) listener.onItemClick(holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
