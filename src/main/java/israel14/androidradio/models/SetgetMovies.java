/*
 * Holds one movie filled through setters from the VOD lists, favourites or search, with every
 * value kept as a string as sent. The name and category getters pick the Hebrew or English text
 * through LocalName when they are read, so the text follows the language setting at that moment.
 * The watched flag and position are set through the overloaded isAlreadySeen(boolean) and
 * seenPos(int).
 */
package israel14.androidradio.models;

import android.content.Context;

/**
 * A movie of the VOD lists, favourites and search results.
 */
public class SetgetMovies {

    /**
     * false until isAlreadySeen(true) is called.
     */
    private boolean alreadySeen;
    /** Seconds already watched. */
    private int seenPos;
    private String movies_id;
    private String movies_genre;
    private String movies_year;
    private String movies_name;
    /**
     * English twin of movies_name, returned by getMovies_name only in English mode when it is
     * neither empty nor "null".
     */
    private String movies_ename;
    private String movies_isinfav;
    private String movies_description;
    private String movies_length;
    private String movies_stars;
    private String movies_pic;
    private String created;
    private String views;
    private String cateid;
    private String movies_category;
    /**
     * English twin of movies_category, used the same way by getMovies_category.
     */
    private String movies_ecategory;

    /**
     * Setters store what they are given, null included, with no checks.
     */
    public void setMovies_id(String movies_id) {
        this.movies_id = movies_id;
    }

    public String getMovies_id() {
        return movies_id;
    }

    public void setMovies_genre(String movies_genre) {
        this.movies_genre = movies_genre;
    }

    public void setMovies_year(String movies_year) {
        this.movies_year = movies_year;
    }

    public String getMovies_year() {
        return movies_year;
    }

    public void setMovies_name(String movies_name) {
        this.movies_name = movies_name;
    }

    public void setMovies_ename(String movies_ename) {
        this.movies_ename = movies_ename;
    }

    public void setMovies_isinfav(String movies_isinfav) {
        this.movies_isinfav = movies_isinfav;
    }

    public String getMovies_isinfav() {
        return movies_isinfav;
    }

    public void setMovies_description(String movies_description) {
        this.movies_description = movies_description;
    }

    public void setMovies_length(String movies_length) {
        this.movies_length = movies_length;
    }

    public void setMovies_stars(String movies_stars) {
        this.movies_stars = movies_stars;
    }

    public String getMovies_stars() {
        return movies_stars;
    }

    public void setMovies_pic(String movies_pic) {
        this.movies_pic = movies_pic;
    }

    public String getMovies_pic() {
        return movies_pic;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public void setViews(String views) {
        this.views = views;
    }

    public void setCateid(String cateid) {
        this.cateid = cateid;
    }

    public void setMovies_category(String movies_category) {
        this.movies_category = movies_category;
    }

    public void setMovies_ecategory(String movies_ecategory) {
        this.movies_ecategory = movies_ecategory;
    }

    /**
     * A null context or Hebrew mode gives movies_name, which is null if it was never set.
     */
    public String getMovies_name(Context context) {
        return LocalName.pick(context, movies_name, movies_ename);
    }

    public String getMovies_category(Context context) {
        return LocalName.pick(context, movies_category, movies_ecategory);
    }

    /**
     * A setter despite its name; the no-argument overload reads the value.
     */
    public void isAlreadySeen(boolean alreadySeen) {
        this.alreadySeen = alreadySeen;
    }

    public boolean isAlreadySeen() {
        return alreadySeen;
    }

    /**
     * Stores the watched position in seconds; it stays 0 until called.
     */
    public void seenPos(int seenPos) {
        this.seenPos = seenPos;
    }
}
