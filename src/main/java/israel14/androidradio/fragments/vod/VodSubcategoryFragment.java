/*
 * Static strings shared between screens; VodTvShowVideoFragment reads the id, name, image and
 * is_infav, and writes is_infav back as "1" or "0" after a favourite toggle.
 */
package israel14.androidradio.fragments.vod;

/**
 * Holds only the TV show or movie list last opened, for the screens and players that follow.
 */
public class VodSubcategoryFragment {
    public static String vod_subcategory_id = "";
    public static String vod_subcategory_image = "";
    public static String vod_subcategory_name = "";
    public static String vod_subcategory_year = "";
    public static String is_infav = "";
    public static String Cat_name = "";
}
