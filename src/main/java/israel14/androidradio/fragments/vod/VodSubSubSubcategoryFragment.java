/*
 * Two static strings pass the third-level category id and title between screens, empty until
 * assigned.
 */
package israel14.androidradio.fragments.vod;

/**
 * Holds only the third-level VOD category opened: its id and its title.
 */
public class VodSubSubSubcategoryFragment {
    public static String vod_category_id = "";
    public static String Cat_name = "";
}
