/*
 * Carries one VOD sub-category or one searched show as string fields that the parser sets one at a
 * time. It exposes the id, year, picture, gotoact, favourite state and a localised name. Every
 * value stays a string, including flags and counts such as isepisode, isinfav and views, so
 * callers do any comparison or arithmetic themselves. The display name goes through LocalName.pick
 * with the caller's context instead of returning name or ename directly.
 */
package israel14.androidradio.models;

import android.content.Context;

/**
 * A VOD sub-category of vodcatesubs.php, or a TV show found by search.php.
 */
public class SetgetVodSubcategory {

    private String subcat_id;
    private String name;
    private String ename;
    private String year;
    private String views;
    private String stars;
    private String showpic;
    private String gotoact;
    /**
     * Flags stay the raw strings given to the setters; nothing here turns them into booleans, so
     * callers compare the text themselves.
     */
    private String isepisode;
    private String isinfav;
    private String created;
    private String genre;
    private String length;

    public void setSubcat_id(String subcat_id) {
        this.subcat_id = subcat_id;
    }

    public String getSubcat_id() {
        return subcat_id;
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

    public void setViews(String views) {
        this.views = views;
    }

    public void setStars(String stars) {
        this.stars = stars;
    }

    public void setShowpic(String showpic) {
        this.showpic = showpic;
    }

    public String getShowpic() {
        return showpic;
    }

    public void setGotoact(String gotoact) {
        this.gotoact = gotoact;
    }

    public String getGotoact() {
        return gotoact;
    }

    public void setIsepisode(String isepisode) {
        this.isepisode = isepisode;
    }

    public void setIsinfav(String isinfav) {
        this.isinfav = isinfav;
    }

    public String getIsinfav() {
        return isinfav;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setLength(String length) {
        this.length = length;
    }

    /**
     * Uses the same name choice as the other VOD models: LocalName.pick selects between name and
     * ename for the given context.
     */
    public String getName(Context context) {
        return LocalName.pick(context, name, ename);
    }
}
