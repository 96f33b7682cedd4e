/*
 * Shows the subcategories of the category in VodMainPageFragment.vod_category_id as a five-column
 * leanback grid, loaded page by page from ServerApi. onCreate builds the presenter and adapter and
 * requests page 1. Each response goes through subCatProcessing into SetgetVodSubcategory objects,
 * and createRows appends them to mAdapter as Card entries. Selecting a card in the last loaded row
 * asks for the next page; the loading flag and the page counters gate that request. Clicking a
 * card writes static fields on other screens and starts a sub-subcategory, TV show or movie
 * activity chosen by gotoact, with a "cat" breadcrumb extra.
 */
package israel14.androidradio.v2.vod.general;

import android.content.Context;
import android.content.Intent;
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
import israel14.androidradio.fragments.vod.VodMainPageFragment;
import israel14.androidradio.fragments.vod.VodSubSubcategoryFragment;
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
import israel14.androidradio.v2.vod.general.sub.NewVodSubSubcategoryActivity;
import israel14.androidradio.v2.vod.movie.NewVodSubMovieActivity;
import israel14.androidradio.v2.vod.tvshow.NewVodTvShowActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads a paged grid of VOD subcategory cards to browse.
 */
public class NewVodSubCatFragment extends VerticalGridSupportFragment implements
        OnItemViewSelectedListener, OnItemViewClickedListener {
    /**
     * Grid column count. It also multiplies PAGE_ROW_COUNT to give the page size, and it sets how
     * close to the end a selection must be to load more.
     */
    private static final int COLUMNS = 5;
    /**
     * Passed to VerticalGridPresenter as its focus zoom.
     */
    private static final int ZOOM_FACTOR = FocusHighlight.ZOOM_FACTOR_MEDIUM;

    /**
     * Created in onViewCreated. Its isHeb choice decides the layout direction of the grid and of
     * the title.
     */
    private SettingManager settings;

    /**
     * Created once in setupRowAdapter. Cards are only ever appended to it, never removed.
     */
    private ArrayObjectAdapter mAdapter;

    /**
     * Only assigned in onItemClicked, as the card whose subcategory is being opened.
     */
    private Card clickedCard;

    /**
     * Every subcategory loaded so far, in arrival order. Its size sets limitCheckPos in
     * onItemSelected.
     */
    private ArrayList<SetgetVodSubcategory> listGridViewCategories;
    /**
     * Each request asks for PAGE_ROW_COUNT * COLUMNS items (50), and a response shorter than that
     * marks the end; both sites must change together.
     */
    private int PAGE_ROW_COUNT = 10;
    /**
     * Read from "totp" only while it is still 0. A response reporting 0, or one that fails to
     * parse, leaves it to be read again from the next response.
     */
    private int nTotalPageCnt = 0;
    /**
     * Counts pages that returned at least one item. The next request is for nCurPageNo + 1, so an
     * empty or unparseable reply asks for the same page again next time.
     */
    private int nCurPageNo = 0;
    /**
     * Set once a page comes back short or empty, and never reset for the life of the fragment.
     */
    private boolean bLoadToEnd = false;
    /** A page is on its way; no other is asked for until it arrives. */
    private boolean loading;

    /**
     * Running id for each card. Cards are only appended, so the id equals the card's position and
     * the loaded count minus one; onItemSelected relies on this.
     */
    private int cardIndex = 0;

    private BaseActivity activity;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored here because onCreate, which runs after onAttach, already sends a request through
        // this activity. A host that is not a BaseActivity fails this cast.
        activity = (BaseActivity) context;
    }

    /**
     * Kept so that a rebuilt view or onDestroy can unregister the exact instance that was
     * registered.
     */
    private FragmentManager.FragmentLifecycleCallbacks lifecycler;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.i("OPENING_FRAGMENT", NewVodSubCatFragment.class.getSimpleName() );
        if (view != null)
            view.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.black));

        // Registered recursively on the activity's manager, so this fires for every
        // VerticalGridSupportFragment started there, this one included. A view made again drops
        // the earlier callbacks first.
        if (lifecycler != null)
            activity.getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(lifecycler);
        // Runs for each VerticalGridSupportFragment that starts under the activity's manager. Up
        // from the grid goes to the activity's tv_fav view.
        lifecycler = new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentStarted(@NonNull FragmentManager fm, @NonNull Fragment f) {
                if(f instanceof VerticalGridSupportFragment) {
                    View viewToFocus = activity.findViewById(R.id.tv_fav);
                    // Assumes the started fragment already has a view containing grid_frame.
                    BrowseFrameLayout bfl = f.getView().findViewById(R.id.grid_frame);
                    bfl.setOnFocusSearchListener(new BrowseFrameLayout.OnFocusSearchListener() {
                        @Override
                        public View onFocusSearch(View focused, int direction) {
                            Log.i("DevoloTest", "SUBCAT: "+direction);
                            // Returning the focused view means a horizontal search that reaches
                            // the frame leaves focus where it is. Any other direction returns
                            // null, so BrowseFrameLayout falls back to its normal search.
                            if (direction == View.FOCUS_LEFT || direction == View.FOCUS_RIGHT)
                                return focused;
                            else if (direction == View.FOCUS_UP) {
                                Log.i("DevoloTest", "SUBCAT: "+direction);
                                // tv_fav is looked up when the fragment starts. If the activity
                                // has none, this is null and the default search applies.
                                return viewToFocus;
                            }
                            else
                                return null;
                        }
                    });

                }
            }
        };
        // The true flag makes the callback recursive, so it also covers child fragment managers.
        activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(lifecycler, true);

        settings = new SettingManager(getActivity());
        // Hebrew puts the grid right-to-left and the title left-to-right; otherwise both are
        // flipped.
        if(settings.isHeb()){
            view.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            getTitleView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }else{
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
        // Without this, the recursive callback would keep running against later fragments after
        // this one is gone.
        activity.getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(lifecycler);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before setupRowAdapter, because the response handler appends to it.
        listGridViewCategories = new ArrayList<>();
        setSelectedPosition(0);
        // The first page is requested here, before a view exists. createRows checks getView() for
        // that reason.
        setupRowAdapter();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("OPENING_FRAGMENT", "onResume " + NewVodSubCatFragment.class.getSimpleName());
        // A "cat" extra holds the breadcrumb built by the screen that started this one. Without
        // it, the title is the static main-category name.
        if (getActivity() != null && getActivity().getIntent() != null
                && getActivity().getIntent().hasExtra("cat")) {
            setTitle(getActivity().getIntent().getStringExtra("cat"));
        } else {
            setTitle(VodMainPageFragment.vod_category_name);
        }
        if(getView()!=null) {
            getView().requestFocus();
        }

    }

    private void setupRowAdapter() {
        // The false argument turns off focus dimming; only the zoom highlight is used.
        VerticalGridPresenter gridPresenter = new VerticalGridPresenter(ZOOM_FACTOR,false);
        gridPresenter.setNumberOfColumns(COLUMNS);
        setOnItemViewSelectedListener(this);
        setOnItemViewClickedListener(this);
        setGridPresenter(gridPresenter);

        // Picks a presenter per card, so this grid only shows Card items.
        CardPresenterSelector presenter = new CardPresenterSelector(activity);
        mAdapter = new ArrayObjectAdapter(presenter);
        setAdapter(mAdapter);

        // Page numbers sent to the server start at 1.
        GetSubcategoryListPage(1);
    }

    // 서브짜데고리얻기(페지별)
    void GetSubcategoryListPage(int nPageNo)
    {
        VodSubCatRequest request = new VodSubCatRequest();
        // Taken from a static field, so the main VOD page must set it before this screen opens.
        request.id = VodMainPageFragment.vod_category_id;
        request.page = String.valueOf(nPageNo);
        // 10 rows times 5 columns gives 50 items per request.
        request.pagesize = String.valueOf(PAGE_ROW_COUNT * COLUMNS);
        // Set before sending and cleared when the callback runs with any result. While it is set,
        // onItemSelected sends no second request.
        loading = true;
        ServerApi.General.vodSubCat(activity, request, (result) -> {
            loading = false;
            try {
                subCatProcessing(new JSONObject(result));
            } catch (JSONException e) {
                e.printStackTrace();
                // An unparseable reply still goes through createRows with no data, so the focus
                // and transition steps still run.
                createRows(new ArrayList<>());
            }
        });
    }

    /**
     * A missing "results", "subetcs" or "sons" key is caught by the outer handler. Parsing stops
     * there, but createRows still runs with the items gathered so far.
     */
    private void subCatProcessing(JSONObject response){
        ArrayList<SetgetVodSubcategory> data = new ArrayList<>();

        System.out.println("Response for Vod subcategory list `--------------------"+response.toString());
        try {
            JSONObject rootObject = response.getJSONObject("results").getJSONObject("subetcs");
            if ( nTotalPageCnt == 0 ) {
                String strTotalPageCnt = rootObject.optString("totp", "");
                nTotalPageCnt = Constant.parseInt(strTotalPageCnt);
            }
            JSONArray sonsArray = rootObject.getJSONArray("sons");

            // Example: 50 items advance the page count and leave loading open; 37 items advance it
            // and mark the end; 0 items mark the end without advancing.
            if ( sonsArray.length() > 0 ) nCurPageNo++;
            if ( sonsArray.length() <= 0 || sonsArray.length() < PAGE_ROW_COUNT * COLUMNS) bLoadToEnd = true; 
            for (int i = 0; i < sonsArray.length(); i++) {
                try {
                    JSONObject jSubCat = sonsArray.getJSONObject(i);

                    SetgetVodSubcategory setgetVodSubcategory = new SetgetVodSubcategory();

                    setgetVodSubcategory.setSubcat_id(jSubCat.getString("id"));
                    setgetVodSubcategory.setName(jSubCat.getString("name"));
                    setgetVodSubcategory.setEname(jSubCat.getString("ename"));
                    setgetVodSubcategory.setYear(jSubCat.getString("year"));
                    setgetVodSubcategory.setViews(jSubCat.getString("views"));
                    setgetVodSubcategory.setStars(jSubCat.getString("stars"));
                    setgetVodSubcategory.setShowpic(jSubCat.getString("showpic"));
                    setgetVodSubcategory.setGotoact(jSubCat.getString("gotoact"));
                    setgetVodSubcategory.setIsepisode(jSubCat.getString("isepisode"));
                    // Only isinfav is optional and defaults to "0". A missing required field skips
                    // just that item, which still counts toward the short-page test above.
                    setgetVodSubcategory.setIsinfav(jSubCat.optString("isinfav", "0"));
                    data.add(setgetVodSubcategory);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        createRows(data);
    }
    // 함수설명 : 열 창조
    private void createRows(ArrayList<SetgetVodSubcategory> data) {
        // Kept parallel to the cards added below, so the list size matches the next card id.
        listGridViewCategories.addAll(data);

        for (SetgetVodSubcategory subcat : data){
            Card card = new Card();
            card.setTitle(subcat.getName(activity));
            // showpic is used without a scheme; prefixing "http:" turns it into a full URL for the
            // card image.
            card.setLocalImageResource("http:"+subcat.getShowpic());
            card.setType(Card.Type.VOD_CAT);
            // onItemClicked reads this object back to decide where to go.
            card.setMainObject(subcat);
            card.setId(cardIndex);
            cardIndex++;
            mAdapter.add(card);
        }
        if(getView()!=null)
            getView().requestFocus();

        // Runs after every page arrives, not only the first.
        startEntranceTransition();
        activity.disableFocus(0);
    }

    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                              RowPresenter.ViewHolder rowViewHolder, Row row) {

        // Only Card items can carry a subcategory; anything else is ignored.
        if (!(item instanceof Card))
            return;

        clickedCard = (Card) item;
        SetgetVodSubcategory subcat = (SetgetVodSubcategory) clickedCard.getMainObject();

        if (subcat.getGotoact().equalsIgnoreCase("0")) {
            // 0 - sub-subcategory, 2 - tv show, otherwise - movie
            VodSubSubcategoryFragment.vod_category_id = subcat.getSubcat_id();
            // The target activity gets the subcategory id and name only through these statics; the
            // intent carries just the breadcrumb.
            NewVodSubSubcategoryActivity.SUB_CAT_NAME = subcat.getName(getActivity());

            Intent intent = new Intent(this.getActivity(), NewVodSubSubcategoryActivity.class);
            // The breadcrumb is the parent's "cat" plus " > " plus the name. For example, "Movies"
            // and "Action" give "Movies > Action". Without a parent extra it starts with " > ".
            StringBuilder cat = new StringBuilder();
            if (getActivity() != null && getActivity().getIntent() != null
                    && getActivity().getIntent().hasExtra("cat")) {
                cat.append(getActivity().getIntent().getStringExtra("cat"));
                cat.append(" > ");
                cat.append(subcat.getName(getActivity()));
            } else {
                cat.append(" > ");
                cat.append(subcat.getName(getActivity()));
            }
            intent.putExtra("cat", cat.toString());
            getActivity().startActivity(intent);
        } else if(subcat.getGotoact().equalsIgnoreCase("2")) {
            VodSubcategoryFragment.vod_subcategory_id = subcat.getSubcat_id();
            VodSubcategoryFragment.vod_subcategory_image = subcat.getShowpic();
            VodSubcategoryFragment.vod_subcategory_name = subcat.getName(getActivity());
            VodSubcategoryFragment.vod_subcategory_year = subcat.getYear();
            VodSubcategoryFragment.is_infav = subcat.getIsinfav();
            
            VodSubcategoryFragment.Cat_name = subcat.getName(getActivity());
            VodTvShowVideoFragment.flag=true;
            Intent intent = new Intent(this.getActivity(), NewVodTvShowActivity.class);
            StringBuilder cat = new StringBuilder();
            if (getActivity() != null && getActivity().getIntent() != null
                    && getActivity().getIntent().hasExtra("cat")) {
                cat.append(getActivity().getIntent().getStringExtra("cat"));
                cat.append(" > ");
                cat.append(subcat.getName(getActivity()));
            } else {
                cat.append(" > ");
                cat.append(subcat.getName(getActivity()));
            }
            intent.putExtra("cat", cat.toString());
            getActivity().startActivity(intent);
        } else {
            // Every gotoact value other than "0" and "2" opens the movie screen. Year and
            // favourite state are not set on this path.
            VodSubcategoryFragment.vod_subcategory_id = subcat.getSubcat_id();
            VodSubcategoryFragment.vod_subcategory_image = subcat.getShowpic();
            VodSubcategoryFragment.vod_subcategory_name = subcat.getName(getActivity());
            VodSubcategoryFragment.Cat_name = subcat.getName(getActivity());
            VodMovieVideoPlayActivity.movie_play_cat = subcat.getName(getActivity());
            Intent intent = new Intent(this.getActivity(), NewVodSubMovieActivity.class);
            StringBuilder cat = new StringBuilder();
            if (getActivity() != null && getActivity().getIntent() != null
                    && getActivity().getIntent().hasExtra("cat")) {
                cat.append(getActivity().getIntent().getStringExtra("cat"));
                cat.append(" > ");
                cat.append(subcat.getName(getActivity()));
            } else {
                cat.append(" > ");
                cat.append(subcat.getName(getActivity()));
            }
            intent.putExtra("cat", cat.toString());
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                 RowPresenter.ViewHolder rowViewHolder, Row row) {
        // Returns early when the selection carries no item.
        Card curCard = (Card) item;
        if (curCard == null) return;
        int posItem = curCard.getId();

        // Example: 50 loaded gives 45, so ids 45 to 49, the last row of five, trigger the next
        // request.
        int limitCheckPos = listGridViewCategories.size() - COLUMNS;
        Log.i("DevoloTest","nTotalPageCnt: "+nTotalPageCnt);
        Log.i("DevoloTest","nCurPageNo: "+nCurPageNo);
        Log.i("DevoloTest","posItem: "+posItem);
        // Asks for the next page while either pages remain by count or no short page has arrived,
        // and no page is on its way. Example: 50 cards loaded, limitCheckPos is 45, so selecting
        // ids 45–49 requests page nCurPageNo + 1.
        if ( posItem >= limitCheckPos && !loading && (nCurPageNo < nTotalPageCnt || bLoadToEnd  == false) ) {
            GetSubcategoryListPage(nCurPageNo + 1);
        }
    }
}
