/*
 * A mutable holder for one movie, whose fields are strings that stay null until their setters run.
 * languageName and languageBackground are stored separately, and nothing checks that both or
 * neither are set, so a caller may find one filled without the other.
 */
package model;

/** A movie of SearchAllMovie's and RelatedAllMovie's grids. */
public class Movie {
    private String id;
    private String movieTitle;
    private String moviePoster;
    private String languageName;
    private String languageBackground;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getMovieTitle() { return movieTitle; }
    public void setMovieTitle(String movieTitle) { this.movieTitle = movieTitle; }
    public String getMoviePoster() { return moviePoster; }
    public void setMoviePoster(String moviePoster) { this.moviePoster = moviePoster; }
    public String getLanguageName() { return languageName; }
    public void setLanguageName(String languageName) { this.languageName = languageName; }
    public String getLanguageBackground() { return languageBackground; }
    public void setLanguageBackground(String languageBackground) { this.languageBackground = languageBackground; }
}
