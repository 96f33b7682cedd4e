/*
 * A single static list shared by every caller; it starts empty and lasts as long as the class, and
 * whoever fills it decides its contents.
 */
package israel14.androidradio.fragments.vod;

import israel14.androidradio.models.SetgetMovies;

import java.util.ArrayList;

/**
 * Holds only the movies the movie player can move through.
 */
public class VodSubcategoryMoviesFragment {
    public static ArrayList<SetgetMovies> vodMovieVideoPlayList = new ArrayList<>();
}
