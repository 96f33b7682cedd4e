/*
 * Shows search results as a Leanback browse list of card rows: live channels, recordings, TV
 * shows, movies and radio, in that order. The fragment stays hidden until a caller passes result
 * lists to setList, which rebuilds every row and shows the view. A card click is dispatched by its
 * card type: most types start a player or show screen, passing their data through static fields on
 * other classes or intent extras. Clicking a recording group instead inserts or replaces a details
 * row at index 2, and clicking a card in that row plays it. onActivityCreated must run before
 * setList, because it creates the rows adapter that createRows fills.
 */
package israel14.androidradio.v2.search;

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
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.SectionRow;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;

import israel14.androidradio.R;
import israel14.androidradio.activities.HomeActivity;
import israel14.androidradio.activities.players.LiveChannelsPlayActivity;
import israel14.androidradio.activities.players.RecordsPlayActivity;
import israel14.androidradio.activities.players.VodMovieVideoPlayActivity;
import israel14.androidradio.fragments.AllChannelsFragment;
import israel14.androidradio.fragments.SearchFragment;
import israel14.androidradio.fragments.record.LoadRecordListFragment;
import israel14.androidradio.fragments.vod.VodSubcategoryFragment;
import israel14.androidradio.fragments.vod.VodSubcategoryMoviesFragment;
import israel14.androidradio.fragments.vod.VodTvShowVideoFragment;
import israel14.androidradio.models.SetgetLoadScheduleRecord;
import israel14.androidradio.models.SetgetMovies;
import israel14.androidradio.models.SetgetSearchRecordDates;
import israel14.androidradio.models.SetgetSearchRecordDatesDetails;
import israel14.androidradio.models.SetgetSubchannels;
import israel14.androidradio.models.SetgetVodSubcategory;
import israel14.androidradio.tools.SettingManager;
import israel14.androidradio.utils.Constant;
import israel14.androidradio.v2.model.Card;
import israel14.androidradio.v2.model.CardListRow;
import israel14.androidradio.v2.model.CardRow;
import israel14.androidradio.v2.presenters.base.CardPresenterSelector;
import israel14.androidradio.v2.presenters.base.ShadowRowPresenterSelector;
import israel14.androidradio.v2.vod.tvshow.NewVodTvShowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NewSearchFragment extends BrowseSupportFragment {
    /**
     * Counter for automatic row ids, reset to 0 by createRows and advanced by createCardRow
     * whenever it is given id -1, so the five result rows get ids 0 to 4 and the first details row
     * gets 5.
     */
    int rowId = 0;
    /**
     * Passed to every CardPresenterSelector built in createCardRow, so setList stores it before
     * calling createRows.
     */
    private String searchText;
    /**
     * Start as empty lists in onActivityCreated; setList then points these fields at the caller's
     * lists by plain assignment.
     */
    public ArrayList<SetgetSubchannels> liveChannelsList, liveRadioList;
    public ArrayList<SetgetVodSubcategory> favEpisodesList;
    public ArrayList<SetgetMovies> favMoviesList;
    private ArrayList<SetgetSearchRecordDates> recordList;
    /**
     * The recording group whose card was clicked last; a details click builds its play list from
     * this group, so a record card must have been clicked first.
     */
    private SetgetSearchRecordDates openRecord;
    /**
     * Set through setOnTopPressed and called with a null view when focus moves up out of the
     * browse frame.
     */
    private View.OnClickListener onTOpCLicked;
    private Card clickedCard;
    private SharedPreferences logindetails;
    /**
     * firstTimeAdded is true while a details row sits at adapter index 2; createRows resets it
     * because clearing the adapter removes that row.
     */
    private boolean editMode = false, firstTimeAdded = false;
    private View view;
    private SettingManager settings;
    private String flagDelete;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        HomeActivity.isFavoritesFragment = true;
        settings = new SettingManager(getActivity());
        if (settings.isHeb()) {
            view.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        // Kept hidden until setList or showView makes it visible.
        getView().setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The view already exists here, so workaroundFocus can find the browse frame;
        // setupRowAdapter must run before any setList call.
        super.onActivityCreated(savedInstanceState);

        // Redirect focus searches leaving the browse frame
        workaroundFocus();

        //Intializations
        logindetails = getActivity().getSharedPreferences("logindetails", Context.MODE_PRIVATE);
        liveChannelsList = new ArrayList<>();
        liveRadioList = new ArrayList<>();
        favEpisodesList = new ArrayList<>();
        favMoviesList = new ArrayList<>();
        recordList = new ArrayList<>();

        // setupUi installs listeners only; rows are added later by createRows.
        setupUi();

        setupRowAdapter();
    }

    /**
     * Disables headers and installs the selection and click listeners that drive every card
     * action.
     */
    private void setupUi() {
        // Headers are not shown
        setHeadersState(HEADERS_DISABLED);
        setHeadersTransitionOnBackEnabled(true);
        setSelectedPosition(0);
        // Selection only logs the row id; it changes no state.
        setOnItemViewSelectedListener(new OnItemViewSelectedListener() {
            @Override
            public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                       RowPresenter.ViewHolder rowViewHolder, Row row) {
                Log.i("DEvoloTEst", "row ID: " + row.getId());
            }
        });
        setOnItemViewClickedListener(new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {

                // Rows may hold non-Card items, such as section or divider rows; those clicks are
                // ignored.
                if (!(item instanceof Card)) return;
                clickedCard = (Card) item;
                // Each case casts the card's main object to the model type that createRows or
                // addNewRow stored for that card type; any type not listed does nothing.
                switch (clickedCard.getType()) {
                    // Both branches start LiveChannelsPlayActivity with the sub-channel id, main
                    // channel id and icon as extras, after setting SearchFragment.flag_page_change
                    // to 1.
                    case SEARCH_LIVE:
                        SetgetSubchannels subChannel = (SetgetSubchannels) clickedCard.getMainObject();
                        if (subChannel.getIsradio().equalsIgnoreCase("0")) {
                            //We start LiveChannelsPlayActivity
                            Intent i = new Intent(getContext(), LiveChannelsPlayActivity.class);
                            SearchFragment.flag_page_change = 1;
                            //Now we add extras to be send to LiveChannelsPlayActivity
                            i.putExtra("CHANNEL_ID", subChannel.getSub_channelsid());
                            i.putExtra("MAIN_CH_ID", subChannel.getChid());
                            i.putExtra("CH_ICON", subChannel.getImage());
                            //Finally we start the activity
                            startActivity(i);
                        } else {
                            //We start LiveChannelsPlayActivity
                            Intent i = new Intent(getContext(), LiveChannelsPlayActivity.class);
                            SearchFragment.flag_page_change = 1;
                            //Now we add extras to be send to LiveChannelsPlayActivity
                            i.putExtra("CHANNEL_ID", subChannel.getSub_channelsid());
                            i.putExtra("MAIN_CH_ID", subChannel.getChid());
                            i.putExtra("CH_ICON", subChannel.getImage());
                            //Finally we start the activity
                            startActivity(i);
                        }
                        break;
                    // A recording group opens a details row instead of a player: index 2 is
                    // directly below the records row, and selecting it moves focus to the new row.
                    case SEARCH_RECORD:
                        openRecord = (SetgetSearchRecordDates) clickedCard.getMainObject();
                        AllChannelsFragment.channel_id = openRecord.getChannelname();
                        Log.i("DEvoloTest", "Clicked: " + new Gson().toJson(openRecord));
                        addNewRow(openRecord);
                        setSelectedPosition(2);
                        break;
                    // Builds the recordings play list from every detail of openRecord, sorted
                    // newest first, then passes the clicked recording's time, picture, channel and
                    // rating through static fields before starting RecordsPlayActivity.
                    case SEARCH_RECORD_DETAILS:
                        SetgetSearchRecordDatesDetails recordDatesDetails = (SetgetSearchRecordDatesDetails) clickedCard.getMainObject();
                        if (recordDatesDetails != null) {
                            RecordsPlayActivity.flag_delete = true;
                            LoadRecordListFragment.LoadScheduleRecordsList = new ArrayList<>();
                            ArrayList<SetgetSearchRecordDatesDetails> tempList = new ArrayList<>();
                            // Sorting a copy leaves the order of openRecord's own details list
                            // unchanged.
                            tempList.addAll(openRecord.getSetgetSearchRecordDatesDetailsArrayList());
                            // Sorting array
                            Collections.sort(tempList, new DateComparator_subRecord());
                            for (int i = 0; i < tempList.size(); i++) {
                                // Each detail is copied field by field into the schedule-record
                                // model that LoadRecordListFragment holds; the detail's date goes
                                // into rdate.
                                SetgetLoadScheduleRecord record = new SetgetLoadScheduleRecord();
                                record.setRdatetime(tempList.get(i).getRdatetime());
                                record.setShowpic(tempList.get(i).getShowpic());
                                record.setStar(tempList.get(i).getStar());
                                record.setGenre(tempList.get(i).getGenre());
                                record.setChannel(tempList.get(i).getChannel());
                                record.setDescription(tempList.get(i).getDescription());
                                record.setLengthtime(tempList.get(i).getLengthtime());
                                record.setName(tempList.get(i).getName(getContext()));
                                record.setEname(tempList.get(i).getEname());
                                record.setTime(tempList.get(i).getTime());
                                record.setWday(tempList.get(i).getWday());
                                record.setWeekno(tempList.get(i).getWeekno());
                                record.setIsinfav(tempList.get(i).getIsinfav());
                                record.setIsradio(tempList.get(i).getIsradio());
                                record.setLogo(tempList.get(i).getLogo());
                                record.setRdate(tempList.get(i).getDate());

                                LoadRecordListFragment.LoadScheduleRecordsList.add(record);
                            }
                            SearchFragment.flag_page_change = 1;
                            RecordsPlayActivity.rdatetime = recordDatesDetails.getRdatetime();
                            RecordsPlayActivity.show_pic = recordDatesDetails.getShowpic();
                            AllChannelsFragment.channel_name = recordDatesDetails.getChannelname();
                            RecordsPlayActivity.rating_record = recordDatesDetails.getStar();
                            RecordsPlayActivity.isSearch = true;
                            startActivity(new Intent(getContext(), RecordsPlayActivity.class));

                        }
                        break;
                    // The show is passed through static fields on VodSubcategoryFragment, with a
                    // fixed Hebrew category label, and NewVodTvShowActivity is started from the
                    // host activity.
                    case SEARCH_TV_SHOW:
                        SetgetVodSubcategory tvShow = (SetgetVodSubcategory) clickedCard.getMainObject();
                        VodSubcategoryFragment.vod_subcategory_id = tvShow.getSubcat_id();
                        VodSubcategoryFragment.vod_subcategory_image = tvShow.getShowpic();
                        VodSubcategoryFragment.vod_subcategory_name = tvShow.getName(getContext());
                        VodSubcategoryFragment.Cat_name = "חיפוש";
                        VodSubcategoryFragment.is_infav = tvShow.getIsinfav();
                        VodSubcategoryFragment.vod_subcategory_year = tvShow.getYear();

                        VodTvShowVideoFragment.flag = true;
                        getActivity().startActivity(new Intent(getActivity(), NewVodTvShowActivity.class));
                        break;
                    // The movie play list is replaced by an empty list, and the movie id,
                    // favourite flag and a category label from R.string.search are passed through
                    // static fields.
                    case SEARCH_MOVIE:
                        SetgetMovies movies = (SetgetMovies) clickedCard.getMainObject();
                        VodMovieVideoPlayActivity.flag_delete = true;
                        VodSubcategoryMoviesFragment.vodMovieVideoPlayList = new ArrayList<>();
                        SearchFragment.flag_page_change = 1;
                        VodMovieVideoPlayActivity.isinfav = movies.getMovies_isinfav();
                        VodMovieVideoPlayActivity.movie_play_cat = getString(R.string.search);
                        VodMovieVideoPlayActivity.vodid = movies.getMovies_id();
                        VodMovieVideoPlayActivity.flag_delete = true;
                        startActivity(new Intent(getActivity(), VodMovieVideoPlayActivity.class));
                        break;
                    // Radio cards are created with this type in createRows; they start
                    // LiveChannelsPlayActivity with the same extras as live channels.
                    case FAVORITE_RADIO:
                        SetgetSubchannels subChannel2 = (SetgetSubchannels) clickedCard.getMainObject();
                        if (subChannel2.getIsradio().equalsIgnoreCase("0")) {
                            //We start LiveChannelsPlayActivity
                            Intent i = new Intent(getContext(), LiveChannelsPlayActivity.class);
                            SearchFragment.flag_page_change = 1;
                            //Now we add extras to be send to LiveChannelsPlayActivity
                            i.putExtra("CHANNEL_ID", subChannel2.getSub_channelsid());
                            i.putExtra("MAIN_CH_ID", subChannel2.getChid());
                            i.putExtra("CH_ICON", subChannel2.getImage());
                            //Finally we start the activity
                            startActivity(i);
                        } else {
                            //We start LiveChannelsPlayActivity
                            Intent i = new Intent(getContext(), LiveChannelsPlayActivity.class);
                            SearchFragment.flag_page_change = 1;
                            //Now we add extras to be send to LiveChannelsPlayActivity
                            i.putExtra("CHANNEL_ID", subChannel2.getSub_channelsid());
                            i.putExtra("MAIN_CH_ID", subChannel2.getChid());
                            i.putExtra("CH_ICON", subChannel2.getImage());
                            //Finally we start the activity
                            startActivity(i);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Steers focus out of the browse frame: left and right return the focused view, so focus stays
     * put; up calls the top listener and returns the activity's search field; other directions
     * return null, which lets Leanback run its default focus search. Nothing is installed if the
     * view does not exist yet.
     */
    public void workaroundFocus() {
        if (getView() != null) {
            // Looked up in the activity layout, not the fragment's; if it is absent, up returns
            // null and the default search applies.
            final View view = getActivity().findViewById(R.id.edit_text_search);
            final BrowseFrameLayout browseFrameLayout = (BrowseFrameLayout) getView().findViewById(R.id.browse_frame);
            browseFrameLayout.setOnFocusSearchListener((focused, direction) -> {
                Log.i("DevoloTest", "search : workaroundFocus: " + direction);
                if (direction == View.FOCUS_LEFT || direction == View.FOCUS_RIGHT) {
                    return focused;
                } else if (direction == View.FOCUS_UP) {
                    if (onTOpCLicked != null) {
                        onTOpCLicked.onClick(null);
                        // Lets descendants take focus again before the frame itself once control
                        // returns here.
                        browseFrameLayout.setDescendantFocusability(BrowseFrameLayout.FOCUS_AFTER_DESCENDANTS);
                    }
                    return view;
                }
                return null;
            });
        }
    }

    /**
     * A single rows adapter holds all rows; createRows clears and refills it, and addNewRow
     * inserts into it.
     */
    private void setupRowAdapter() {
        mRowsAdapter = new ArrayObjectAdapter(new ShadowRowPresenterSelector());
        setAdapter(mRowsAdapter);

    }

    /**
     * Requires the view to exist and onActivityCreated to have run. It replaces all five lists and
     * the highlight text, rebuilds every row and then starts the entrance transition; a null list
     * would fail at its size() call in createRows.
     */
    public void setList(ArrayList<SetgetSubchannels> channels,
                        ArrayList<SetgetSubchannels> radios,
                        ArrayList<SetgetVodSubcategory> episodes,
                        ArrayList<SetgetMovies> favMoviesList,
                        ArrayList<SetgetSearchRecordDates> recordList,
                        String searchText) {
        getView().setVisibility(View.VISIBLE);
        this.liveChannelsList = channels;
        this.liveRadioList = radios;
        this.favEpisodesList = episodes;
        this.favMoviesList = favMoviesList;
        this.recordList = recordList;
        this.searchText = searchText;
        createRows();
        startEntranceTransition();
    }

    /**
     * Builds one row of cards from a recording group's details, titled with the channel name and
     * the result count, such as "Channel - result 3". Each card shows the weekday and date from
     * the Constant helpers, plus a Hebrew day prefix when Hebrew is on.
     */
    private void addNewRow(SetgetSearchRecordDates recordDates) {
        recordDetails = new CardRow();
        // The title is set only when the group has at least one detail; otherwise the row keeps
        // the CardRow default title.
        if (recordDates != null && recordDates.getSetgetSearchRecordDatesDetailsArrayList().size() > 0) {
            recordDetails.setmTitle(recordDates.getSetgetSearchRecordDatesDetailsArrayList().get(0).getChannelname() + " - " + getString(R.string.result) + " " + recordDates.getSetgetSearchRecordDatesDetailsArrayList().size());
        }
        List<Card> subCards = new ArrayList<>();
        for (SetgetSearchRecordDatesDetails subDetail : recordDates.getSetgetSearchRecordDatesDetailsArrayList()) {
            String dateInShortFormat;
            Card card = new Card();
            if (settings.isHeb()) {
                dateInShortFormat = "יום " + Constant.dayByGivenDate(getContext(), subDetail.getWday()) + " " + Constant.getUnixDate(getContext(), subDetail.getRdatetime());
            } else {
                dateInShortFormat = Constant.dayByGivenDate(getContext(), subDetail.getWday()) + " " + Constant.getUnixDate(getContext(), subDetail.getRdatetime());
            }
            card.setTitle(subDetail.getName(getContext()));
            card.setDescription(dateInShortFormat);
            // The "http:" scheme is put in front of showpic as stored; the same is done for show
            // and movie pictures in createRows.
            card.setLocalImageResource("http:" + subDetail.getShowpic());
            card.setMainObject(subDetail);
            card.setType(Card.Type.SEARCH_RECORD_DETAILS);
            subCards.add(card);
        }
        recordDetails.setmCards(subCards);

        // The details row is inserted once below the records row, then replaced
        if (!firstTimeAdded) {
            firstTimeAdded = true;
            mRowsAdapter.add(2, createCardRow(recordDetails, -1));
        } else mRowsAdapter.replace(2, createCardRow(recordDetails, -1));

    }

    /**
     * CardRow models behind the current rows; createRows and addNewRow overwrite them on each
     * rebuild.
     */
    private CardRow radio, movie, series, record, tvChanneles, recordDetails;

    /**
     * Rebuilds all rows from scratch at indexes 0 (live), 1 (records), 2 (TV shows), 3 (movies)
     * and 4 (radio). An empty list still gets a row whose title shows a count of 0.
     */
    private void createRows() {
        rowId = 0;
        mRowsAdapter.clear();
        firstTimeAdded = false;

        tvChanneles = new CardRow();
        tvChanneles.setmTitle(getString(R.string.live_streaming_found) + " " + liveChannelsList.size() + " " + getString(R.string.items_search));
        List<Card> cards = new ArrayList<>();
        for (SetgetSubchannels subChannel : liveChannelsList) {
            Card card = new Card();
            String title = subChannel.getEpg_name();
            String year = subChannel.getYear();

            // A non-blank year is appended to the title, so "News" with year "2020" becomes "News
            // (2020)".
            if (year != null && !year.trim().isEmpty()) {
                title += " (" + year + ")";
            }

            // The end time is the start time plus the parsed duration; if parsing throws, it stays
            // empty and the description reads like "20:00 - ".
            String endTime = "";
            try {
                endTime = Constant.getTimeByAdding(Constant.parseInt(subChannel.getDuration()), subChannel.getTime());
            } catch (NumberFormatException ignored) {
            }
            String date = subChannel.getTime() + " - " + endTime;
            card.setTitle(title);
            card.setDescription(date);
            card.setLocalImageResource(Constant.BASE_URL_IMAGE + subChannel.getImage());
            card.setMainObject(subChannel);
            card.setType(Card.Type.SEARCH_LIVE);
            cards.add(card);
        }
        tvChanneles.setmCards(cards);
        mRowsAdapter.add(createCardRow(tvChanneles, -1));

        record = new CardRow();
        record.setmTitle(getString(R.string.recording_found) + " " + recordList.size() + " " + getString(R.string.items_search));
        List<Card> recordCards = new ArrayList<>();
        for (SetgetSearchRecordDates recordDates : recordList) {
            Card card = new Card();
            // Record cards show only the number of details in the group and the channel logo, with
            // no description.
            card.setTitle(getString(R.string.result) + " " + recordDates.getSetgetSearchRecordDatesDetailsArrayList().size());
            card.setLocalImageResource(Constant.BASE_URL_IMAGE + recordDates.getChannel_logo());
            card.setMainObject(recordDates);
            card.setType(Card.Type.SEARCH_RECORD);
            recordCards.add(card);
        }
        record.setmCards(recordCards);
        mRowsAdapter.add(createCardRow(record, -1));

        series = new CardRow();
        series.setmTitle(getString(R.string.tv_shows_found) + " " + favEpisodesList.size() + " " + getString(R.string.items_search));
        List<Card> seriesCards = new ArrayList<>();
        for (SetgetVodSubcategory subCategory : favEpisodesList) {
            Card card = new Card();
            card.setTitle(subCategory.getName(getActivity()));
            card.setLocalImageResource("http:" + subCategory.getShowpic());
            card.setMainObject(subCategory);
            card.setType(Card.Type.SEARCH_TV_SHOW);
            seriesCards.add(card);
        }
        series.setmCards(seriesCards);
        mRowsAdapter.add(createCardRow(series, -1));

        movie = new CardRow();
        movie.setmTitle(getString(R.string.movies_found) + " " + favMoviesList.size() + " " + getString(R.string.items_search));
        List<Card> movieCards = new ArrayList<>();
        for (SetgetMovies subCategory : favMoviesList) {
            Card card = new Card();
            card.setTitle(subCategory.getMovies_name(getActivity()));
            card.setLocalImageResource("http:" + subCategory.getMovies_pic());
            card.setDescription(subCategory.getMovies_year());
            // Star ratings are parsed through Constant.parseFloat before being set on the card.
            card.setRating(Constant.parseFloat(subCategory.getMovies_stars()));
            card.setMainObject(subCategory);
            card.setType(Card.Type.SEARCH_MOVIE);
            movieCards.add(card);
        }
        movie.setmCards(movieCards);
        mRowsAdapter.add(createCardRow(movie, -1));

        radio = new CardRow();
        radio.setmTitle(getString(R.string.radio_found) + " " + liveRadioList.size() + " " + getString(R.string.items_search));
        List<Card> radioCards = new ArrayList<>();
        for (SetgetSubchannels subChannel : liveRadioList) {
            Card card = new Card();
            // Radio cards get an empty title, so only the logo image identifies them.
            card.setTitle("");
            card.setLocalImageResource(Constant.BASE_URL_IMAGE + subChannel.getImage());
            card.setType(Card.Type.FAVORITE_RADIO);
            card.setMainObject(subChannel);
            radioCards.add(card);
        }
        radio.setmCards(radioCards);
        mRowsAdapter.add(createCardRow(radio, -1));


        // Focus is requested on the fragment root once the rows have been rebuilt.
        getView().requestFocus();
    }

    /**
     * Section-header and divider types become plain Leanback rows that need no id. Every other
     * type becomes a CardListRow with its own presenter selector carrying searchText; id -1 takes
     * the next rowId, and any other id is used as given.
     */
    private Row createCardRow(CardRow cardRow, int id) {
        switch (cardRow.getType()) {
            case CardRow.TYPE_SECTION_HEADER:
                return new SectionRow(new HeaderItem(cardRow.getTitle()));
            case CardRow.TYPE_DIVIDER:
                return new DividerRow();
            default:
                CardPresenterSelector presenterSelector;
                HeaderItem headerItem;

                presenterSelector = new CardPresenterSelector(getActivity());
                presenterSelector.setSearchText(searchText);
                headerItem = new HeaderItem(cardRow.getTitle());

                ArrayObjectAdapter adapter = new ArrayObjectAdapter(presenterSelector);

                for (Card card : cardRow.getCards()) {
                    adapter.add(card);
                }
                CardListRow row = new CardListRow(headerItem, adapter, cardRow);
                // After createRows, rowId is 5, so the first details row gets id 5 and a second
                // one gets 6; the counter is reset only by the next createRows.
                if (id == -1) {
                    row.setId(rowId);
                    rowId += 1;
                } else {
                    row.setId(id);
                }
                return row;
        }
    }


    /**
     * Stores the listener that workaroundFocus calls when focus moves up.
     */
    public void setOnTopPressed(View.OnClickListener onTOpCLicked) {
        this.onTOpCLicked = onTOpCLicked;
    }

    /**
     * Null until setupRowAdapter runs in onActivityCreated; createRows and addNewRow dereference
     * it.
     */
    private ArrayObjectAdapter mRowsAdapter;

    /**
     * Toggles visibility without rebuilding rows; like hideView, it needs the view to exist.
     */
    public void showView() {
        getView().setVisibility(View.VISIBLE);
    }

    public void hideView() {
        getView().setVisibility(View.GONE);
    }

    public void setFocusability() {
    }

    // Orders record details newest first
    class DateComparator_subRecord implements Comparator<SetgetSearchRecordDatesDetails> {

        /**
         * Returns 1 when s1 is earlier, so the larger rdatetime sorts first; each value is parsed
         * with Double.valueOf, so a non-numeric string throws NumberFormatException during the
         * sort.
         */
        @Override
        public int compare(SetgetSearchRecordDatesDetails s1, SetgetSearchRecordDatesDetails s2) {
            Double date1 = Double.valueOf(s1.getRdatetime());
            Double date2 = Double.valueOf(s2.getRdatetime());
            if (date1.compareTo(date2) < 0)
                return 1;
            if (date1.compareTo(date2) > 0) {
                return -1;
            } else {
                return 0;
            }
        }
    }


}
