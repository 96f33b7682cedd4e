/*
 * Holds one VOD main-page category as plain string fields filled in by setters, and gives back its
 * id, picture and a display name. The display name is never returned directly: LocalName.pick
 * chooses it from name and ename using the caller's context.
 */
package israel14.androidradio.models;

import android.content.Context;

/**
 * A VOD category of vodcatemain.php.
 */
public class SetgetVodMainPageCategory {

    /**
     * Stored exactly as it was set; nothing here parses it as a number.
     */
    private String cat_id;
    private String name;
    private String ename;
    private String stars;
    private String year;
    private String description;
    private String showpic;

    public void setCat_id(String cat_id) {
        this.cat_id = cat_id;
    }

    public String getCat_id() {
        return cat_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEname(String ename) {
        this.ename = ename;
    }

    public void setStars(String stars) {
        this.stars = stars;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public void setDescription(String description) {
        this.description = description;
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
}
