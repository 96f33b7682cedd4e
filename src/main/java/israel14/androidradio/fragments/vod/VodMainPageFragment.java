/*
 * Two static strings carry the chosen top-level category id and name between screens, empty until
 * a screen sets them.
 */
package israel14.androidradio.fragments.vod;

/**
 * Holds only the VOD category the main page opened, for its sub-category screen.
 */
public class VodMainPageFragment {
    public static String vod_category_id = "";
    public static String vod_category_name = "";
}
