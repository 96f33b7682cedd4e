/*
 * Plays the movie in the static vodid and shows a favourite button whose label follows isinfav.
 * The title, picture and rating come from the movie's entry in
 * VodSubcategoryMoviesFragment.vodMovieVideoPlayList, or from the stream answer when the list
 * lacks it. When a movie ends, the statics move to the next list entry and loadStream runs again,
 * so several movies play in one screen. That rewrite means savePosition and the favourite button
 * always act on the movie now showing.
 */
package israel14.androidradio.activities.players;

import android.os.Bundle;
import android.view.View;

import org.json.JSONObject;

import java.util.List;

import israel14.androidradio.R;
import israel14.androidradio.fragments.vod.VodSubcategoryMoviesFragment;
import israel14.androidradio.models.ContinueObject;
import israel14.androidradio.models.LocalName;
import israel14.androidradio.models.SetgetMovies;
import israel14.androidradio.server.ServerApi;
import israel14.androidradio.services.ContinueService;
import israel14.androidradio.utils.Constant;

/**
 * Plays the movie vodid (loadvod2.php), titled with its name and movie_play_cat, with its
 * favourite button; at the end the next movie of
 * VodSubcategoryMoviesFragment.vodMovieVideoPlayList plays when that list holds this one.
 * Callers set the static fields before starting it with a bare Intent.
 */
public class VodMovieVideoPlayActivity extends BasePlayActivity {
    public static boolean flag_delete;
    /**
     * "1" means the movie is in the favourites; any other value means it is not.
     */
    public static String isinfav = "0";
    public static String movie_play_cat = "";
    public static String vodid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        btnFavorite.setVisibility(View.VISIBLE);
        // Kind "2" marks a movie; once the server confirms, the callback stores the new state and
        // refreshes the label.
        btnFavorite.setOnClickListener(v -> toggleFavorite(this, "2", vodid, "1".equals(isinfav), fav -> {
            isinfav = fav ? "1" : "0";
            showMovie(null);
        }));
        showMovie(null);
        loadStream();
    }

    /** The movie's entry in the play list, or null. */
    private SetgetMovies listEntry() {
        // Returns the first entry whose movies_id equals vodid, or null for a missing list or no
        // match.
        List<SetgetMovies> list = VodSubcategoryMoviesFragment.vodMovieVideoPlayList;
        for (int i = 0; list != null && i < list.size(); i++)
            if (vodid.equals(list.get(i).getMovies_id()))
                return list.get(i);
        return null;
    }

    /** Name and picture from the play list, else from the stream answer's results. */
    private void showMovie(JSONObject results) {
        SetgetMovies movie = listEntry();
        if (movie != null) {
            tvTitle.setText(movie.getMovies_name(this));
            showPicture(movie.getMovies_pic());
            ratingBar.setRating(Constant.parseFloat(movie.getMovies_stars()));
        } else if (results != null) {
            tvTitle.setText(LocalName.pick(this, results.optString("name"), results.optString("ename")));
            showPicture(results.optString("showpic"));
            ratingBar.setRating(Constant.parseFloat(results.optString("stars")));
        }
        tvSubtitle.setText(movie_play_cat);
        btnFavorite.setText("1".equals(isinfav) ? R.string.remove_from_favorite : R.string.add_to_favorite);
    }

    @Override
    protected void loadStream() {
        ServerApi.General.loadVod2(this, sid, vodid, s -> {
            if (!onStreamAnswer(s))
                return;
            try {
                JSONObject answer = new JSONObject(s);
                // onStreamAnswer only accepts answers that have links under "results", so this
                // lookup finds it.
                JSONObject results = answer.getJSONObject("results");
                showMovie(results);
                // The answer's length is in minutes and is multiplied by 60 for the dialog.
                playWithResume(answer.optInt("position"), Constant.parseInt(results.optString("length")) * 60);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    protected void savePosition(long seconds) {
        ContinueService.addItem(new ContinueObject(sid, vodid, String.valueOf(seconds)));
    }

    @Override
    protected void onPlaybackEnded() {
        List<SetgetMovies> list = VodSubcategoryMoviesFragment.vodMovieVideoPlayList;
        SetgetMovies movie = listEntry();
        // The entry comes from the list itself, so indexOf finds it and next is at least 1. Only a
        // missing entry gives -1, and then the screen finishes. In a list of 3 with the movie at
        // index 2, next is 3, which also finishes.
        int next = movie == null ? -1 : list.indexOf(movie) + 1;
        if (next <= 0 || next >= list.size()) {
            finish();
            return;
        }
        // The statics are moved first, so listEntry, savePosition and the favourite button all
        // refer to the new movie.
        vodid = list.get(next).getMovies_id();
        isinfav = list.get(next).getMovies_isinfav();
        showMovie(null);
        // onStreamAnswer resets the links and the index, and a saved position for the new movie
        // brings back the resume dialog.
        loadStream();
    }
}
