/*
 * Shows the movies of one VOD subcategory as a seven-column Leanback grid of cards, loading them
 * from the server one page at a time. onCreate builds the presenter and adapter and asks for page
 * one. Each server reply is parsed into SetgetMovies objects, which createRows appends both to
 * listGridViewCategories and, as cards, to the adapter. Selecting a card in the last loaded row
 * asks for the next page. Clicking a card sets static fields on VodMovieVideoPlayActivity and then
 * starts it. The subcategory id comes from a static field of VodSubcategoryFragment, and the
 * session id comes from the "logindetails" preferences.
 */
package israel14.androidradio.v2.vod.movie;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.app.VerticalGridSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BrowseFrameLayout;
import androidx.leanback.widget.FocusHighlight;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridPresenter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.core.content.ContextCompat;
import android.util.Log;
import android.view.View;

import israel14.androidradio.R;
import israel14.androidradio.activities.players.VodMovieVideoPlayActivity;
import israel14.androidradio.fragments.vod.VodSubcategoryFragment;
import israel14.androidradio.models.SetgetMovies;
import israel14.androidradio.server.ServerApi;
import israel14.androidradio.server.model.request.CatListRequest;
import israel14.androidradio.tools.SettingManager;
import israel14.androidradio.utils.Constant;
import israel14.androidradio.v2.BaseActivity;
import israel14.androidradio.v2.model.Card;
import israel14.androidradio.v2.presenters.base.CardPresenterSelector;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own selection and click listener for the grid, and nearly every step goes
 * through the attached BaseActivity.
 */
public class NewVodSubMovFragment extends VerticalGridSupportFragment implements OnItemViewSelectedListener, OnItemViewClickedListener {

    /**
     * Focus zoom given to the grid presenter for the card under focus.
     */
    private static final int ZOOM_FACTOR = FocusHighlight.ZOOM_FACTOR_MEDIUM;
    /**
     * Cards per row; it also sizes each page (with PAGE_ROW_COUNT) and sets how near the end a
     * selection must be to load more.
     */
    private static final int COLUMNS = 7;

    private ArrayObjectAdapter mAdapter;
    /**
     * Every movie loaded so far across all pages, in arrival order; its size drives the last-row
     * check in onItemSelected, so it must grow in step with the adapter.
     */
    private ArrayList<SetgetMovies> listGridViewCategories;
    /**
     * Next card id; ids start at 0 and rise by one per card added, so a card's id equals its index
     * in listGridViewCategories.
     */
    int cardId = 0;
    private BaseActivity activity;
    private SettingManager settings;

    private FragmentManager.FragmentLifecycleCallbacks lifecycler;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast makes attaching to anything but a BaseActivity fail at once.
        activity = (BaseActivity) context;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.i("OPENING_FRAGMENT", "NewVodSubMovFragment");

