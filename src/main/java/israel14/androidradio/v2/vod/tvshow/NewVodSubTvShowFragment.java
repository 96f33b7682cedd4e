/*
 * A leanback vertical grid fragment that shows a season's episodes as cards in four columns and
 * starts TvShowPlayActivity when one is clicked. The host supplies title and description views
 * through setTitles, callbacks through setOnTopPressed and setOnBottomNext, and episodes through
 * setList, which also makes the hidden view visible. Selecting a card writes its name and
 * description into the host's views and reports whether the card is in the bottom row. Focus moves
 * out of the grid through GridFocusLifecycleCallbacks, which calls showMainDescription to put the
 * season text back.
 */
package israel14.androidradio.v2.vod.tvshow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.app.VerticalGridSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.FocusHighlight;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridPresenter;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.core.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import israel14.androidradio.R;
import israel14.androidradio.activities.players.TvShowPlayActivity;
import israel14.androidradio.fragments.vod.VodSubcategoryFragment;
import israel14.androidradio.fragments.vod.VodTvShowVideoFragment;
import israel14.androidradio.models.SetgetVodTvShowVideoPlay;
import israel14.androidradio.tools.SettingManager;
import israel14.androidradio.v2.model.Card;
import israel14.androidradio.v2.presenters.base.CardPresenterSelector;

import java.util.ArrayList;

public class NewVodSubTvShowFragment extends VerticalGridSupportFragment implements OnItemViewSelectedListener, OnItemViewClickedListener {
    /**
     * Medium zoom is applied to the focused card by the grid presenter.
     */
    private static final int ZOOM_FACTOR = FocusHighlight.ZOOM_FACTOR_MEDIUM;
    private ArrayObjectAdapter mAdapter;
    /**
     * Used both for the presenter's column count and for working out which cards sit in the last
     * row.
     */
    private static final int COLUMNS = 4;

    /**
     * Mirrors the cards in mAdapter. Its size decides where the last row starts.
     */
    private ArrayList<SetgetVodTvShowVideoPlay> listGridViewCategories;

    private Card clickedCard;
    /**
     * Host-owned views set through setTitles. They stay null until then, so the selection code
     * checks them first.
     */
    TextView channelnameVodTvshowVideoplay, descriptionVodTvshowVideoplay;
    TextView showMore;

    /**
     * Season-level text that showMainDescription restores when focus leaves the grid.
     */
    private String descriptionMain;
    View.OnClickListener onTOpCLicked;
    private NewVodSubTvShowFragment.OnBottomNext onBottomNext;
    SettingManager settings;
    /**
     * Next card id. It restarts at 0 when the list is cleared, so each id equals the card's
     * position in the adapter.
     */
    int cardIndex = 0;

    /**
     * Kept so the same instance can be unregistered when the view is created again or in
     * onDestroy.
     */
    private  FragmentManager.FragmentLifecycleCallbacks lifecycler;
    private Activity activity;

