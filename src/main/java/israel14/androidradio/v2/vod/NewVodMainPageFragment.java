/*
 * Builds a leanback browse screen of three card rows (VOD categories, new episodes, new movies)
 * from two chained server calls, and opens the matching screen when a card is clicked. Once the
 * activity exists, the lists are reset, the click listener is set and an empty rows adapter is
 * attached. The category reply is parsed first, then the new-VOD reply, whose "cates" map supplies
 * each episode's season and show names before the rows are built. A click passes the chosen item
 * on by writing static fields of other classes before starting an activity, so those fields are
 * always set first.
 */
package israel14.androidradio.v2.vod;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BrowseFrameLayout;
import androidx.leanback.widget.DividerRow;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.SectionRow;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;

import israel14.androidradio.R;
import israel14.androidradio.activities.players.TvShowPlayActivity;
import israel14.androidradio.activities.players.VodMovieVideoPlayActivity;
import israel14.androidradio.fragments.vod.VodMainPageFragment;
import israel14.androidradio.fragments.vod.VodSubcategoryFragment;
import israel14.androidradio.fragments.vod.VodSubcategoryMoviesFragment;
import israel14.androidradio.fragments.vod.VodTvShowVideoFragment;
import israel14.androidradio.models.SetgetEpisodes;
import israel14.androidradio.models.SetgetMovies;
import israel14.androidradio.models.SetgetVodMainPageCategory;
import israel14.androidradio.server.ServerApi;
import israel14.androidradio.tools.SettingManager;
import israel14.androidradio.utils.Constant;
import israel14.androidradio.utils.ImageCacheUtil;
import israel14.androidradio.v2.model.Card;
import israel14.androidradio.v2.model.CardListRow;
import israel14.androidradio.v2.model.CardRow;
import israel14.androidradio.v2.presenters.base.CardPresenterSelector;
import israel14.androidradio.v2.presenters.base.ShadowRowPresenterSelector;
import israel14.androidradio.v2.vod.general.NewVodSubCategoryActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class NewVodMainPageFragment extends BrowseSupportFragment {
    /**
     * Top-level adapter with one row per list; createRows clears and refills it.
     */
    private ArrayObjectAdapter mRowsAdapter;
    private SharedPreferences logindetails;
    /**
     * Set in onAttach; the server callbacks use it for strings and the new-VOD request, so they
     * rely on the fragment having been attached.
     */
    private Activity activity;
    private SettingManager settings;
    /**
     * These three lists are filled by the server callbacks and read by createRows and the click
     * listener; onActivityCreated replaces them with empty lists each time it runs.
     */
    ArrayList<SetgetVodMainPageCategory> vodCategoryList;
    ArrayList<SetgetEpisodes> vodallEpisodesArrayList;
    ArrayList<SetgetMovies> vodallMoviesArrayList;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must be an Activity, or this cast throws.
        activity = (Activity) context;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.i("OPENING_FRAGMENT", "NewVodMainPageFragment");
        settings = new SettingManager(getActivity());
        // Hebrew mirrors the whole browse view right-to-left; any other language lays it out
        // left-to-right.
        if (settings.isHeb()) {
            view.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs here because it needs getView(), which exists only after onViewCreated.
        workaroundFocus();

        // The "sid" stored here is sent with the new-VOD request.
        logindetails = getActivity().getSharedPreferences("logindetails", Context.MODE_PRIVATE);

        // The lists must exist before setupRowAdapter starts the requests whose callbacks append
        // to them.
        vodallEpisodesArrayList = new ArrayList<>();
        vodallMoviesArrayList = new ArrayList<>();
        vodCategoryList = new ArrayList<>();

        setupUi();

        setupRowAdapter();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            // Re-applies the browse theme on return, since a category click switches the host
            // activity to the vertical-grid theme before leaving.
            getActivity().setTheme(R.style.Theme_Example_LeanbackBrowse);
        }
    }

    private void setupUi() {
        setHeadersState(BrowseSupportFragment.HEADERS_DISABLED);
        setHeadersTransitionOnBackEnabled(true);

        setSelectedPosition(0);

        setTitleView(null);

        setOnSearchClickedListener(c -> {

        });

        // Dispatches on the card's type; each branch writes the chosen item into static fields
        // read by the next screen, then starts it with an intent that carries no data of its own
        // (except "cat" for categories). Items that are not a Card are ignored.
        setOnItemViewClickedListener((itemViewHolder, item, rowViewHolder, row) -> {
            if (!(item instanceof Card)) return;
            Card card = (Card) item;
            Log.i("DEvoloTest", "card: " + new Gson().toJson(card));
            switch (card.getType()) {
                case VOD_CAT: {
                    getActivity().setTheme(R.style.Theme_Leanback_VerticalGrid);
                    // These casts rely on createRows storing a SetgetVodMainPageCategory for
                    // VOD_CAT, a SetgetMovies for VOD_MOVIE and a SetgetEpisodes for VOD_TV_SHOW
                    // as the main object.
                    SetgetVodMainPageCategory vodCat = (SetgetVodMainPageCategory) card.getMainObject();
                    // Category id and name go into static fields before the launch; the name is
                    // also sent as the "cat" extra.
                    VodMainPageFragment.vod_category_id = vodCat.getCat_id();
                    VodMainPageFragment.vod_category_name = vodCat.getName(getActivity());
                    Intent in = new Intent(getActivity(),
                            NewVodSubCategoryActivity.class);
                    in.putExtra("cat", vodCat.getName(getActivity()));
                    getActivity().startActivity(in);
                    break;
                }
                case VOD_MOVIE: {
                    SetgetMovies setgetmovies = (SetgetMovies) card.getMainObject();
                    // The shared movie playlist is created on first use, then emptied and refilled
                    // with every movie from the new-VOD reply, not only the clicked one.
                    if (VodSubcategoryMoviesFragment.vodMovieVideoPlayList == null) {
                        VodSubcategoryMoviesFragment.vodMovieVideoPlayList = new ArrayList<>();
                    }
                    VodSubcategoryMoviesFragment.vodMovieVideoPlayList.clear();
                    VodSubcategoryMoviesFragment.vodMovieVideoPlayList.addAll(vodallMoviesArrayList == null ? new ArrayList<>() : vodallMoviesArrayList);

                    // Player inputs are set as statics before startActivity.
                    VodMovieVideoPlayActivity.flag_delete = true;
                    VodMovieVideoPlayActivity.isinfav = setgetmovies.getMovies_isinfav();
                    VodMovieVideoPlayActivity.movie_play_cat = getActivity().getString(R.string.whats_new_in_movie);
                    VodMovieVideoPlayActivity.vodid = setgetmovies.getMovies_id();

                    Intent intent = new Intent(getActivity(),
                            VodMovieVideoPlayActivity.class);
                    getActivity().startActivity(intent);
                    break;
                }
                case VOD_TV_SHOW: {
                    SetgetEpisodes setgetepisodes = (SetgetEpisodes) card.getMainObject();
                    VodTvShowVideoFragment.selecte_epi_id = setgetepisodes.getEpisode_id();
                    VodTvShowVideoFragment.selecte_epiyear = setgetepisodes.getEpisode_year();
                    VodTvShowVideoFragment.selecte_epi_genre = setgetepisodes.getEpisode_genre();
                    VodTvShowVideoFragment.selecte_epi_vodlist = setgetepisodes.getEpisode_vodlist();
                    VodTvShowVideoFragment.selecte_epi_name = setgetepisodes.getEpisode_name(getActivity());
                    // A description holding the text "null" is shown as the not-available string;
                    // any other value, including the parse-time fallback, is copied as is.
                    if (setgetepisodes.getEpisode_description().equalsIgnoreCase("null")) {
                        VodTvShowVideoFragment.selecte_epi_description = getActivity().getString(R.string.info_not_available);
                    } else {
                        VodTvShowVideoFragment.selecte_epi_description = setgetepisodes.getEpisode_description();
                    }
                    VodTvShowVideoFragment.selecte_epi_created = setgetepisodes.getEpisode_created();
                    VodTvShowVideoFragment.selecte_epi_updated = setgetepisodes.getEpisode_updated();
                    VodTvShowVideoFragment.selecte_epi_views = setgetepisodes.getEpisode_views();
                    VodTvShowVideoFragment.selecte_epi_length = setgetepisodes.getEpisode_length();
                    VodTvShowVideoFragment.selecte_epi_stars = setgetepisodes.getEpisode_stars();
                    VodTvShowVideoFragment.selecte_epi_showpic = setgetepisodes.getEpisodes_pic();
                    VodTvShowVideoFragment.selecte_epi_year = setgetepisodes.getEpisode_year();
                    VodTvShowVideoFragment.season_name = setgetepisodes.getSeason_name(getActivity());
                    // The show name goes to VodSubcategoryFragment's static field, not to the
                    // video fragment.
                    VodSubcategoryFragment.vod_subcategory_name = setgetepisodes.getTvshow_name(getActivity());

                    Intent i = new Intent(getActivity(),
                            TvShowPlayActivity.class);
                    getActivity().startActivity(i);
                }
                break;
            }
        });
    }

    private void setupRowAdapter() {
        // The adapter is attached empty; rows appear only when the request chain finishes.
        mRowsAdapter = new ArrayObjectAdapter(new ShadowRowPresenterSelector());
        setAdapter(mRowsAdapter);
        // Starts the chain: categories, then new VOD, then rows.
        getVodCategories();
    }


    void getVodCategories() {
        // A well-formed reply continues through vodCategoryProcessing, which itself issues the
        // new-VOD request.
        ServerApi.General.vodCatMain(getActivity(), s -> {
            try {
                // If the body is not JSON, no category is read, but the new-VOD request is still
                // made, as for a reply without "results".
                vodCategoryProcessing(new JSONObject(s));
            } catch (JSONException e) {
                e.printStackTrace();
                getAllEpisodesMovies();
            }
        });
    }


    /**
     * Each entry of "results" becomes one category whose string fields come from optString, so
     * missing keys give empty strings. Example: three entries where the second is not an object
     * yield two categories, because the inner catch skips only that entry.
     */
    private void vodCategoryProcessing(JSONObject response) {
        System.out.println("Response for Vode Categories --------------------" + response.toString());

        try {

            // A missing or non-array "results" is caught below, leaving the list unchanged.
            JSONArray resultsArray = response.getJSONArray("results");
            for (int i = 0; i < resultsArray.length(); i++) {
                try {


                    JSONObject resultsObj = resultsArray.getJSONObject(i);

                    SetgetVodMainPageCategory categoryData = new SetgetVodMainPageCategory();


                    categoryData.setCat_id(resultsObj.optString("id"));
                    categoryData.setName(resultsObj.optString("name"));
                    categoryData.setEname(resultsObj.optString("ename"));
                    categoryData.setStars(resultsObj.optString("stars"));
                    categoryData.setYear(resultsObj.optString("year"));
                    categoryData.setDescription(resultsObj.optString("description"));
                    categoryData.setShowpic(resultsObj.optString("showpic"));


                    vodCategoryList.add(categoryData);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached whether or not parsing succeeded, so the new-VOD request is made only after
        // categories are in the list.
        getAllEpisodesMovies();
    }


    void getAllEpisodesMovies() {
        // Sends the saved session id, or an empty string if none is saved.
        ServerApi.General.vodNew(activity, logindetails.getString("sid", ""), s -> {
            try {
                // If this body is not JSON, the rows are still built, without episodes and movies.
                allEpisodesMoviesProcessing(new JSONObject(s));
            } catch (JSONException e) {
                e.printStackTrace();
                allEpisodesMoviesProcessing(new JSONObject());
            }
        });
    }


    /**
     * Parses results.newvodms.episodes and .movies into the two lists, then merges season and show
     * data from results.cates. A failure in these outer steps jumps to the final catch and keeps
     * what was already added: for example, with no "movies" array the episodes stay but "cates" is
     * never read, so they carry no season or show names. Images are preloaded and rows built in
     * every case.
     */
    private void allEpisodesMoviesProcessing(JSONObject response) {

        try {


            JSONObject resultsobjact = response.getJSONObject("results");

            JSONObject newvodmsobj = resultsobjact.getJSONObject("newvodms");

            JSONArray episodes_JsonArr = newvodmsobj.getJSONArray("episodes");
            for (int i = 0; i < episodes_JsonArr.length(); i++) {
                try {


                    JSONObject episodes_Jsonobj = episodes_JsonArr.getJSONObject(i);

                    SetgetEpisodes episodesListData = new SetgetEpisodes();
                    // Missing keys give false and 0 here; string fields fall back to the stated
                    // default, or to an empty string where none is given.
                    episodesListData.isAlreadySeen(episodes_Jsonobj.optBoolean("isAlreadySeen"));
                    episodesListData.seenPos(episodes_Jsonobj.optInt("position"));
                    episodesListData.setEpisode_id(episodes_Jsonobj.optString("id"));
                    // Every parsed episode starts as not playing.
                    episodesListData.setIsplaying("false");
                    episodesListData.setEpisode_year(episodes_Jsonobj.optString("year", ""));
                    episodesListData.setEpisode_genre(episodes_Jsonobj.optString("genre", activity.getString(R.string.info_not_available)));


                    episodesListData.setEpisode_approve(episodes_Jsonobj.optString("approve", ""));

                    episodesListData.setEpisode_name(episodes_Jsonobj.optString("name"));

                    episodesListData.setEpisode_ename(episodes_Jsonobj.optString("ename"));

                    episodesListData.setEpisodeno(episodes_Jsonobj.optString("episodeno"));

                    episodesListData.setEpisode_description(episodes_Jsonobj.optString("description", activity.getString(R.string.info_not_available)));
                    episodesListData.setEpisode_vodlist(episodes_Jsonobj.optString("vodlist", ""));


                    episodesListData.setCateid(episodes_Jsonobj.optString("cateid", ""));


                    episodesListData.setEpisode_isinfav(episodes_Jsonobj.optString("isinfav", "0"));
                    episodesListData.setEpisode_length(episodes_Jsonobj.optString("length", "0"));


                    episodesListData
                            .setEpisode_views(episodes_Jsonobj.optString("views", activity.getString(R.string.info_not_available)));

                    episodesListData.setEpisode_created(episodes_Jsonobj.optString("created", ""));


                    episodesListData.setEpisode_updated(episodes_Jsonobj.optString("update", ""));
                    episodesListData.setEpisodes_pic(episodes_Jsonobj.optString("pic"));
                    episodesListData.setEpisode_stars(episodes_Jsonobj.optString("stars", ""));


                    episodesListData.setEpisode_isinfav(episodes_Jsonobj.optString("isinfav", "0"));


                    vodallEpisodesArrayList.add(episodesListData);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            JSONArray movies_JsonArr = newvodmsobj.getJSONArray("movies");
            for (int i = 0; i < movies_JsonArr.length(); i++) {
                try {


                    JSONObject moviesJsonobj = movies_JsonArr.getJSONObject(i);

                    SetgetMovies moviesListData = new SetgetMovies();
                    moviesListData.isAlreadySeen(moviesJsonobj.optBoolean("isAlreadySeen"));
                    moviesListData.seenPos(moviesJsonobj.optInt("position"));

                    moviesListData.setMovies_id(moviesJsonobj.optString("id"));
                    moviesListData.setMovies_genre(moviesJsonobj.optString("genre", activity.getString(R.string.info_not_available)));
                    moviesListData.setMovies_year(moviesJsonobj.optString("year", activity.getString(R.string.info_not_available)));
                    moviesListData.setMovies_name(moviesJsonobj.optString("name"));
                    moviesListData.setMovies_ename(moviesJsonobj.optString("ename"));
                    moviesListData.setMovies_isinfav(moviesJsonobj.optString("isinfav", "0"));
                    moviesListData.setCreated(moviesJsonobj.optString("created", "0"));


                    moviesListData.setMovies_description(moviesJsonobj.optString("description", activity.getString(R.string.info_not_available)));
                    moviesListData.setViews(moviesJsonobj.optString("views", ""));

                    moviesListData.setMovies_length(moviesJsonobj.optString("length", ""));

                    // Stars default to "0.0", which createRows parses into the card's rating.
                    moviesListData.setMovies_stars(moviesJsonobj.optString("stars", "0.0"));

                    moviesListData.setMovies_pic(moviesJsonobj.optString("pic"));


                    vodallMoviesArrayList.add(moviesListData);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            JSONObject catjsonobject = resultsobjact.getJSONObject("cates");


            // Each category entry holds [season, tv show]; copy them onto the matching episodes
            for (int k = 0; k < vodallEpisodesArrayList.size(); k++) {
                Iterator<String> iter = catjsonobject.keys();
                while (iter.hasNext()) {
                    String key = iter.next();

                    if (vodallEpisodesArrayList.get(k).getCateid().equalsIgnoreCase(key)) {
                        JSONArray jsonarray = catjsonobject.getJSONArray(key);

                        JSONObject seasonjsonobj = jsonarray.getJSONObject(0);
                        JSONObject tvshowjsonobj = jsonarray.getJSONObject(1);


                        vodallEpisodesArrayList.get(k).setSeason_id(seasonjsonobj.optString("id"));
                        vodallEpisodesArrayList.get(k).setSeason_name(seasonjsonobj.optString("name"));
                        vodallEpisodesArrayList.get(k)
                                .setSeason_ename(seasonjsonobj.optString("ename"));
                        vodallEpisodesArrayList.get(k).setSeason_description(seasonjsonobj.optString("description"));

                        vodallEpisodesArrayList.get(k).setTvshow_id(tvshowjsonobj.optString("id"));
                        vodallEpisodesArrayList.get(k).setTvshow_name(tvshowjsonobj.optString("name"));
                        vodallEpisodesArrayList.get(k).setTvshow_ename(tvshowjsonobj.optString("ename"));

                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();


        }

        // Picture paths become URLs by prefixing "http:", the same strings createRows gives the
        // cards, and are preloaded before the rows are built.
        List<String> episodeImages = new ArrayList<>();
        for (SetgetEpisodes a : vodallEpisodesArrayList)
            episodeImages.add("http:" + a.getEpisodes_pic());
        ImageCacheUtil.with(getActivity()).preload(episodeImages);

        List<String> movieImages = new ArrayList<>();
        for (SetgetMovies b : vodallMoviesArrayList)
            movieImages.add("http:" + b.getMovies_pic());
        ImageCacheUtil.with(getActivity()).preload(movieImages);
        // Rows are built from whatever the lists hold, so a failed or empty reply still yields
        // three rows, just without cards.
        createRows();
        startEntranceTransition();
    }

    /**
     * Left and right return the focused view, so focus stays put; up returns the host's VOD tab;
     * other directions return null, which leaves the search to the frame's default, as does up
     * when the tab is not found. Does nothing if the fragment has no view yet.
     */
    public void workaroundFocus() {
        if (getView() != null) {
            final View vodTab = activity.findViewById(R.id.tv_vod);
            BrowseFrameLayout browseFrame = getView().findViewById(R.id.browse_frame);
            // Keep focus inside on left/right, send it to the VOD tab on up
            browseFrame.setOnFocusSearchListener((focused, direction) -> {
                if (direction == View.FOCUS_LEFT || direction == View.FOCUS_RIGHT) return focused;
                else if (direction == View.FOCUS_UP) return vodTab;
                return null;
            });
        }
    }
    /**
     * Rebuilds the adapter as category, episode and movie rows, in that order.
     */
    private void createRows() {
        mRowsAdapter.clear();

        CardRow cr = new CardRow();

        cr.setmTitle(activity.getString(R.string.cat_vod_lib));

        List<Card> cards = new ArrayList<>();
        for (SetgetVodMainPageCategory s : vodCategoryList) {
            Card card = new Card();
            card.setTitle(s.getName(getActivity()));
            // Category images use the same "http:" prefix as the episode and movie cards.
            card.setLocalImageResource("http:" + s.getShowpic());
            card.setType(Card.Type.VOD_CAT);
            card.setMainObject(s);
            cards.add(card);
        }

        cr.setmCards(cards);
        mRowsAdapter.add(createCardRow(cr));

        CardRow cr1 = new CardRow();

        // The episode row gets its title only while the fragment is added; otherwise the title is
        // left unset.
        if (isAdded()) {
            cr1.setmTitle(activity.getString(R.string.whats_new_series_program));
        }
        List<Card> cards1 = new ArrayList<>();
        for (SetgetEpisodes s : vodallEpisodesArrayList) {
            Card card = new Card();
            card.setDescription(s.getEpisode_name(getActivity()));
            card.setLocalImageResource("http:" + s.getEpisodes_pic());
            // Titles read "show - season" after trimming each part, e.g. " Show " and "S1 " give
            // "Show - S1".
            card.setTitle(s.getTvshow_name(getActivity()).trim() + " - " + s.getSeason_name(getActivity()).trim());
            card.setType(Card.Type.VOD_TV_SHOW);
            // watched mirrors the isAlreadySeen flag parsed from the reply.
            card.watched = s.isAlreadySeen();

            card.setMainObject(s);
            cards1.add(card);
        }

        cr1.setmCards(cards1);
        mRowsAdapter.add(createCardRow(cr1));

        CardRow cr2 = new CardRow();

        cr2.setmTitle(activity.getString(R.string.whats_new_movies));
        List<Card> cards2 = new ArrayList<>();
        for (SetgetMovies s : vodallMoviesArrayList) {
            Card card = new Card();
            card.setTitle(s.getMovies_name(getActivity()));
            card.setLocalImageResource("http:" + s.getMovies_pic());
            card.setDescription(s.getMovies_year());
            // Stars text such as "4.5" becomes the card's rating through Constant.parseFloat.
            card.setRating(Constant.parseFloat(s.getMovies_stars()));
            card.setMainObject(s);
            card.watched = s.isAlreadySeen();

            card.setType(Card.Type.VOD_MOVIE);
            cards2.add(card);
        }

        cr2.setmCards(cards2);
        mRowsAdapter.add(createCardRow(cr2));

        // Focus is requested only once all three rows are in the adapter.
        if (getView() != null)
            getView().requestFocus();
    }

    /**
     * Maps a CardRow type to a leanback row: 1 gives a titled section header, 2 a divider, and any
     * other value a list row whose own adapter holds the cards, drawn by a CardPresenterSelector.
     * Cards are ignored for types 1 and 2.
     */
    private Row createCardRow(CardRow cardRow) {
        Row row = null;
        HeaderItem header = null;
        switch (cardRow.getType()) {
            case 1:
                row = new SectionRow(new HeaderItem(cardRow.getTitle()));
                break;
            case 2:
                row = new DividerRow();
                break;
            default:
                CardPresenterSelector cardPresenter = new CardPresenterSelector(getActivity());
                ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(cardPresenter);
                for (Card card : cardRow.getCards()) {
                    listRowAdapter.add(card);
                }
                header = new HeaderItem(cardRow.getTitle());
                row = new CardListRow(header, listRowAdapter, cardRow);
                break;
        }
        return row;
    }
}
