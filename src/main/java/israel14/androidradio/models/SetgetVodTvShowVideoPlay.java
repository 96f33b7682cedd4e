/*
 * Models one episode of a TV show as string fields filled in by setters, plus an alreadySeen flag
 * held apart from the server values. Unlike the sibling VOD models, it has getters for nearly
 * every field, such as description, length, views, vodlist, created and updated, so a details
 * screen can read them all back. The id getter returns the episode's own id, whatever the field's
 * name suggests. The flag starts false and changes only through the one-argument isAlreadySeen
 * overload.
 */
package israel14.androidradio.models;

import android.content.Context;

/**
 * An episode of a TV show (vodcatelist.php with the show's id); tvshow_id holds the episode's
 * own id.
 */
public class SetgetVodTvShowVideoPlay {

    /**
     * Starts false, the Java default for a boolean field, until isAlreadySeen(true) is called.
     */
    private boolean alreadySeen;
    private String tvshow_id;
    private String name;
    private String ename;
    private String year;
    private String genre;
    private String vodlist;
    private String description;
    private String created;
    private String updated;
    private String views;
    private String length;
    private String stars;
    private String showpic;

    public void setTvshow_id(String tvshow_id) {
        this.tvshow_id = tvshow_id;
    }

    public String getTvshow_id() {
        return tvshow_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEname(String ename) {
        this.ename = ename;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getYear() {
        return year;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getGenre() {
        return genre;
    }

    public void setVodlist(String vodlist) {
        this.vodlist = vodlist;
    }

    public String getVodlist() {
        return vodlist;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getCreated() {
        return created;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public String getUpdated() {
        return updated;
    }

    public void setViews(String views) {
        this.views = views;
    }

    public String getViews() {
        return views;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public String getLength() {
        return length;
    }

    public void setStars(String stars) {
        this.stars = stars;
    }

    public String getStars() {
        return stars;
    }

    public void setShowpic(String showpic) {
        this.showpic = showpic;
    }

    public String getShowpic() {
        return showpic;
    }

    public String getName(Context context) {
        return LocalName.pick(context, name, ename);
    }

    /**
     * This overload is a setter despite its name. The boolean version writes the flag and the
     * no-argument isAlreadySeen reads it, so which one runs depends only on whether an argument is
     * passed.
     */
    public void isAlreadySeen(boolean alreadySeen) {
        this.alreadySeen = alreadySeen;
    }

    public boolean isAlreadySeen() {
        return alreadySeen;
    }
}
