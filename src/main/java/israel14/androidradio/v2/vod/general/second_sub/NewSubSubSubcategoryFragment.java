/*
 * Shows a five-column Leanback grid of VOD items fetched from the server one page at a time.
 * onCreate builds the adapter and requests page 1; each response is parsed by getSubProcessing
 * into SetgetVodSubcategory models, and createRows turns them into Card objects appended to the
 * adapter. Selecting a card in the last COLUMNS positions of the loaded list requests the next
 * page, guarded by the loading flag and the page counters the parser updates. Clicking a card
 * stores its details in static fields of other classes and opens a TV-show or movie screen,
 * passing a breadcrumb title in the "cat" extra. A fragment lifecycle callback registered in
 * onViewCreated and removed in onDestroy steers D-pad focus at the grid's edges.
 */
package israel14.androidradio.v2.vod.general.second_sub;

import android.app.Activity;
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
import israel14.androidradio.fragments.vod.VodSubSubSubcategoryFragment;
import israel14.androidradio.fragments.vod.VodSubcategoryFragment;
import israel14.androidradio.fragments.vod.VodTvShowVideoFragment;
import israel14.androidradio.models.SetgetVodSubcategory;
import israel14.androidradio.server.ServerApi;
import israel14.androidradio.server.model.request.VodSubCatRequest;
import israel14.androidradio.tools.SettingManager;
import israel14.androidradio.utils.Constant;
import israel14.androidradio.v2.BaseActivity;
import israel14.androidradio.v2.model.Card;
import israel14.androidradio.v2.presenters.base.CardPresenterSelector;
import israel14.androidradio.v2.vod.movie.NewVodSubMovieActivity;
import israel14.androidradio.v2.vod.tvshow.NewVodTvShowActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewSubSubSubcategoryFragment extends VerticalGridSupportFragment implements OnItemViewSelectedListener, OnItemViewClickedListener {
    /**
     * Used for the grid width, for the page size sent to the server (PAGE_ROW_COUNT * COLUMNS) and
     * for the near-end trigger in onItemSelected.
     */
    private static final int COLUMNS = 5;
    private static final int ZOOM_FACTOR = FocusHighlight.ZOOM_FACTOR_MEDIUM;
    /**
     * Id given to the next card; it equals the card's index in listGridViewCategories.
     */
    int cardIndex=0;
    private BaseActivity activity;
    /**
     * Every model loaded so far, in arrival order; its size decides when onItemSelected asks for
     * another page.
     */
    private ArrayList<SetgetVodSubcategory> listGridViewCategories;
    private SharedPreferences logindetails;
    /**
     * Created once in setupRowAdapter; each page only appends to it.
     */
    private ArrayObjectAdapter mAdapter;
    private Card clickedCard;

    /**
     * Kept in a field so the same callback object can be unregistered when the view is made again
     * and in onDestroy.
     */
    private FragmentManager.FragmentLifecycleCallbacks lifecycler ;

    // Paging
    private int PAGE_ROW_COUNT = 10;    // Page Size(row count)
    /**
     * Read from "totp" only while it is still 0, so a 0 from the first page means the next page's
     * value is read instead.
     */
    private int nTotalPageCnt = 0;      // Total Page Count - set only once
    /**
     * Counts only pages that returned at least one item; the next request asks for nCurPageNo + 1.
     */
    private int nCurPageNo = 0;         // Current Page Number
    /**
     * Set once a page brings fewer than 50 items (10 rows x 5 columns) and never cleared.
     */
    private boolean bLoadToEnd = false; // Load to end flag
    /**
     * Set before each request and cleared when its response arrives, so repeated selections do not
     * send a second request for the same page.
     */
    private boolean loading;            // A page is on its way
    private SettingManager settings;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onCreate, so setupRowAdapter can already use activity; a host that
        // is not a BaseActivity throws ClassCastException here.
        this.activity = (BaseActivity) context;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.i("OPENING_FRAGMENT", "NewSubSubSubcategoryFragment");
        if(view!=null)
            view.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.black));
        // A view made again drops the earlier callbacks first.
        if (lifecycler != null)
            activity.getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(lifecycler);
        // Registered on the activity's fragment manager, so it runs for every started fragment
        // there and filters by type below.
        lifecycler = new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentStarted(@NonNull FragmentManager fm, @NonNull final Fragment f) {
                if (f instanceof VerticalGridSupportFragment) {
                    // The view in the activity that receives focus when the user presses Up from
                    // the grid.
                    final View viewToFocus = activity.findViewById(R.id.tv_fav);
                    final BrowseFrameLayout browseFrameLayout = f.getView().findViewById(R.id.grid_frame);
                    browseFrameLayout.setOnFocusSearchListener(new BrowseFrameLayout.OnFocusSearchListener() {
                        @Override
                        public View onFocusSearch(View focused, int direction) {
                            Log.i("DevoloTest", "SUBCAT: " + direction);
                            // A left or right search that reaches this frame keeps focus on the
                            // current view instead of leaving the grid sideways.
                            if(direction==View.FOCUS_LEFT || direction==View.FOCUS_RIGHT)
                                return focused;
                            else if(direction==View.FOCUS_UP)
                                return viewToFocus;
                            // Null lets BrowseFrameLayout fall back to its default focus search,
                            // so Down behaves normally.
                            return null;
                        }
                    });
                }
            }
        };
        // The true flag makes the callback run for nested child fragments too.
        activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(lifecycler,true);
        settings = new SettingManager(getActivity());
        // The grid and the title view always get opposite layout directions: RTL grid with LTR
        // title for Hebrew, the reverse otherwise.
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
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the callback from running for other fragments after this one is gone.
        activity.getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(lifecycler);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        listGridViewCategories = new ArrayList<>();
        logindetails = getActivity().getSharedPreferences("logindetails", Activity.MODE_PRIVATE);
        // setupRowAdapter sends the first page request from onCreate, before the view exists;
        // results arrive through the callback later.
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
        // The title prefers the "cat" breadcrumb extra from the launching intent and falls back to
        // the static Cat_name.
        if (getActivity() != null && getActivity().getIntent() != null && getActivity().getIntent().hasExtra("cat"))
            setTitle(getActivity().getIntent().getStringExtra("cat"));

        else
            setTitle(VodSubSubSubcategoryFragment.Cat_name);


        // Puts D-pad focus back into the grid each time the screen resumes.
        if(getView()!=null)
            getView().requestFocus();


    }

    private void setupRowAdapter() {
        // Medium zoom on the focused card, with no focus dimmer on the other cards.
        VerticalGridPresenter gridPresenter = new VerticalGridPresenter(ZOOM_FACTOR, false);
        gridPresenter.setNumberOfColumns(COLUMNS);
        setOnItemViewSelectedListener(this);
        setOnItemViewClickedListener(this);
        setGridPresenter(gridPresenter);

        CardPresenterSelector cardPresenter = new CardPresenterSelector(activity);

        mAdapter = new ArrayObjectAdapter(cardPresenter);
        setAdapter(mAdapter);

        GetSubSubSubcategoryListPage(1);

    }

    // Load one page of the sub-sub-subcategory list
    void GetSubSubSubcategoryListPage(int nPageNo) {
        VodSubCatRequest vodSubCatRequest = new VodSubCatRequest();
        // The category id comes from a static field, so it must be set before this fragment loads.
        vodSubCatRequest.id=VodSubSubSubcategoryFragment.vod_category_id;
        vodSubCatRequest.page = String.valueOf(nPageNo);
        // With 10 rows and 5 columns each request asks for 50 items.
        vodSubCatRequest.pagesize = String.valueOf(PAGE_ROW_COUNT * COLUMNS);
        loading = true;
        // loading is cleared before parsing, so an unreadable response still allows the next
        // request; it is then handled as an empty page by createRows.
        ServerApi.General.vodSubCat(getActivity(), vodSubCatRequest, response -> {
            loading = false;
            try {
                getSubProcessing(new JSONObject(response));
            } catch (JSONException e){e.printStackTrace(); createRows(new ArrayList<>());}
        });


    }

    private void getSubProcessing(JSONObject result){
        List<SetgetVodSubcategory> listviewitems = new ArrayList<>();
        System.out.println("Response for Vod subcategory list `--------------------"+result.toString());

        try {
            // The response must hold results.subetcs with a "totp" total and a "sons" array; if
            // any of these keys is missing, the outer catch leaves the list empty.
            JSONObject jsonObject = result.getJSONObject("results").getJSONObject("subetcs");
            if (nTotalPageCnt == 0) nTotalPageCnt = Constant.parseInt(jsonObject.optString("totp"));

            JSONArray sonsArray = jsonObject.getJSONArray("sons");

            // An empty page does not advance the counter, so the next request asks for the same
            // page number again.
            if (sonsArray.length() > 0) nCurPageNo++;

            // Example: 50 items leaves bLoadToEnd false, while 37 or 0 items set it to true.
            if (sonsArray.length() <= 0 || sonsArray.length() < (PAGE_ROW_COUNT * COLUMNS)) {
                bLoadToEnd = true;
            }

            for (int i = 0; i < sonsArray.length(); i++) {

                try {
                    // An item missing any required key is skipped by the inner catch and the
                    // remaining items are still kept; only isinfav has a default of "0".
                    JSONObject c = sonsArray.getJSONObject(i);
                    SetgetVodSubcategory subcategory = new SetgetVodSubcategory();
                    subcategory.setSubcat_id(c.getString("id"));
                    subcategory.setName(c.getString("name"));
                    subcategory.setEname(c.getString("ename"));
                    subcategory.setYear(c.getString("year"));
                    subcategory.setViews(c.getString("views"));
                    subcategory.setStars(c.getString("stars"));
                    subcategory.setShowpic(c.getString("showpic"));
                    subcategory.setGotoact(c.getString("gotoact"));
                    subcategory.setIsepisode(c.getString("isepisode"));
                    subcategory.setIsinfav(c.optString("isinfav", "0"));

                    listviewitems.add(subcategory);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        catch (Exception e) { e.printStackTrace(); }

        // Runs even for an empty list, so the focus request and entrance transition happen after
        // every response.
        createRows(listviewitems);
    }

    /*
     * Create Rows and sub rows of grid view category item
     */
    private void createRows(List<SetgetVodSubcategory> listviewitems) {

        // Appended before cards are built so list indices keep matching the card ids set below.
        listGridViewCategories.addAll(listviewitems);

        for (SetgetVodSubcategory vodSubcategoryModel : listviewitems) {
            Card card = new Card();
            card.setTitle(vodSubcategoryModel.getName(activity));
            // The "http:" scheme is prepended to showpic as received.
            card.setLocalImageResource("http:" + vodSubcategoryModel.getShowpic());
            card.setType(Card.Type.VOD_CAT);
            // Ids are running positions across all loaded pages, because cardIndex is never reset.
            // onItemSelected compares them with the list size.
            card.setId(cardIndex);
            cardIndex++;
            card.setMainObject(vodSubcategoryModel);
            mAdapter.add(card);
        }

        if(getView()!=null)
            getView().requestFocus();

        // Called after every page, not only the first one.
        startEntranceTransition(); // Call this method when data is ready to be displayed
        activity.disableFocus(0);
    }

    @Override
    public void onItemClicked(Presenter.ViewHolder vh, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        // Ignores items that are not cards.
        if (!(item instanceof Card)) {
            return;
        }
        clickedCard = (Card) item;
        SetgetVodSubcategory vodSubcategoryModel = (SetgetVodSubcategory) clickedCard.getMainObject();
        // A gotoact of "0" makes the click do nothing; "2" opens the TV-show screen and any other
        // value opens the movie screen.
        if (!vodSubcategoryModel.getGotoact().equalsIgnoreCase("0")) {

            if (vodSubcategoryModel.getGotoact().equalsIgnoreCase("2")) {
                //navigate to episodes
                VodSubcategoryFragment.vod_subcategory_id = vodSubcategoryModel.getSubcat_id();
                VodSubcategoryFragment.vod_subcategory_image = vodSubcategoryModel.getShowpic();
                VodSubcategoryFragment.vod_subcategory_name = vodSubcategoryModel.getName(getActivity());
                VodSubcategoryFragment.vod_subcategory_year = vodSubcategoryModel.getYear();
                VodSubcategoryFragment.is_infav = vodSubcategoryModel.getIsinfav();
                VodTvShowVideoFragment.flag = true;
                Intent episode = new Intent(getActivity(), NewVodTvShowActivity.class);
                StringBuilder stringBuilder = new StringBuilder();

                // Breadcrumb example: a "cat" extra "Movies" and item name "X" give "Movies > X";
                // without the extra the result is " > X".
                if (getActivity() != null && getActivity().getIntent() != null && getActivity().getIntent().hasExtra("cat"))
                {
                    stringBuilder.append(getActivity().getIntent().getStringExtra("cat"));
                    stringBuilder.append(" > ");
                    stringBuilder.append(vodSubcategoryModel.getName(getActivity()));
                }

                else
                {
                    stringBuilder.append(" > ");
                    stringBuilder.append(vodSubcategoryModel.getName(getActivity()));
                }
                episode.putExtra("cat", stringBuilder.toString());
                getActivity().startActivity(episode);
            } else {
                //navigate to movie
                VodSubcategoryFragment.vod_subcategory_id = vodSubcategoryModel.getSubcat_id();
                VodSubcategoryFragment.vod_subcategory_image = vodSubcategoryModel.getShowpic();
                VodSubcategoryFragment.vod_subcategory_name = vodSubcategoryModel.getName(getActivity());
                VodSubcategoryFragment.Cat_name = vodSubcategoryModel.getName(getActivity());
                VodMovieVideoPlayActivity.movie_play_cat = vodSubcategoryModel.getName(getActivity());

                Intent movie = new Intent(getActivity(), NewVodSubMovieActivity.class);
                StringBuilder stringBuilder = new StringBuilder();

                if (getActivity() != null && getActivity().getIntent() != null && getActivity().getIntent().hasExtra("cat"))
                {
                    stringBuilder.append(getActivity().getIntent().getStringExtra("cat"));
                    stringBuilder.append(" > ");
                    stringBuilder.append(vodSubcategoryModel.getName(getActivity()));
                }

                else
                {
                    stringBuilder.append(" > ");
                    stringBuilder.append(vodSubcategoryModel.getName(getActivity()));
                }

                movie.putExtra("cat", stringBuilder.toString());
                getActivity().startActivity(movie);
            }
        }
    }


    @Override
    public void onItemSelected(Presenter.ViewHolder vh, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        Card newCard = (Card)item;
        if(newCard!=null)
        {
            int posItem = newCard.getId();
            // Example: with 50 items loaded minOffset is 45, so selecting card id 45 to 49, the
            // last row, triggers the next page.
            int minOffset = listGridViewCategories.size()-COLUMNS;

            Log.i("DevoloTest", "nTotalPageCnt: " + nTotalPageCnt);
            Log.i("DevoloTest", "nCurPageNo: " + nCurPageNo);
            Log.i("DevoloTest", "posItem: " + posItem);

            if(posItem>=minOffset) {
                // The next page is requested while the server total says more pages remain, or
                // while no short page has arrived yet, once no page is on its way.
                if (!loading && (nCurPageNo < nTotalPageCnt || !bLoadToEnd))
                    GetSubSubSubcategoryListPage(nCurPageNo + 1);

            }

        }
    }
}
