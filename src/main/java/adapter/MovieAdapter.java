package adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dornelor.pro.R;

import java.util.ArrayList;

import g2.ImageLoader;
import model.Movie;

/**
 * The movie grid of SearchAllMovie and RelatedAllMovie: poster, title and language label (on its background
 * colour) of each movie, then a load-more footer (view type 0, which the screens span over the row) until it is
 * hidden; a click on a movie gives its position.
 */
public class MovieAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public static final int VIEW_TYPE_LOADING = 0;
    public static final int VIEW_TYPE_ITEM = 1;

    private final Context context;
    private final ArrayList<Movie> items;
    private boolean loadMore = true;
    private OnItemClickListener listener;

    public MovieAdapter(Context context, ArrayList<Movie> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void hideProgress() {
        if (loadMore) {
            loadMore = false;
            notifyItemRemoved(items.size());
        }
    }

    public void hideLoading() {
        hideProgress();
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
        Movie item = items.get(position);
        h.title.setText(item.getMovieTitle());
        h.language.setText(item.getLanguageName());
        h.language.setVisibility(item.getLanguageName() == null || item.getLanguageName().isEmpty() ? View.GONE : View.VISIBLE);
        try {
            h.language.setBackgroundColor(Color.parseColor(item.getLanguageBackground()));
        } catch (RuntimeException e) {
            h.language.setBackgroundColor(Color.DKGRAY);
        }
        ImageLoader.load(h.image, item.getMoviePoster());
        h.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onItemClick(h.getAdapterPosition());
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;
        final TextView language;

        Holder(View view) {
            super(view);
            image = view.findViewById(R.id.poster_item_image);
            title = view.findViewById(R.id.poster_item_title);
            language = view.findViewById(R.id.poster_item_language);
        }
    }
}
