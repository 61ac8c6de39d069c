/*
 * Shows a season's episodes as poster cards, and marks the selected episode with its selected
 * state and the accent colour. The caller owns the list and the selection flags. After changing a
 * flag, it calls refreshItem for each position whose look changed. Clicks report the holder's
 * current position to the listener.
 */
package g2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dornelor.pro.R;

import java.util.ArrayList;

import m2.Episode;

/** SeriesDetails' episodes of a season: poster and title, the playing one marked; a click gives the position. */
public class EpisodeAdapter extends RecyclerView.Adapter<PosterHolder> {
    private final Context context;
    /**
     * Not final, because refreshItem may swap in the caller's new list.
     */
    private ArrayList<Episode> items;
    private OnItemClickListener listener;

    public EpisodeAdapter(Context context, ArrayList<Episode> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** Takes the list again and redraws the item at the position (its selection changed). */
    public void refreshItem(int position, ArrayList<Episode> items) {
        // Only this position is redrawn, so a caller that moves the selection calls this for both
        // the old and the new episode.
        this.items = items;
        notifyItemChanged(position);
    }

    @Override
    public PosterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PosterHolder(LayoutInflater.from(context).inflate(R.layout.series_item_card, parent, false),
                R.id.series_item_image, R.id.series_item_title);
    }

    @Override
    public void onBindViewHolder(PosterHolder holder, int position) {
        Episode item = items.get(position);
        holder.title.setText(item.getTitle());
        holder.itemView.setSelected(item.isSelected());
        // The selected state and colour are set from the item on every bind, so a recycled card
        // never keeps another episode's mark.
        holder.title.setTextColor(context.getResources().getColor(item.isSelected() ? R.color.series_accent : R.color.series_text));
        ImageLoader.load(holder.image, item.getPoster());
        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time, so it follows later moves; during a layout
            // change it can be RecyclerView.NO_POSITION (-1).
            if (listener != null) listener.onItemClick(holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
