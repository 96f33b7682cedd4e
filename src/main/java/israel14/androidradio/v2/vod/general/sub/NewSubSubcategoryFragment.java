/*
 * Shows a five-column Leanback grid of VOD subcategory cards that loads its items one page at a
 * time from the server and opens the next screen when a card is clicked. onCreate builds the grid
 * and asks for page 1. Each response is parsed into SetgetVodSubcategory items, which createRows
 * appends both to listGridViewCategories and, as cards, to mAdapter. Selecting a card in the last
 * loaded row asks for the next page. The paging counters and the loading flag are shared between
 * the response path and the selection handler. A click chooses the target screen from the item's
 * gotoact value.
 */
package israel14.androidradio.v2.vod.general.sub;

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
import israel14.androidradio.v2.vod.general.second_sub.NewSubSubSubcategoryActivity;
import israel14.androidradio.v2.vod.movie.NewVodSubMovieActivity;
import israel14.androidradio.v2.vod.tvshow.NewVodTvShowActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewSubSubcategoryFragment extends VerticalGridSupportFragment implements OnItemViewSelectedListener, OnItemViewClickedListener {
    private static final int COLUMNS = 5;
    private static final int ZOOM_FACTOR = FocusHighlight.ZOOM_FACTOR_MEDIUM;
    /**
     * Id for the next card, increased once per card added; since cards are appended in the same
     * order as listGridViewCategories, a card's id equals its position in that list and in
     * mAdapter.
     */
    int cardIndex = 0;
    private SharedPreferences logindetails;
    private ArrayObjectAdapter mAdapter;
    private Card clickedCard;
    private BaseActivity activity;
    private SettingManager settings;
    private FragmentManager.FragmentLifecycleCallbacks lifecycler;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host context that is not a BaseActivity makes this cast throw ClassCastException.
        activity = (BaseActivity) context;
    }

    private ArrayList<SetgetVodSubcategory> listGridViewCategories;
    /**
     * Rows per page; multiplied by COLUMNS this gives the page size sent to the server, 10 * 5 =
     * 50 items.
     */
    private int PAGE_ROW_COUNT = 10;
    /**
     * Read from the first parsed response only, as long as it is not 0.
     */
    private int nTotalPageCnt = 0;
    /**
     * Counts pages that came back with at least one item, so an empty page does not advance it.
     */
    private int nCurPageNo = 0;
    /**
     * Set once any page holds fewer than 50 items, including an empty one.
     */
    private boolean bLoadToEnd = false;
    /** A page is on its way; no other is asked for until it arrives. */
    private boolean loading;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.i("OPENING_FRAGMENT", "NewSubSubcategoryFragment");
        if (view != null) {
            view.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.black));
        }
        // A view made again drops the earlier callbacks first.
        if (lifecycler != null)
            activity.getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(lifecycler);
        // Applies to every VerticalGridSupportFragment started under the activity, not only this
        // one. Left and right keep focus on the current card, up jumps to
        // tv_fav, and any other direction falls back to default focus search.
        lifecycler = new FragmentManager.FragmentLifecycleCallbacks() {

            @Override
            public void onFragmentStarted(@NonNull FragmentManager fm, @NonNull Fragment f) {
                if (f instanceof VerticalGridSupportFragment) {
                    final View viewToFocus = activity.findViewById(R.id.tv_fav);
                    ((BrowseFrameLayout) f.getView().findViewById(R.id.grid_frame)).setOnFocusSearchListener(new BrowseFrameLayout.OnFocusSearchListener() {
                        @Override
                        public View onFocusSearch(View focused, int direction) {
                            Log.i("DevoloTest", "SUBCAT: " + direction);
                            if (direction == View.FOCUS_LEFT || direction == View.FOCUS_RIGHT) {
                                return focused;
                            } else if (direction == View.FOCUS_UP) {
                                return viewToFocus;
                            }
                            return null;
                        }
                    });
                }
            }
        };
        activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(lifecycler, true);

        settings = new SettingManager(getActivity());

        // Hebrew turns the grid right-to-left and the title left-to-right; any other language does
        // the reverse.
        if (settings.isHeb()) {
            view.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            getTitleView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        } else {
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
        activity.getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(lifecycler);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listGridViewCategories = new ArrayList<>();
        logindetails = getActivity().getSharedPreferences("logindetails", Context.MODE_PRIVATE);
        // setupRowAdapter runs here, before any view exists, so the first page request goes out
        // while the fragment is still being created.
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
        // Uses the breadcrumb passed in the "cat" extra as the title, else the activity's static
        // SUB_CAT_NAME.
        if (getActivity() != null && getActivity().getIntent() != null && getActivity().getIntent().hasExtra("cat")) {
            setTitle(getActivity().getIntent().getStringExtra("cat"));
        } else {
            setTitle(NewVodSubSubcategoryActivity.SUB_CAT_NAME);
        }
        if (getView() != null) {
            getView().requestFocus();
        }
    }

    /**
     * Same left/right trapping as the lifecycle callback, but up returns null here too instead of
     * jumping to tv_fav; it only acts once the view exists.
     */
    public void workaroundFocus() {
        if (getView() != null) {
            ((BrowseFrameLayout) getView().findViewById(R.id.grid_frame)).setOnFocusSearchListener((focused, direction) -> {
                Log.i("DevoloTest", "SUBCAT: " + direction);
                if (direction == View.FOCUS_LEFT || direction == View.FOCUS_RIGHT) {
                    return focused;
                } else if (direction == View.FOCUS_UP) {
                    return null;
                }
                return null;
            });
        }
    }

    private void setupRowAdapter() {
        final VerticalGridPresenter gridPresenter = new VerticalGridPresenter(ZOOM_FACTOR, false);
        gridPresenter.setNumberOfColumns(COLUMNS);
        setOnItemViewSelectedListener(this);
        setOnItemViewClickedListener(this);
        setGridPresenter(gridPresenter);
        CardPresenterSelector cardPresenterSelector = new CardPresenterSelector(activity);
        mAdapter = new ArrayObjectAdapter(cardPresenterSelector);
        setAdapter(mAdapter);
        // Pages are numbered from 1.
        GetSubSubcategoryListPage(1);
    }

    void GetSubSubcategoryListPage(int page_number) {
        VodSubCatRequest request = new VodSubCatRequest();
        request.sid = logindetails.getString("sid", "");
        // The category id is read from a static field of VodSubSubcategoryFragment at the moment
        // each page is requested.
        request.id = VodSubSubcategoryFragment.vod_category_id;
        request.page = String.valueOf(page_number);
        request.pagesize = String.valueOf(PAGE_ROW_COUNT * COLUMNS);
        // Set before the request and cleared when the response callback runs, so onItemSelected
        // does not send a second request for the same page.
        loading = true;
        ServerApi.General.vodSubCat(getActivity(), request, response -> {
            loading = false;
            try {
                getSubProcessing(new JSONObject(response));
            } catch (JSONException e) {
                // On unparsable JSON nothing is added, but createRows still runs for this page.
                e.printStackTrace();
                createRows(new ArrayList<>());
            }
        });
    }

    private void getSubProcessing(JSONObject jsonObject) {
        final List<SetgetVodSubcategory> setgetVodSubcategoryList = new ArrayList<>();
        System.out.println("Response for Vod subcategory list `--------------------" + jsonObject.toString());
        try {
            JSONObject rootObject = jsonObject.getJSONObject("results").getJSONObject("subetcs");
            // A total of 0 leaves the field at 0, so it is read again from the next response.
            if (nTotalPageCnt == 0)
                nTotalPageCnt = Constant.parseInt(rootObject.optString("totp"));
            // The counters are changed before the items are read; if "results", "subetcs" or
            // "sons" is missing, the outer catch skips them and an empty list goes to createRows.
            JSONArray jsonArray = rootObject.getJSONArray("sons");
            if (jsonArray.length() > 0) {
                nCurPageNo += 1;
            }
            // Example: with 50 per page, a page of 20 items sets bLoadToEnd; a page of exactly 50
            // does not.
            if (jsonArray.length() <= 0 || jsonArray.length() < PAGE_ROW_COUNT * COLUMNS)
                bLoadToEnd = true;
            for (int i = 0; i < jsonArray.length(); i++) {
                // A per-item catch drops only an item that lacks one of the required string
                // fields; the other items of the page are still added.
                try {
                    JSONObject object = jsonArray.getJSONObject(i);
                    SetgetVodSubcategory setgetvodsubcategory = new SetgetVodSubcategory();
                    setgetvodsubcategory.setSubcat_id(object.getString("id"));
                    setgetvodsubcategory.setName(object.getString("name"));
                    setgetvodsubcategory.setEname(object.getString("ename"));
                    setgetvodsubcategory.setYear(object.getString("year"));
                    setgetvodsubcategory.setViews(object.getString("views"));
                    setgetvodsubcategory.setStars(object.getString("stars"));
                    setgetvodsubcategory.setShowpic(object.getString("showpic"));
                    setgetvodsubcategory.setGotoact(object.getString("gotoact"));
                    setgetvodsubcategory.setIsepisode(object.getString("isepisode"));
                    // isinfav is the one optional field and defaults to "0".
                    setgetvodsubcategory.setIsinfav(object.optString("isinfav", "0"));
                    setgetVodSubcategoryList.add(setgetvodsubcategory);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        createRows(setgetVodSubcategoryList);
    }

    private void createRows(List<SetgetVodSubcategory> setgetVodSubcategoryList) {
        // The data list and the adapter grow together, which keeps card ids and list positions in
        // step for onItemSelected.
        listGridViewCategories.addAll(setgetVodSubcategoryList);
        for (SetgetVodSubcategory setgetVodSubcategory : setgetVodSubcategoryList) {
            Card card = new Card();
            card.setTitle(setgetVodSubcategory.getName(activity));
            card.setLocalImageResource("http:" + setgetVodSubcategory.getShowpic());
            card.setType(Card.Type.VOD_CAT);
            card.setId(cardIndex++);
            card.setMainObject(setgetVodSubcategory);
            mAdapter.add(card);
        }
        if (getView() != null) {
            getView().requestFocus();
        }
        // Runs after every page, also when it added no cards.
        startEntranceTransition();
        activity.disableFocus(0);
    }

    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        // The item data is passed on through static fields of other classes and through the "cat"
        // extra of the started activity.
        if (!(item instanceof Card)) return;
        clickedCard = (Card) item;
        SetgetVodSubcategory setgetvodsubcategory = (SetgetVodSubcategory) clickedCard.getMainObject();
        // gotoact "0" opens a further subcategory level, "2" opens a TV show, and any other value
        // opens the movie screen.
        if (setgetvodsubcategory.getGotoact().equalsIgnoreCase("0")) {
            VodSubSubSubcategoryFragment.vod_category_id = setgetvodsubcategory.getSubcat_id();
            VodSubSubSubcategoryFragment.Cat_name = setgetvodsubcategory.getName(getActivity());
            final Intent intent = new Intent(getActivity(), NewSubSubSubcategoryActivity.class);
            StringBuilder cat = new StringBuilder();
            // Builds the breadcrumb from the incoming "cat" extra; for example "Movies" and item
            // "Drama" give "Movies > Drama". Without the extra, the text starts with " > ".
            if (getActivity() != null && getActivity().getIntent() != null && getActivity().getIntent().hasExtra("cat")) {
                cat.append(getActivity().getIntent().getStringExtra("cat"));
                cat.append(" > ");
                cat.append(setgetvodsubcategory.getName(getActivity()));
            } else {
                cat.append(" > ");
                cat.append(setgetvodsubcategory.getName(getActivity()));
            }
            intent.putExtra("cat", cat.toString());
            getActivity().startActivity(intent);
        } else if (setgetvodsubcategory.getGotoact().equalsIgnoreCase("2")) {
            // The TV show branch also passes year and favourite state, which the movie branch does
            // not set.
            VodSubcategoryFragment.vod_subcategory_id = setgetvodsubcategory.getSubcat_id();
            VodSubcategoryFragment.vod_subcategory_image = setgetvodsubcategory.getShowpic();
            VodSubcategoryFragment.vod_subcategory_name = setgetvodsubcategory.getName(getActivity());
            VodSubcategoryFragment.vod_subcategory_year = setgetvodsubcategory.getYear();
            VodSubcategoryFragment.is_infav = setgetvodsubcategory.getIsinfav();
            VodSubcategoryFragment.Cat_name = setgetvodsubcategory.getName(getActivity());
            VodTvShowVideoFragment.flag = true;
            final Intent i = new Intent(getActivity(), NewVodTvShowActivity.class);
            StringBuilder cat = new StringBuilder();
            if (getActivity() != null && getActivity().getIntent() != null && getActivity().getIntent().hasExtra("cat")) {
                cat.append(getActivity().getIntent().getStringExtra("cat"));
                cat.append(" > ");
                cat.append(setgetvodsubcategory.getName(getActivity()));
            } else {
                cat.append(" > ");
                cat.append(setgetvodsubcategory.getName(getActivity()));
            }
            i.putExtra("cat", cat.toString());
            getActivity().startActivity(i);
        } else {
            VodSubcategoryFragment.vod_subcategory_id = setgetvodsubcategory.getSubcat_id();
            VodSubcategoryFragment.vod_subcategory_image = setgetvodsubcategory.getShowpic();
            VodSubcategoryFragment.vod_subcategory_name = setgetvodsubcategory.getName(getActivity());
            VodSubcategoryFragment.Cat_name = setgetvodsubcategory.getName(getActivity());
            // Only the movie branch sets the player's category name.
            VodMovieVideoPlayActivity.movie_play_cat = setgetvodsubcategory.getName(getActivity());
            final Intent i = new Intent(getActivity(), NewVodSubMovieActivity.class);
            StringBuilder cat = new StringBuilder();
            if (getActivity() != null && getActivity().getIntent() != null && getActivity().getIntent().hasExtra("cat")) {
                cat.append(getActivity().getIntent().getStringExtra("cat"));
                cat.append(" > ");
                cat.append(setgetvodsubcategory.getName(getActivity()));
            } else {
                cat.append(" > ");
                cat.append(setgetvodsubcategory.getName(getActivity()));
            }
            i.putExtra("cat", cat.toString());
            getActivity().startActivity(i);
        }

    }


    @Override
    public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        // A null item makes card null and is ignored; the cast throws for an item that is not a
        // Card.
        Card card = (Card) item;
        if (card != null) {
            int posItem = card.getId();
            // Index of the first card in the last full row of what is loaded; with 100 items
            // loaded it is 95, so selecting card 95 to 99 asks for page nCurPageNo + 1.
            int posNextItem = listGridViewCategories.size() - COLUMNS;
            Log.i("DevoloTest", "nTotalPageCnt: " + nTotalPageCnt);
            Log.i("DevoloTest", "nCurPageNo: " + nCurPageNo);
            Log.i("DevoloTest", "posItem: " + posItem);

            if (posItem >= posNextItem) {
                // Loading stops only once the page count has been reached and a short page has
                // been seen. Either condition alone keeps paging, once no page is on its way.
                if (!loading && !(nCurPageNo >= nTotalPageCnt && bLoadToEnd))
                    GetSubSubcategoryListPage(nCurPageNo + 1);
            }
        }
    }
}