        if(view != null)
            view.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.black));

        // Whenever any VerticalGridSupportFragment starts, its grid frame gets a custom focus
        // rule: left and right return the view being searched from, so focus stays put; up jumps
        // to the activity's tv_fav view; down returns null. A view made again drops the earlier
        // callbacks first.
        if (lifecycler != null)
            activity.getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(lifecycler);
        lifecycler = new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentStarted(@NonNull FragmentManager fm, @NonNull Fragment f) {
                if (f instanceof VerticalGridSupportFragment) {
                    BrowseFrameLayout grid_frame = f.getView().findViewById(R.id.grid_frame);

                    // tv_fav is looked up once, when the grid fragment starts, and that view is
                    // the one every later upward search returns.
                    View viewToFocus = activity.findViewById(R.id.tv_fav);
                    grid_frame.setOnFocusSearchListener(new BrowseFrameLayout.OnFocusSearchListener() {
                        @Override
                        public View onFocusSearch(View view, int direction) {
                            Log.i("DevoloTest", "SUBCAT: " + direction);

                            switch (direction) {
                                case View.FOCUS_LEFT:
                                case View.FOCUS_RIGHT:
                                    return view;
                                case View.FOCUS_UP:
                                    return viewToFocus;
                                case View.FOCUS_DOWN:
                                    return null;
                            }

                            // Null here, as for down, lets BrowseFrameLayout fall back to its
                            // normal focus search.
                            return null;
                        }
                    });
                }
            }
        };

        if(activity != null) {
            // Registered recursively, so fragments nested in child managers are matched too;
            // removed again in onDestroy, and when the view is made again.
            activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(lifecycler, true);
            // settings is only created when an activity is attached, and the layout-direction step
            // below reads it.
            settings = new SettingManager(activity);
        }

        // Under the Hebrew setting the grid goes right-to-left; in both branches the title is set
        // to the opposite direction of the grid.
        if(settings.isHeb()) {
            view.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            getTitleView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        else {
            view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            getTitleView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the recursive callbacks registered in onViewCreated so they stop changing grid
        // frames once this fragment is gone.
        activity.getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(lifecycler);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listGridViewCategories = new ArrayList<>();
        // Must be read before setupRowAdapter, because that requests page one at once, and the
        // request reads "sid" from these preferences.
        logindetails = getActivity().getSharedPreferences("logindetails", Context.MODE_PRIVATE);
        setSelectedPosition(0);
        setupRowAdapter();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is taken from the "cat" intent extra when the activity has one, otherwise from
        // the player activity's static movie_play_cat.
        if (getActivity() != null && getActivity().getIntent() != null && getActivity().getIntent().hasExtra("cat"))
            setTitle(getActivity().getIntent().getStringExtra("cat"));
        else
            setTitle(VodMovieVideoPlayActivity.movie_play_cat);
        // Asks for focus so remote keys reach the grid as soon as the fragment resumes.
        if (getView() != null)
            getView().requestFocus();
    }

    /**
     * Puts a focus rule straight on this fragment's own grid frame: left and right keep focus
     * where it is, while up and down return null and so leave the search to the default; does
     * nothing before the view exists.
     */
    public void workaroundFocus(){
        if(getView() != null) {
            BrowseFrameLayout grid_frame = getView().findViewById(R.id.grid_frame);

            grid_frame.setOnFocusSearchListener((view, direction) -> {
                Log.i("DevoloTest", "SUBCAT: " + direction);

                switch (direction) {
                    case View.FOCUS_LEFT:
                    case View.FOCUS_RIGHT:
                        return view;
                    case View.FOCUS_UP:
                        return null;
                    case View.FOCUS_DOWN:
                        return null;
                }

                return null;
            });
        }
    }

    /**
     * Runs from onCreate, after onAttach has set activity, which CardPresenterSelector needs;
     * listeners and grid presenter are set before the adapter is attached and page one is
     * requested.
     */
    private void setupRowAdapter() {
        VerticalGridPresenter presenter = new VerticalGridPresenter(ZOOM_FACTOR, false);
        presenter.setNumberOfColumns(COLUMNS);
        setOnItemViewSelectedListener(this);
        setOnItemViewClickedListener(this);
        setGridPresenter(presenter);
        CardPresenterSelector cardPresenter = new CardPresenterSelector(activity);
        mAdapter = new ArrayObjectAdapter(cardPresenter);
        setAdapter(mAdapter);
        GetMoviesList("1");
    }

    private SharedPreferences logindetails;

    /**
     * Fetches a page without setting loading or mo; a reply that is not valid JSON still reaches
     * createRows with an empty list, so focus and the entrance transition still run.
     */
    void GetMoviesList(final String page) {
        CatListRequest request = new CatListRequest();
        request.sid = logindetails.getString("sid", "");
        request.id = VodSubcategoryFragment.vod_subcategory_id;
        request.gs = "1";
        request.page = String.valueOf(page);
        // With PAGE_ROW_COUNT 10 and COLUMNS 7, each request asks for 70 movies.
        request.pagesize = String.valueOf(PAGE_ROW_COUNT * COLUMNS);

        ServerApi.General.getCatList(getActivity(), request, response -> {
            try {
                movieList(new JSONObject(response));
            } catch (JSONException e) {
                e.printStackTrace();
                createRows(new ArrayList<>());
            }
        });
    }

    /**
     * Handles the first page only: totp sets the total page count and the current page is reset to
     * 1. totp is read before the vodms array, so a reply without it adds no movies; one bad entry
     * is skipped alone, and whatever was parsed still goes to createRows.
     */
    private void movieList(JSONObject responseObj) {
        List<SetgetMovies> movies = new ArrayList<>();
        System.out.println("Vod Subcategory Movie Videoplay List response ----------------" + responseObj.toString());
        try {
            JSONObject getjsonobj = responseObj.getJSONObject("results").getJSONObject("subshows");
            String strTotPage = getjsonobj.getString("totp");
            nTotalPageCnt = Constant.parseInt(strTotPage);
            nCurPageNo = 1;

            JSONArray getarr = getjsonobj.getJSONArray("vodms");
            for (int i = 0; i < getarr.length(); i++) {
                try {
                    JSONObject object = getarr.getJSONObject(i);

                    SetgetMovies listsetget = new SetgetMovies();
                    listsetget.setMovies_id(object.optString("id"));
                    listsetget.setMovies_year(object.optString("year"));
                    listsetget.setMovies_name(object.optString("name"));
                    listsetget.setMovies_ename(object.optString("ename"));
                    listsetget.setMovies_description(object.optString("description"));
                    listsetget.setCreated(object.optString("created"));
                    // Missing genre or length show the not-available text, missing views show "0",
                    // and missing stars show "0.0".
                    listsetget.setMovies_genre(object.optString("genre", getString(R.string.info_not_available)));
                    listsetget.setViews(object.optString("views", "0"));
                    listsetget.setMovies_length(object.optString("length", getString(R.string.info_not_available)));
                    listsetget.setMovies_stars(object.optString("stars", "0.0"));
                    listsetget.setMovies_isinfav(object.optString("isinfav", "0"));
                    listsetget.setMovies_pic(object.optString("showpic"));
                    // An absent isAlreadySeen or position reads as false or 0.
                    listsetget.isAlreadySeen(object.optBoolean("isAlreadySeen"));
                    listsetget.seenPos(object.optInt("position"));

                    movies.add(listsetget);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        createRows(movies);
    }

    /**
     * Fetches a later page with mo "20" added. loading is set here and cleared when the reply
     * arrives, before parsing, so a failed parse still lets a later selection ask again.
     */
    void GetMoviesListPage(final String page) {
        CatListRequest request = new CatListRequest();
        request.sid = logindetails.getString("sid", "");
        request.id = VodSubcategoryFragment.vod_subcategory_id;
        request.gs = "1";
        request.mo = "20";
        request.page = String.valueOf(page);
        request.pagesize = String.valueOf(PAGE_ROW_COUNT * COLUMNS);

        loading = true;
        ServerApi.General.getCatList(getActivity(), request, response -> {
            loading = false;
            try {
                moviePageList(new JSONObject(response));
            } catch (JSONException e) {
                e.printStackTrace();
                createRows(new ArrayList<>());
            }
        });
    }

    /**
     * Leaves nTotalPageCnt untouched and advances nCurPageNo only when the page holds at least one
     * movie; after an empty page the counter stays put, so the same page is asked for on the next
     * last-row selection.
     */
    private void moviePageList(JSONObject responseObj) {
        List<SetgetMovies> movies = new ArrayList<>();
        System.out.println("Vod Movie Videoplay PAGE List response ----------------" + responseObj.toString());
        try {
            JSONObject getjsonobj = responseObj.getJSONObject("results").getJSONObject("subshows");
            JSONArray getarr = getjsonobj.getJSONArray("vodms");

            if(getarr.length() > 0)
                nCurPageNo++;

            for (int i = 0; i < getarr.length(); i++) {
                try {
                    JSONObject object = getarr.getJSONObject(i);

                    SetgetMovies listsetget = new SetgetMovies();
                    listsetget.setMovies_id(object.optString("id"));
                    listsetget.setMovies_year(object.optString("year"));
                    listsetget.setMovies_genre(object.optString("genre", getString(R.string.info_not_available)));
                    listsetget.setMovies_name(object.optString("name"));
                    listsetget.setMovies_ename(object.optString("ename"));
                    listsetget.setMovies_description(object.optString("description"));
                    listsetget.setCreated(object.optString("created"));
                    // Unlike the first page, missing views and length become empty strings here.
                    listsetget.setViews(object.optString("views", ""));
                    listsetget.setMovies_length(object.optString("length", ""));
                    listsetget.setMovies_stars(object.optString("stars", "0.0"));
                    listsetget.setMovies_isinfav(object.optString("isinfav", "0"));
                    listsetget.setMovies_pic(object.optString("showpic"));
                    listsetget.isAlreadySeen(object.optBoolean("isAlreadySeen"));
                    listsetget.seenPos(object.optInt("position"));

                    movies.add(listsetget);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        createRows(movies);
    }

    /**
     * Appends the batch to the list and, as cards, to the adapter, numbering cards from cardId. A
     * showpic value beginning with "//" becomes an http: URL, and stars are turned into the card
     * rating. Focus, the entrance transition and disableFocus(0) run after every batch, empty ones
     * included.
     */
    private void createRows(List<SetgetMovies> listsetgets) {
        listGridViewCategories.addAll(listsetgets);
        for (SetgetMovies movie : listsetgets) {

            Card c = new Card();

            c.setId(cardId);
            c.setTitle(movie.getMovies_name(activity));
            c.setLocalImageResource("http:" + movie.getMovies_pic());

            c.setType(Card.Type.VOD_MOVIE);
            c.setDescription(movie.getMovies_year());
            c.setRating(Constant.parseFloat(movie.getMovies_stars()));
            c.setMainObject(movie);
            c.watched = movie.isAlreadySeen();

            cardId++;
            mAdapter.add(c);
        }
        if (getView() != null)
            getView().requestFocus();
        startEntranceTransition();
        // Runs after the cards are added, including for an empty batch.
        activity.disableFocus(0);
    }

    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        // Non-card items are ignored.
        if (!(item instanceof Card)) return;
        clickedCard = (Card) item;
        SetgetMovies movies = (SetgetMovies) clickedCard.getMainObject();
        // The chosen movie reaches the player through its static fields, not intent extras, so
        // these must be set before startActivity.
        VodMovieVideoPlayActivity.isinfav = movies.getMovies_isinfav();
        VodMovieVideoPlayActivity.vodid = movies.getMovies_id();
        VodMovieVideoPlayActivity.flag_delete = true;
        getActivity().startActivity(new Intent(getActivity(), VodMovieVideoPlayActivity.class));
    }

    private Card clickedCard;
    /**
     * Grid rows per requested page.
     */
    private int PAGE_ROW_COUNT = 10;


    /**
     * Total pages from the first reply; while it is 0, before that reply, no later page is
     * requested.
     */
    private int nTotalPageCnt = 0;
    /**
     * Pages loaded so far; set to 1 by the first reply and raised by each non-empty later page.
     */
    private int nCurPageNo = 0;
    /** A later page is on its way; no other is asked for until it arrives. */
    private boolean loading;

    @Override
    public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        if (!(item instanceof Card)) return;

        Card card = (Card)item;

        if(card != null) {
            // Request the next page once the selection reaches the last loaded row;
            // the page counter itself advances only when the page arrives
            if(card.getId() >= (listGridViewCategories.size() - COLUMNS)) {
                // With 70 items loaded, selecting a card with id 63 to 69 (the last row) requests
                // page nCurPageNo + 1, but only while it is below nTotalPageCnt and no page is on
                // its way.
                int nextPageNo = nCurPageNo;
                if(nextPageNo < nTotalPageCnt && !loading){
                    nextPageNo++;
                    // nCurPageNo itself is left alone here; moviePageList raises it only when the
                    // page arrives with movies.
                    GetMoviesListPage(String.valueOf(nextPageNo));
                }
            }
        }
    }
}
