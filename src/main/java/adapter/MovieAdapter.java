package adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dornelor.pro.R;

import java.util.ArrayList;

import g2.ImageLoader;
import g2.LoadMoreAdapter;
import g2.PosterHolder;
import model.Movie;

/**
 * The movie grid of SearchAllMovie and RelatedAllMovie: poster, title and language label (on its background
 * colour) of each movie, then the load-more footer.
 */
public class MovieAdapter extends LoadMoreAdapter<Movie> {
    /** The click listener under the name RelatedAllMovie uses. */
    public interface OnItemClickListener extends g2.OnItemClickListener {
    }

    public MovieAdapter(Context context, ArrayList<Movie> items) {
        super(context, items);
    }

    public void hideProgress() {
        hideLoadMore();
    }

    public void hideLoading() {
        hideLoadMore();
    }

    @Override
    protected RecyclerView.ViewHolder createItemHolder(LayoutInflater inflater, ViewGroup parent) {
        return new Holder(inflater.inflate(R.layout.item_poster_grid, parent, false));
    }

    @Override
    protected void bind(RecyclerView.ViewHolder holder, Movie item) {
        Holder h = (Holder) holder;
        h.title.setText(item.getMovieTitle());
        h.language.setText(item.getLanguageName());
        h.language.setVisibility(item.getLanguageName() == null || item.getLanguageName().isEmpty() ? View.GONE : View.VISIBLE);
        try {
            h.language.setBackgroundColor(Color.parseColor(item.getLanguageBackground()));
        } catch (RuntimeException e) {
            h.language.setBackgroundColor(Color.DKGRAY);
        }
        ImageLoader.load(h.image, item.getMoviePoster());
    }

    static class Holder extends PosterHolder {
        final TextView language;

        Holder(View view) {
            super(view, R.id.poster_item_image, R.id.poster_item_title);
            language = view.findViewById(R.id.poster_item_language);
        }
    }
}
