/*
 * Holds a single public static boolean flag, false when the class loads.
 */
package israel14.androidradio.fragments;

public class FavoritesFragment{
    public static boolean is_editfav = false;
}
