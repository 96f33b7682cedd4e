/*
 * One static string passes the second-level category id between screens, empty until assigned.
 */
package israel14.androidradio.fragments.vod;

/**
 * Holds only the id of the second-level VOD category opened.
 */
public class VodSubSubcategoryFragment {
    public static String vod_category_id = "";
}
