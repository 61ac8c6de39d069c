package com.dornelor.pro;

/** A movie of the grids (extra "Id"): get_single_movie with movie_id; movie_title, movie_poster, movie_url. */
public class MovieDetailsActivity extends ItemDetailsActivity {
    @Override
    protected String[] api() {
        return new String[] {"get_single_movie", "movie_id", "movie_title", "movie_poster", "movie_url"};
    }
}