    public NewVodSubTvShowFragment() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Assumes the host is a FragmentActivity, because the fragment manager calls below cast
        // it.
        activity = (Activity) context;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (null != view) {
            // A black background is set first, then replaced by transparent below whenever
            // getView() is available.
            view.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.black));
        }
        // Registered recursively, so the callbacks also fire for nested fragments. onDestroy
        // unregisters them from the same manager; a view made again drops the earlier ones here.
        if (lifecycler != null)
            ((FragmentActivity) activity).getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(lifecycler);
        lifecycler = new GridFocusLifecycleCallbacks(NewVodSubTvShowFragment.this);
        if(activity != null) {
            ((FragmentActivity) activity).getSupportFragmentManager().registerFragmentLifecycleCallbacks(lifecycler, true);
            settings = new SettingManager(activity);
            // Hebrew gives right-to-left layout, which flips the grid's column order.
            if (settings.isHeb()) {
                view.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            } else {
                view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }
        }
        if(getView() != null){
            // The grid stays hidden until setList provides episodes.
            getView().setVisibility(View.GONE);
            getView().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
        }

    }

    /**
     * Puts back the season title and main description and recomputes show-more the same way the
     * selection path does.
     */
    final void showMainDescription() {
        if (channelnameVodTvshowVideoplay != null)
            channelnameVodTvshowVideoplay.setText(VodSubcategoryFragment.vod_subcategory_name);
        if (descriptionVodTvshowVideoplay != null) {
            descriptionVodTvshowVideoplay.setText(descriptionMain);
            if(!descriptionVodTvshowVideoplay.getLayout().getText().toString().equalsIgnoreCase(descriptionMain))
                showMore.setVisibility(View.VISIBLE);
            else
                showMore.setVisibility(View.GONE);
        } else
            showMore.setVisibility(View.GONE);
    }

    /**
     * Called with a null view by the focus handler when the user presses up out of the grid.
     */
    public void setOnTopPressed(View.OnClickListener onClickListener) {
        this.onTOpCLicked = onClickListener;
    }

    /**
     * Told true when a card in the bottom row (other than the first card) is selected, and false
     * otherwise.
     */
    public void setOnBottomNext(NewVodSubTvShowFragment.OnBottomNext onBottomNext) {
        this.onBottomNext = onBottomNext;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    public interface OnBottomNext {
        void onBottomNext(boolean isShown);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        ((FragmentActivity) activity).getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(lifecycler);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        listGridViewCategories = new ArrayList<>();

        setTitle("");


        // The adapter is created here in onCreate, so setList and setFirstTime rely on onCreate
        // having run.
        setSelectedPosition(0);
        setupRowAdapter();
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    private void setupRowAdapter() {
        VerticalGridPresenter mPresenter = new VerticalGridPresenter(ZOOM_FACTOR,
                false);
        mPresenter.setNumberOfColumns(COLUMNS);

        setOnItemViewSelectedListener(this);
        setOnItemViewClickedListener(this);
        setGridPresenter(mPresenter);

        // Uses the activity saved in onAttach, which runs before onCreate.
        CardPresenterSelector cardPresenter = new CardPresenterSelector(activity);
        mAdapter = new ArrayObjectAdapter(cardPresenter);

        setAdapter(mAdapter);
    }


    public void setList(ArrayList<SetgetVodTvShowVideoPlay> listGridViewCategories, boolean isClear) {
        // Needs the view to exist, so call it only after onViewCreated.
        getView().setVisibility(View.VISIBLE);
        createRows(listGridViewCategories, isClear);
    }

    private void createRows(ArrayList<SetgetVodTvShowVideoPlay> list, boolean isClear) {
        // Clearing replaces the data and restarts ids at 0. Otherwise the new episodes are
        // appended and ids continue from the last one.
        if (isClear) {
            listGridViewCategories.clear();
            listGridViewCategories = new ArrayList<>();
            listGridViewCategories.addAll(list);
            mAdapter.clear();
            cardIndex = 0;
        } else {
            listGridViewCategories.addAll(list);
        }
        for (SetgetVodTvShowVideoPlay video : list){
            Card card = new Card();
            card.setTitle(video.getName(activity));
            // The scheme is put in front of the showpic value before it is used as the card image.
            card.setLocalImageResource("http:" + video.getShowpic());
            card.setType(Card.Type.VOD_CAT);
            card.watched = video.isAlreadySeen();
            // Each id is the card's adapter position, which the bottom-row test in onItemSelected
            // depends on.
            card.setId(cardIndex);
            cardIndex++;
            card.setMainObject(video);
            mAdapter.add(card);
        }
        if(getView() != null){
            // Requests focus after every load so key navigation starts on the grid.
            getView().requestFocus();
        }


    }

    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        if (!(item instanceof Card))
            return;

        clickedCard = (Card) item;
        SetgetVodTvShowVideoPlay cat = (SetgetVodTvShowVideoPlay) clickedCard.getMainObject();

        // Set before the null check, so it is set even when the card carries no episode.
        TvShowPlayActivity.flag_delete = true;
        if (cat != null) {
            // The episode's fields are passed through static fields of VodTvShowVideoFragment
            // rather than intent extras. The play activity starts only when the card has an
            // episode.
            VodTvShowVideoFragment.selecte_epi_id = cat.getTvshow_id();
            VodTvShowVideoFragment.selecte_epiyear = cat.getYear();
            VodTvShowVideoFragment.selecte_epi_genre = cat.getGenre();
            VodTvShowVideoFragment.selecte_epi_vodlist = cat.getVodlist();
            VodTvShowVideoFragment.selecte_epi_name = cat.getName(getActivity());
            VodTvShowVideoFragment.selecte_epi_description = cat.getDescription();
            VodTvShowVideoFragment.selecte_epi_created = cat.getCreated();
            VodTvShowVideoFragment.selecte_epi_updated = cat.getUpdated();
            VodTvShowVideoFragment.selecte_epi_views = cat.getViews();
            VodTvShowVideoFragment.selecte_epi_length = cat.getLength();
            VodTvShowVideoFragment.selecte_epi_stars = cat.getStars();
            VodTvShowVideoFragment.selecte_epi_showpic = cat.getShowpic();
            VodTvShowVideoFragment.selecte_epi_year = cat.getYear();

            Intent intent = new Intent(getActivity(), TvShowPlayActivity.class);
            startActivity(intent);
        }

    }

    Card selectedCard;

    @Override
    public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        selectedCard = ((Card) item);

        if(selectedCard != null) {
            SetgetVodTvShowVideoPlay cat = (SetgetVodTvShowVideoPlay) selectedCard.getMainObject();

            // Example: with 10 episodes, lastRowStart is 9 / 4 * 4 = 8, so cards 8 and 9 count as
            // the bottom. With 4 or fewer episodes it is 0, so every card except the first counts.
            // An empty list gives (-1) / 4 = 0, because integer division rounds toward zero.
            int cardId = selectedCard.getId();
            // cards in the last grid row count as the bottom
            int lastRowStart = (listGridViewCategories.size() - 1) / COLUMNS * COLUMNS;
            if (onBottomNext != null)
                onBottomNext.onBottomNext(cardId >= Math.max(lastRowStart, 0) && cardId != 0);
            // The first selection after setFirstTime(true) is skipped, leaving the main
            // description showing; later selections show the episode's text.
            if (!firstTime) {
                if (cat != null && channelnameVodTvshowVideoplay != null) {
                    String description = cat.getDescription();
                    channelnameVodTvshowVideoplay.setText(VodSubcategoryFragment.vod_subcategory_name + " - " + VodTvShowVideoFragment.season_name + " - " + cat.getName(getActivity()));
                    descriptionVodTvshowVideoplay.setText(description);
                    if (!descriptionVodTvshowVideoplay.getLayout().getText().toString().equalsIgnoreCase(description))
                        showMore.setVisibility(View.VISIBLE);
                    else
                        showMore.setVisibility(View.GONE);
                }
            } else {
                firstTime = false;
            }
        }
    }

    private boolean firstTime = true;

    /**
     * Arming the skip also removes all cards, so a new list can be loaded without the first
     * automatic selection overwriting the main description.
     */
    public void setFirstTime(boolean firstTime) {
        this.firstTime = firstTime;
        mAdapter.clear();
    }


    /**
     * Call before the user starts moving through the grid, so selections and focus exits have
     * views to update.
     */
    public void setTitles(TextView tvTitle, TextView tvDescription, TextView tvShowMore, String descriptionMainTv) {
        this.channelnameVodTvshowVideoplay = tvTitle;
        this.descriptionVodTvshowVideoplay = tvDescription;
        this.showMore = tvShowMore;
        this.descriptionMain = descriptionMainTv;
    }

}
