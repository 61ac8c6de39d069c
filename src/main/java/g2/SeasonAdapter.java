/*
 * Shows season names as text rows, and colours the row at the position given at construction with
 * the accent colour. The selected index is final, so changing the season means building a new
 * adapter. Clicks forward the holder's current position to the listener.
 */
package g2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dornelor.pro.R;

import java.util.ArrayList;

import m2.Season;

/** SeriesDetails' season picker: the season names, the selected one marked; a click gives the position. */
public class SeasonAdapter extends RecyclerView.Adapter<SeasonAdapter.Holder> {
    private final Context context;
    private final ArrayList<Season> items;
    /**
     * A position in items; a value outside 0 to size-1, such as -1, leaves every row in the plain
     * colour.
     */
    private final int selected;
    private OnItemClickListener listener;

    public SeasonAdapter(Context context, ArrayList<Season> items, int selected) {
        this.context = context;
        this.items = items;
        this.selected = selected;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.series_item_season, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.name.setText(items.get(position).getName());
        // The colour is chosen on every bind, so a recycled row drops an earlier accent.
        holder.name.setTextColor(context.getResources().getColor(position == selected ? R.color.series_accent : R.color.series_text));
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onItemClick(holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the name view once per inflated row rather than on every bind.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.series_season_name);
        }
    }
}
