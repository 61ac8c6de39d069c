package adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dornelor.pro.R;

import java.util.List;

/**
 * The list screens' adapters: each row shows an item's name (R.layout.lists_item) and a click
 * hands the item to {@link #open}.
 */
public abstract class NameAdapter<T> extends RecyclerView.Adapter<NameAdapter.Holder> {
    /** The action the players read for one URL given as the Intent's data. */
    public static final String ACTION_VIEW = "com.google.android.exoplayer.demo.action.VIEW";

    protected final Context context;
    private final List<T> items;

    protected NameAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    protected abstract String name(T item);

    protected abstract void open(T item);

    /**
     * The player Intent that DizillaPlay builds: the demo VIEW action with the URL as data, and the
     * request values the player sends with the stream requests.
     */
    public static Intent playerIntent(Context context, Class<?> player, String url, String istekYap,
                                      String userAgent, String referer, String channelName) {
        return new Intent(ACTION_VIEW, Uri.parse(url))
                .setClass(context, player)
                .putExtra("istekYap", istekYap)
                .putExtra("userAgent", userAgent)
                .putExtra("referer", referer)
                .putExtra("channelName", channelName)
                .putExtra("prefer_extension_decoders", false)
                .putExtra("abr_algorithm", "default");
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder((TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.lists_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        T item = items.get(position);
        holder.name.setText(name(item));
        holder.itemView.setOnClickListener(v -> open(item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static final class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(TextView view) {
            super(view);
            name = view;
        }
    }
}
