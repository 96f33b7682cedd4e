/*
 * Plain holder filled through setters, one per field of a server episode; values stay strings as
 * sent, and only those the screens need have getters. The episode, season and show name getters
 * each take a Context and go through LocalName, so the Hebrew or English text is chosen when it is
 * read, not when it is stored. The watched flag and position use the overloaded
 * isAlreadySeen(boolean) and seenPos(int) setters instead of set-prefixed ones.
 */
package israel14.androidradio.models;

import android.content.Context;

/**
 * A new episode from vodnew.php, with its season and TV show from "cates".
 */
public class SetgetEpisodes {

    /**
     * false until isAlreadySeen(true) is called.
     */
    private boolean alreadySeen;
    /** Seconds already watched. */
    private int seenPos;
    private String episode_id;
    private String episode_year;
    private String episode_genre;
    private String episode_approve;
    private String episode_name;
    /**
     * English twin of episode_name, returned only when LocalName picks English.
     */
    private String episode_ename;
    private String episodeno;
    private String episode_description;
    private String episode_vodlist;
    private String cateid;
    private String episode_isinfav;
    private String episode_length;
    private String episode_views;
    private String episode_created;
    private String episode_updated;
    private String episodes_pic;
    private String episode_stars;
    private String isplaying;
    private String season_id;
    private String season_name;
    /**
     * English twin of season_name, used by getSeason_name in English mode.
     */
    private String season_ename;
    private String season_description;
    private String tvshow_id;
    private String tvshow_name;
    /**
     * English twin of tvshow_name, used by getTvshow_name in English mode.
     */
    private String tvshow_ename;

    /**
     * Every setter stores the string as given, null included, without trimming or checks.
     */
    public void setEpisode_id(String episode_id) {
        this.episode_id = episode_id;
    }

    public String getEpisode_id() {
        return episode_id;
    }

    public void setEpisode_year(String episode_year) {
        this.episode_year = episode_year;
    }

    public String getEpisode_year() {
        return episode_year;
    }

    public void setEpisode_genre(String episode_genre) {
        this.episode_genre = episode_genre;
    }

    public String getEpisode_genre() {
        return episode_genre;
    }

    public void setEpisode_approve(String episode_approve) {
        this.episode_approve = episode_approve;
    }

    public void setEpisode_name(String episode_name) {
        this.episode_name = episode_name;
    }

    public void setEpisode_ename(String episode_ename) {
        this.episode_ename = episode_ename;
    }

    public void setEpisodeno(String episodeno) {
        this.episodeno = episodeno;
    }

    public void setEpisode_description(String episode_description) {
        this.episode_description = episode_description;
    }

    public String getEpisode_description() {
        return episode_description;
    }

    public void setEpisode_vodlist(String episode_vodlist) {
        this.episode_vodlist = episode_vodlist;
    }

    public String getEpisode_vodlist() {
        return episode_vodlist;
    }

    public void setCateid(String cateid) {
        this.cateid = cateid;
    }

    public String getCateid() {
        return cateid;
    }

    public void setEpisode_isinfav(String episode_isinfav) {
        this.episode_isinfav = episode_isinfav;
    }

    public void setEpisode_length(String episode_length) {
        this.episode_length = episode_length;
    }

    public String getEpisode_length() {
        return episode_length;
    }

    public void setEpisode_views(String episode_views) {
        this.episode_views = episode_views;
    }

    public String getEpisode_views() {
        return episode_views;
    }

    public void setEpisode_created(String episode_created) {
        this.episode_created = episode_created;
    }

    public String getEpisode_created() {
        return episode_created;
    }

    public void setEpisode_updated(String episode_updated) {
        this.episode_updated = episode_updated;
    }

    public String getEpisode_updated() {
        return episode_updated;
    }

    public void setEpisodes_pic(String episodes_pic) {
        this.episodes_pic = episodes_pic;
    }

    public String getEpisodes_pic() {
        return episodes_pic;
    }

    public void setEpisode_stars(String episode_stars) {
        this.episode_stars = episode_stars;
    }

    public String getEpisode_stars() {
        return episode_stars;
    }

    public void setIsplaying(String isplaying) {
        this.isplaying = isplaying;
    }

    public void setSeason_id(String season_id) {
        this.season_id = season_id;
    }

    public void setSeason_name(String season_name) {
        this.season_name = season_name;
    }

    public void setSeason_ename(String season_ename) {
        this.season_ename = season_ename;
    }

    public void setSeason_description(String season_description) {
        this.season_description = season_description;
    }

    public void setTvshow_id(String tvshow_id) {
        this.tvshow_id = tvshow_id;
    }

    public void setTvshow_name(String tvshow_name) {
        this.tvshow_name = tvshow_name;
    }

    public void setTvshow_ename(String tvshow_ename) {
        this.tvshow_ename = tvshow_ename;
    }

    public String getEpisode_name(Context context) {
        return LocalName.pick(context, episode_name, episode_ename);
    }

    /**
     * season_name stays null if never set, and LocalName then returns that null in Hebrew mode or
     * when no usable English name exists.
     */
    public String getSeason_name(Context context) {
        return LocalName.pick(context, season_name, season_ename);
    }

    public String getTvshow_name(Context context) {
        return LocalName.pick(context, tvshow_name, tvshow_ename);
    }

    /**
     * A setter despite its name; the no-argument overload below reads the value.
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
