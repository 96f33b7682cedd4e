/*
 * Shows the user's favorites on a Leanback browse screen as four card rows: TV channels, series,
 * movies and radio. Each resume sends one server request, and the response moves through
 * favoriteProcessing, which fills four model lists, then createRows, which builds the CardRows and
 * adapter rows. Clicking a card either opens a player or detail screen, or, in edit mode toggled
 * from the title view, sends a removal request and then rebuilds that single row in place. The
 * last-opened id fields let a reload restore the selection, and clickedCard plus flagDelete tie a
 * removal response back to its card.
 */
package israel14.androidradio.v2.favorite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BrowseFrameLayout;
import androidx.leanback.widget.BrowseRowsFrameLayout;
import androidx.leanback.widget.DividerRow;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.SectionRow;
import androidx.leanback.widget.TitleViewAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.Gson;

import israel14.androidradio.R;
import israel14.androidradio.activities.HomeActivity;
import israel14.androidradio.activities.players.LiveChannelsPlayActivity;
import israel14.androidradio.activities.players.VodMovieVideoPlayActivity;
import israel14.androidradio.fragments.AllChannelsFragment;
import israel14.androidradio.fragments.vod.VodSubcategoryFragment;
import israel14.androidradio.fragments.vod.VodSubcategoryMoviesFragment;
import israel14.androidradio.fragments.vod.VodTvShowVideoFragment;
import israel14.androidradio.models.SetgetEpisodes;
import israel14.androidradio.models.SetgetMovies;
import israel14.androidradio.models.SetgetSubchannels;
import israel14.androidradio.server.ServerApi;
import israel14.androidradio.server.model.request.FavoriteRequest;
import israel14.androidradio.tools.SettingManager;
import israel14.androidradio.utils.Constant;
import israel14.androidradio.v2.model.Card;
import israel14.androidradio.v2.model.CardListRow;
import israel14.androidradio.v2.model.CardRow;
import israel14.androidradio.v2.presenters.base.CardPresenterSelector;
import israel14.androidradio.v2.presenters.base.ShadowRowPresenterSelector;
import israel14.androidradio.v2.presenters.views.titles.FavoriteTitleView;
import israel14.androidradio.v2.vod.tvshow.NewVodTvShowActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The setup runs in lifecycle order: onAttach keeps the activity, onInflateTitleView creates the
 * title, onActivityCreated wires the UI and an empty adapter, and onResume starts the fetch that
 * fills the rows.
 */
public class NewFavoriteFragment extends BrowseSupportFragment {

    /**
     * Kept from onAttach; createRows reads the row titles' strings through it.
     */
    private Activity activity;
    private ArrayObjectAdapter mRowsAdapter;
    /**
     * The four rows last built by createRows, at adapter positions 0 to 3 in the order
     * tvChanneles, series, movie, radio. They stay null until the first response arrives;
     * updateList and removeProcessing reuse them afterwards.
     */
    private CardRow movie, series, tvChanneles, radio;
    /**
     * Holds the same four rows in adapter order, so the selection-restore step can find a row by
     * its position.
     */
    private ArrayList<CardRow> cardRowLists;
    public FavoriteTitleView favoriteTitle;
    private SharedPreferences logindetails;
    /**
     * All four lists are cleared and refilled on each favorites response, so entries from an
     * earlier load never pile up.
     */
    public ArrayList<SetgetSubchannels> liveChannelsList;
    public ArrayList<SetgetSubchannels> liveRadioList;
    public ArrayList<SetgetEpisodes> favEpisodesList;
    public ArrayList<SetgetMovies> favMoviesList;
    /**
     * Set by remove; removeProcessing reads it to decide which row loses clickedCard.
     */
    private String flagDelete;
    /**
     * True when the adapter already held rows as createRows began, meaning this build is a reload
     * rather than the first load.
     */
    boolean needToRemember = false;
    /**
     * Next id that createCardRow hands to a row when it is called with -1; resetting it to 0
     * before a full rebuild makes the ids run 0 to 3.
     */
    int rowId = 0;
    private SettingManager settings;

    /**
     * Flipped by the title click and passed to each row's CardPresenterSelector; while it is true,
     * a card click removes the favorite instead of opening it.
     */
    public boolean editMode = false;

    /**
     * Ids of the last card opened from this screen; each click sets one and clears the other
     * three, and scrollTo clears all four once it restores the selection.
     */
    private String liveId= "";
    private String episodeId= "";
    private String movieId= "";
    private String radioId= "";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is cast to Activity, so the host must be an Activity for this fragment to
        // attach.
        activity = (Activity) context;
    }

    @Override
    public View onInflateTitleView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.favorite_title_view_main, parent, false);
        favoriteTitle = (FavoriteTitleView) root.findViewById(R.id.favorite_title);
        Log.i("DevoloTest","onInflateTitleView");
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Marks the home activity as showing favorites; the flag lives in a static field of
        // HomeActivity.
        HomeActivity.isFavoritesFragment = true;
        settings = new SettingManager(getActivity());

        // The saved language setting decides the layout direction: right-to-left when isHeb is
        // true, left-to-right otherwise.
        if(settings.isHeb())
            view.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        else
            view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        HomeActivity.isLiveChannels = false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Installs the focus rules only when the fragment view already exists; otherwise it does
        // nothing.
        workaroundFocus();

        // The session id comes from the "logindetails" preferences; every request built here falls
        // back to an empty sid when the key is missing.
        logindetails = getActivity().getSharedPreferences("logindetails", Context.MODE_PRIVATE);
        liveChannelsList = new ArrayList<>();
        liveRadioList = new ArrayList<>();
        favEpisodesList = new ArrayList<>();
        favMoviesList = new ArrayList<>();

        // Until GetFavorites returns, the adapter installed by setupRowAdapter stays empty.
        setupUi();
        setupRowAdapter();
    }

    private void setupUi() {
        // Hides the headers column, so only the card rows and the custom title are shown.
        setHeadersState(HEADERS_DISABLED);
        setHeadersTransitionOnBackEnabled(true);
        setSelectedPosition(0);

        // Tapping the title flips edit mode, rebuilds the rows so their presenters pick up the new
        // flag, and switches the label between edit and close-edit.
        favoriteTitle.getmTitleView().setOnClickListener(view ->  {

            if (editMode){
                editMode = false;
                updateLists();
                favoriteTitle.getmTitleView().setText(R.string.edit);
            }else {
                editMode = true;
                updateLists();
                favoriteTitle.getmTitleView().setText(R.string.close_edit);
            }

        });

        // onResume clears this listener right away; createRows or scrollTo attaches it again once
        // the rows are rebuilt.
        setOnItemViewSelectedListener(onItemViewSelectedListener);

        setOnItemViewClickedListener((itemViewHolder, item, rowViewHolder, row) -> {
            // Only Card items react; any other clicked item is ignored.
            if (!(item instanceof Card)) return;

            // Kept so that removeProcessing can later take this exact card out of its row.
            clickedCard = (Card) item;

            switch (clickedCard.getType()) {
                case FAVORITE_LIVE:

                    SetgetSubchannels fav = (SetgetSubchannels) clickedCard.getMainObject();

                    // In edit mode the channel's sub_channelsid is sent for removal, and nothing
                    // is opened.
                    if (editMode) remove("live", fav.getSub_channelsid());
                    else {
                        // Remembering only the live id lets the next reload reselect this channel.
                        liveId= fav.getSub_channelsid();
                        episodeId= "";
                        movieId= "";
                        radioId= "";

                        // The channel id goes into a static field on AllChannelsFragment and also
                        // into the intent extras before the player starts.
                        AllChannelsFragment.channel_id = fav.getSub_channelsid();
                        Intent favintent = new Intent(getActivity(), LiveChannelsPlayActivity.class);
                        favintent.putExtra("CHANNEL_ID", fav.getSub_channelsid());
                        favintent.putExtra("MAIN_CH_ID", fav.getChid());
                        favintent.putExtra("CH_ICON", fav.getImage());
                        getActivity().startActivity(favintent);

                    }



                    break;

                case FAVORITE_TV_SHOW:
                    SetgetEpisodes episodes = (SetgetEpisodes) clickedCard.getMainObject();

                    if (editMode) remove("episode", episodes.getEpisode_id());
                    else
                    {
                        liveId= "";
                        episodeId= episodes.getEpisode_id();
                        movieId= "";
                        radioId= "";

                        // The TV show screen is configured entirely through static fields on
                        // VodSubcategoryFragment and VodTvShowVideoFragment, which must be set
                        // before the activity starts.
                        VodSubcategoryFragment.vod_subcategory_id = episodes.getEpisode_id();
                        VodSubcategoryFragment.vod_subcategory_image = episodes.getEpisodes_pic();
                        VodSubcategoryFragment.vod_subcategory_name = episodes.getEpisode_name(getActivity());
                        VodSubcategoryFragment.Cat_name = "מועדפים";
                        VodSubcategoryFragment.is_infav = "1";
                        VodTvShowVideoFragment.flag = true;
                        getActivity().startActivity(new Intent(getActivity(), NewVodTvShowActivity.class));
                    }

                    break;

                case FAVORITE_MOVIE:
                    SetgetMovies moviesData = (SetgetMovies) clickedCard.getMainObject();
                    if (editMode) remove("movie", moviesData.getMovies_id());
                    else{

                        liveId= "";
                        episodeId= "";
                        movieId= moviesData.getMovies_id();
                        radioId= "";

                    // A new list holding all favorite movies becomes the player's static play
                    // list; the null check feeds it an empty list in that case.
                    VodSubcategoryMoviesFragment.vodMovieVideoPlayList = new ArrayList<SetgetMovies>();
                    VodSubcategoryMoviesFragment.vodMovieVideoPlayList.addAll(favMoviesList != null ? favMoviesList : new ArrayList<SetgetMovies>());
                    VodMovieVideoPlayActivity.isinfav = moviesData.getMovies_isinfav();
                    VodMovieVideoPlayActivity.movie_play_cat = moviesData.getMovies_category(getActivity());
                    VodMovieVideoPlayActivity.vodid = moviesData.getMovies_id();
                    VodMovieVideoPlayActivity.flag_delete = true;
                    getActivity().startActivity(new Intent(getActivity(), VodMovieVideoPlayActivity.class));
                    }

                    break;

                case FAVORITE_RADIO:
                    // Radio follows the same path as live TV but does not set
                    // AllChannelsFragment.channel_id.
                    SetgetSubchannels radioChannel = (SetgetSubchannels) clickedCard.getMainObject();
                    if (editMode) remove("radio", radioChannel.getSub_channelsid());
                    else{
                        liveId= "";
                        episodeId= "";
                        movieId= "";
                        radioId= radioChannel.getSub_channelsid();
                        Intent intentChannel = new Intent(getActivity(), LiveChannelsPlayActivity.class);
                        intentChannel.putExtra("CHANNEL_ID", radioChannel.getSub_channelsid());
                        intentChannel.putExtra("MAIN_CH_ID", radioChannel.getChid());
                        intentChannel.putExtra("CH_ICON", radioChannel.getImage());
                        getActivity().startActivity(intentChannel);
                    }

                    break;
            }

            // Every handled click is logged as the card serialized to JSON with Gson.
            Log.i("DEvoloTest", "card: " + new Gson().toJson(clickedCard));

        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Detaching the listener stops selection events during the reload from changing the title
        // branding; createRows or scrollTo attaches it again.
        setOnItemViewSelectedListener(null);

        // Asks the home activity to focus its tab 6.
        if (getActivity() != null) {
            ((HomeActivity) getActivity()).requestTabFocus(6);
        }

        // The rows dock stays invisible while the new data loads; createRows or scrollTo makes it
        // visible and focuses it again.
        BrowseRowsFrameLayout rowsLayout = (BrowseRowsFrameLayout) getView().findViewById(R.id.browse_container_dock);

        if (rowsLayout != null) {
            rowsLayout.setVisibility(View.INVISIBLE);
        }

        GetFavorites();
    }

    @Override
    public void onPause() {
        super.onPause();
        setOnItemViewSelectedListener(null);
    }


    private Card clickedCard;

    /**
     * Matches the category ignoring case, and any value other than movie, live or radio is treated
     * as a TV show. flagDelete is assigned after the request call returns.
     */
    public void remove(String category, String id) {
        if (category.equalsIgnoreCase("movie")) {
            RemoveFavoritesMovies(id);
            flagDelete = "delete_movie";
        } else if (category.equalsIgnoreCase("live")) {
            RemoveFavoritesLiveChannelRadio(id);
            flagDelete = "delete_live";
        } else if (category.equalsIgnoreCase("radio")) {
            RemoveFavoritesLiveChannelRadio(id);
            flagDelete = "delete_radio";
        } else {
            RemoveFavoritesTvshow(id);
            flagDelete = "delete_tvshow";
        }
    }

    /**
     * The movie removal request sets stfor "2", act "11", and passes the id in vodid with ch left
     * empty.
     */
    void RemoveFavoritesMovies(String vodid) {
        FavoriteRequest favoriteRequest = new FavoriteRequest();
        favoriteRequest.sid = logindetails.getString("sid", "");
        favoriteRequest.stfor = "2";
        favoriteRequest.act = "11";
        favoriteRequest.ch = "";
        favoriteRequest.dateTime = "";
        favoriteRequest.vodid = vodid;

        callRemove(favoriteRequest);
    }

    /**
     * Same as the movie request except for stfor "3".
     */
    void RemoveFavoritesTvshow(String vodid) {
        FavoriteRequest favoriteRequest = new FavoriteRequest();
        favoriteRequest.sid = logindetails.getString("sid", "");
        favoriteRequest.stfor = "3";
        favoriteRequest.act = "11";
        favoriteRequest.ch = "";
        favoriteRequest.dateTime = "";
        favoriteRequest.vodid = vodid;
        callRemove(favoriteRequest);
    }

    /**
     * Live and radio removals send the same request, with the id in ch and vodid empty; only
     * flagDelete, set in remove, tells them apart locally.
     */
    void RemoveFavoritesLiveChannelRadio(String ch) {
        FavoriteRequest favoriteRequest = new FavoriteRequest();
        favoriteRequest.sid = logindetails.getString("sid", "");
        favoriteRequest.stfor = "0";
        favoriteRequest.act = "11";
        favoriteRequest.ch = ch;
        favoriteRequest.dateTime = "";
        favoriteRequest.vodid = "";

        callRemove(favoriteRequest);
    }

    /**
     * A response that fails to parse as JSON only prints a stack trace: no toast, and the row
     * keeps the card.
     */
    private void callRemove(FavoriteRequest favoriteRequest) {
        ServerApi.General.favoriteCall(getActivity(), favoriteRequest, response -> {
            try {
                removeProcessing(new JSONObject(response));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Any response that parses as JSON is treated as success, so the toast shows and the card is
     * removed without checking what the response contains.
     */
    private void removeProcessing(JSONObject response) {
        System.out.println("Response for Remove Live Channels --------" + response.toString());
        Toast.makeText(getActivity(), getString(R.string.successfully_removed_favorites), Toast.LENGTH_SHORT).show();

        // The indexes match the order in createRows: 0 TV, 1 series, 2 movies, 3 radio. Since
        // updateCard also uses the index as the row id, the TV row keeps id 0 and the branding
        // rule in onItemSelected still applies to it.
        if (flagDelete.equalsIgnoreCase("delete_live")) {
            // List removal goes by Card equality against clickedCard, which was set by the click
            // that led to this request.
            tvChanneles.getCards().remove(clickedCard);
            updateCard(tvChanneles, 0);
        } else if(flagDelete.equalsIgnoreCase("delete_radio")) {
            radio.getCards().remove(clickedCard);
            updateCard(radio, 3);

        } else if(flagDelete.equalsIgnoreCase("delete_movie")) {
            movie.getCards().remove(clickedCard);
            updateCard(movie, 2);
        } else if(flagDelete.equalsIgnoreCase("delete_tvshow")) {
            series.getCards().remove(clickedCard);
            updateCard(series, 1);
        }
    }

    private void updateLists() {
        // Rebuilds all four rows from the existing CardRows and keeps their cards, so only the
        // presenters' edit flag changes.
        updateList();
    }


    /**
     * The edit button is looked up in the activity's layout, not in this fragment's view; if it is
     * absent, moving focus up finds no target.
     */
    public void workaroundFocus() {

        if (getView() != null) {
            final View enableEditFavorite = getActivity().findViewById(R.id.edit_favorites);

            BrowseFrameLayout browseFrameLayout = (BrowseFrameLayout) getView().findViewById(R.id.browse_frame);

            // Keep horizontal focus inside the rows and send upward focus to the edit button
            browseFrameLayout.setOnFocusSearchListener((focused, direction) -> {
                switch (direction) {
                    case View.FOCUS_RIGHT:
                    case View.FOCUS_LEFT:
                        return focused;

                    case View.FOCUS_DOWN:
                        return null;

                    case View.FOCUS_UP:
                        return enableEditFavorite;

                    default:
                        return null;
                }
            });
        }
    }


    /**
     * Row ids come from createCardRow, so id 0 is the TV channels row. That row sets the title
     * components to BRANDING_VIEW_VISIBLE, and every other row to 0.
     */
    private OnItemViewSelectedListener onItemViewSelectedListener = new OnItemViewSelectedListener() {
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {

            Log.i("DEvoloTEst", "row ID: " + row.getId());
            if (row.getId() == 0) {
                favoriteTitle.getTitleViewAdapter().updateComponentsVisibility(TitleViewAdapter.BRANDING_VIEW_VISIBLE);
            } else {
                favoriteTitle.getTitleViewAdapter().updateComponentsVisibility(0);
            }


        }
    };

    private void setupRowAdapter() {
        // The adapter object lives for the whole view, and later rebuilds only clear it and refill
        // it.
        mRowsAdapter = new ArrayObjectAdapter(new ShadowRowPresenterSelector());
        setAdapter(mRowsAdapter);
    }

    /**
     * stfor "99" with act "0" fetches all favorite types in one call. A response that isn't valid
     * JSON counts as one without "results": four empty rows.
     */
    void GetFavorites() {
        FavoriteRequest favoriteRequest = new FavoriteRequest();
        favoriteRequest.sid = logindetails.getString("sid", "");
        favoriteRequest.stfor = "99";
        favoriteRequest.act = "0";
        favoriteRequest.ch = "";
        favoriteRequest.dateTime = "";
        favoriteRequest.vodid = "";

        // Both the success path and the parse-failure path end in favoriteProcessing, so the rows
        // are rebuilt and the entrance transition starts either way.
        ServerApi.General.favoriteCall(getActivity(), favoriteRequest, response -> {
            try {
                favoriteProcessing(new JSONObject(response));
            } catch (JSONException e) {
                e.printStackTrace();
                favoriteProcessing(new JSONObject());
            }
        });
    }

    private void favoriteProcessing(JSONObject response) {

        // Reset here as well as in createRows, so the rows built from this response get ids 0 to
        // 3.
        rowId = 0;

        liveChannelsList.clear();
        liveRadioList.clear();
        favEpisodesList.clear();
        favMoviesList.clear();

        // When "results" is missing, all four lists stay empty, but createRows still builds four
        // empty rows.
        JSONObject jsonObject = response.optJSONObject("results");
        if (jsonObject != null) {

            JSONArray liveArray = jsonObject.optJSONArray("live");

            if (liveArray != null) {

                for (int i = 0; i < liveArray.length(); i++) {
                    try {

                        // Entries without a "channel" object are skipped silently.
                        JSONObject jsonObjectone = liveArray.getJSONObject(i).optJSONObject("channel");

                        if (jsonObjectone != null) {

                            // optString returns "" for a missing key, so only an explicit "0"
                            // makes a TV channel; any other value, including a missing isradio,
                            // makes a radio entry.
                            if (jsonObjectone.optString("isradio").equalsIgnoreCase("0")) {
                                SetgetSubchannels favourite_channels = new SetgetSubchannels();

                                favourite_channels.setSub_channelsid(jsonObjectone.optString("id"));
                                favourite_channels.setName(jsonObjectone.optString("name"));
                                favourite_channels.setEname(jsonObjectone.optString("ename"));
                                favourite_channels.setImage(jsonObjectone.optString("image"));
                                favourite_channels.setGname(jsonObjectone.optString("gname"));
                                favourite_channels.setIsradio(jsonObjectone.optString("isradio"));
                                favourite_channels.setIsinfav("1");

                                try {
                                    favourite_channels.setChid(jsonObjectone.optString("chid"));
                                } catch (Exception e) {
                                    favourite_channels.setChid("0");
                                }

                                // getJSONObject throws when "show" is missing. The catch below
                                // then skips this channel, since the add comes after, and the loop
                                // moves on to the next entry.
                                jsonObjectone = jsonObjectone.getJSONObject("show");
                                favourite_channels.setRunning_epg_name(jsonObjectone.optString("name"));
                                favourite_channels.setRunning_epg_ename(jsonObjectone.optString("ename"));
                                favourite_channels.setEpg_time(jsonObjectone.optString("time"));
                                favourite_channels.setEpg_length(jsonObjectone.optString("lengthtime"));

                                liveChannelsList.add(favourite_channels);
                            } else {
                                // Radio entries carry no "show" data, so their EPG fields stay
                                // unset.
                                SetgetSubchannels favourite_channels = new SetgetSubchannels();
                                favourite_channels.setSub_channelsid(jsonObjectone.optString("id"));
                                favourite_channels.setName(jsonObjectone.optString("name"));
                                favourite_channels.setEname(jsonObjectone.optString("ename"));
                                favourite_channels.setImage(jsonObjectone.optString("image"));
                                favourite_channels.setGname(jsonObjectone.optString("gname"));
                                favourite_channels.setIsradio(jsonObjectone.optString("isradio"));
                                favourite_channels.setIsinfav("1");
                                favourite_channels.setChid(jsonObjectone.optString("chid"));
                                liveRadioList.add(favourite_channels);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            JSONArray movieArray = jsonObject.optJSONArray("vod");
            if (movieArray != null) {
                // This try wraps the whole loop, so the first entry missing "show" or "category"
                // ends parsing of the rest; entries already added are kept.
                try {
                    for (int i = 0; i < movieArray.length(); i++) {
                        JSONObject jsonObject1 = movieArray.getJSONObject(i);
                        JSONObject showobject = jsonObject1.getJSONObject("show");

                        SetgetMovies dataMovie = new SetgetMovies();
                        dataMovie.setMovies_id(showobject.optString("id"));
                        dataMovie.setMovies_pic(showobject.optString("picture"));
                        dataMovie.setMovies_name(showobject.optString("name"));
                        dataMovie.setMovies_ename(showobject.optString("ename"));
                        // Length defaults to "0", views and genre to "", when the keys are absent.
                        dataMovie.setMovies_length(showobject.optString("length", "0"));
                        dataMovie.setViews(showobject.optString("views", ""));
                        dataMovie.setMovies_genre(showobject.optString("genre", ""));
                        dataMovie.setMovies_year(showobject.optString("year"));
                        dataMovie.setCreated(showobject.optString("created"));
                        dataMovie.setMovies_description(showobject.optString("description"));
                        dataMovie.setCateid(showobject.optString("cateid"));
                        dataMovie.isAlreadySeen(showobject.optBoolean("isAlreadySeen"));
                        dataMovie.seenPos(showobject.optInt("position"));
                        // The same variable is reused for the "category" object, which supplies
                        // stars and the category names.
                        showobject = jsonObject1.getJSONObject("category");
                        dataMovie.setMovies_stars(showobject.optString("stars", "0"));
                        dataMovie.setMovies_category(showobject.optString("name", ""));
                        dataMovie.setMovies_ecategory(showobject.optString("ename", ""));
                        dataMovie.setMovies_isinfav("1");
                        favMoviesList.add(dataMovie);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            JSONArray tvShowArray = jsonObject.optJSONArray("tvshow");
            if (tvShowArray != null) {
                try {
                    // Like the movie loop, one malformed entry stops the remaining TV shows, but
                    // earlier ones stay in the list.
                    for (int i = 0; i < tvShowArray.length(); i++) {
                        JSONObject jsonObject1 = tvShowArray.getJSONObject(i);
                        JSONObject categoryobject = jsonObject1.getJSONObject("category");
                        SetgetEpisodes episodeData = new SetgetEpisodes();
                        episodeData.setEpisode_id(categoryobject.optString("id"));
                        episodeData.setEpisode_name(categoryobject.optString("name"));
                        episodeData.setEpisode_ename(categoryobject.optString("ename"));
                        episodeData.setEpisodes_pic(categoryobject.optString("showpic"));
                        episodeData.setEpisode_isinfav("1");

                        // The seen flag is read from the outer entry, while the id, names, picture
                        // and position come from its "category" object.
                        episodeData.isAlreadySeen(jsonObject1.optBoolean("isAlreadySeen"));
                        episodeData.seenPos(categoryobject.optInt("position"));

                        favEpisodesList.add(episodeData);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

        // Rows are built first, then the Leanback entrance transition is started over them.
        createRows();
        startEntranceTransition();
    }


    public void updateCard(CardRow el, int index) {
        // Replaces only the adapter item at index, with a row whose id equals index, so the other
        // rows and their scroll state stay as they were.
        mRowsAdapter.replace(index, createCardRow(el, index));
    }


    public void updateList() {
        // rowId restarts at 0 so the four rebuilt rows get ids 0 to 3. If the rows are still null
        // before the first response, createCardRow turns each into an empty row.
        rowId = 0;

        mRowsAdapter.clear();

        mRowsAdapter.add(createCardRow(tvChanneles, -1));
        mRowsAdapter.add(createCardRow(series, -1));
        mRowsAdapter.add(createCardRow(movie, -1));
        mRowsAdapter.add(createCardRow(radio, -1));
    }

    private void createRows() {

        rowId = 0;

        // The adapter is empty only before the first build, so a later resume or first-load
        // response decides here whether to restore the last selection.
        if (mRowsAdapter.size() > 0) {
            needToRemember = true;
        } else
            needToRemember = false;

        mRowsAdapter.clear();
        // Rebuilt on every call, so its positions always match the four rows added below.
        cardRowLists = new ArrayList<>();

        //LIVE TV

        tvChanneles = new CardRow();
        tvChanneles.setmTitle(activity.getString(R.string.tv_channels));
        List<Card> liveTv = new ArrayList<>();

        for (SetgetSubchannels liveData : liveChannelsList) {

            Card card = new Card();
            // The title is the running EPG name, with the channel year in parentheses after it
            // when the year is non-blank.
            String name = liveData.getRunning_epg_name(getActivity());

            String year = liveData.getYear();
            if (year != null && !year.trim().isEmpty()) {
                name += " (" + year + ")";
            }

            card.setTitle(name);

            String endTime = "";

            try {
                // Computes the programme end time from its start time and length. If the length
                // fails to parse, endTime stays "" and the description reads as the start time
                // followed by " - ".
                endTime = Constant.getTimeByAdding(Constant.parseInt(liveData.getEpg_length()), liveData.getEpg_time());
            } catch (NumberFormatException ignored) {
            }

            card.setDescription(liveData.getEpg_time() + " - " + endTime);
            // Channel images are built by prefixing the stored path with Constant.BASE_URL_IMAGE;
            // radio cards use the same prefix.
            card.setLocalImageResource(Constant.BASE_URL_IMAGE + liveData.getImage());
            card.setMainObject(liveData);
            card.setType(Card.Type.FAVORITE_LIVE);

            liveTv.add(card);
        }

        tvChanneles.setmCards(liveTv);
        cardRowLists.add(tvChanneles);
        mRowsAdapter.add(createCardRow(tvChanneles, -1));


        //SERIES

        series = new CardRow();
        series.setmTitle(activity.getString(R.string.program_series));
        List<Card> episodes = new ArrayList<>();

        for (SetgetEpisodes episodesData : favEpisodesList) {
            Card card = new Card();
            card.setTitle(episodesData.getEpisode_name(getActivity()));
            // Series and movie images prefix the scheme "http:" to the stored picture value
            // instead.
            card.setLocalImageResource("http:" + episodesData.getEpisodes_pic());
            card.setMainObject(episodesData);
            card.setType(Card.Type.FAVORITE_TV_SHOW);

            episodes.add(card);
        }

        series.setmCards(episodes);
        cardRowLists.add(series);
        mRowsAdapter.add(createCardRow(series, -1));

        //MOVIES

        movie = new CardRow();
        movie.setmTitle(activity.getString(R.string.movie));
        List<Card> movies = new ArrayList<>();

        for (SetgetMovies moviesData : favMoviesList) {
            Card card = new Card();
            card.setTitle(moviesData.getMovies_name(getActivity()));
            card.setLocalImageResource("http:" + moviesData.getMovies_pic());
            card.setDescription(moviesData.getMovies_year());
            // Stars become the card rating through Constant.parseFloat, and the seen flag becomes
            // the card's watched marker.
            card.setRating(Constant.parseFloat(moviesData.getMovies_stars()));
            card.setMainObject(moviesData);
            card.setType(Card.Type.FAVORITE_MOVIE);
            card.watched = moviesData.isAlreadySeen();

            movies.add(card);
        }

        movie.setmCards(movies);
        cardRowLists.add(movie);
        mRowsAdapter.add(createCardRow(movie, -1));


        //Radio

        radio = new CardRow();
        radio.setmTitle(activity.getString(R.string.radio));
        List<Card> liveRadio = new ArrayList<>();

        for (SetgetSubchannels liveData : liveRadioList) {

            Card card = new Card();
            // Radio cards get an empty title and show only the channel image.
            card.setTitle("");
            card.setLocalImageResource(Constant.BASE_URL_IMAGE + liveData.getImage());
            card.setType(Card.Type.FAVORITE_RADIO);
            card.setMainObject(liveData);

            liveRadio.add(card);
        }

        radio.setmCards(liveRadio);

        cardRowLists.add(radio);

        mRowsAdapter.add(createCardRow(radio, -1));

         // On a reload, restore the selection to the card that was last opened
         if (needToRemember) {

            // Row defaults to 0 when no id is set. The first non-empty id, in the order live,
            // episode, movie, radio, picks the row. cardIndex counts the position of each checked
            // card in that row.
            int row = 0;
            int cardIndex = 0;
            if (liveId.length()>0){
                row = 0;
            }else if (episodeId.length()>0){
                row = 1;
            }else if (movieId.length()>0){
                row = 2;
            }else if (radioId.length()>0){
                row = 3;
            }
            
            // Card types per row are fixed by the loops above: rows 0 and 3 hold
            // SetgetSubchannels, row 1 SetgetEpisodes, row 2 SetgetMovies. If no card matches,
            // nothing scrolls and the ids stay set.
            for (Card card : cardRowLists.get(row).getCards()) {
                
                if (row ==0) {
                    if (((SetgetSubchannels) card.getMainObject()).getSub_channelsid().equals(liveId)) {
                        scrollTo(row, cardIndex);
                        break;

                    }
                    
                }else if (row == 1) {
                    if (((SetgetEpisodes) card.getMainObject()).getEpisode_id().equals(episodeId)) {
                        scrollTo(row, cardIndex);
                        break;

                    }

                }else if (row == 2) {
                    if (((SetgetMovies) card.getMainObject()).getMovies_id().equals(movieId)) {
                        scrollTo(row, cardIndex);
                        break;

                    }

                }else if (row == 3) {
                    if (((SetgetSubchannels) card.getMainObject()).getSub_channelsid().equals(radioId)) {
                        scrollTo(row, cardIndex);
                        break;

                    }

                }
                // Counts cards already passed, so a match at the third card scrolls to index 2.
                cardIndex++;
            }
            
            // The dock is shown and focused right away, even when a scrollTo is still pending;
            // scrollTo repeats this after it selects the card.
            setOnItemViewSelectedListener(onItemViewSelectedListener);
            if (getView() != null) {
                BrowseRowsFrameLayout rowsLayout = (BrowseRowsFrameLayout) getView().findViewById(R.id.browse_container_dock);

                if (rowsLayout != null) {
                    rowsLayout.requestFocus();
                    rowsLayout.setVisibility(View.VISIBLE);
                }
            }
            
            // Returning here skips the first-load path below, which would only attach the listener
            // and show the dock a second time.
            return;
        }

        // First load: nothing to restore, so the listener is attached and the rows are shown with
        // the default selection.
        setOnItemViewSelectedListener(onItemViewSelectedListener);

        if (getView() != null) {
            BrowseRowsFrameLayout rowsLayout = (BrowseRowsFrameLayout) getView().findViewById(R.id.browse_container_dock);

            if (rowsLayout != null) {
                rowsLayout.requestFocus();
                rowsLayout.setVisibility(View.VISIBLE);
            }
        }

    }

    private void scrollTo(int row, int cardIndex ) {

        // Clearing all four ids means a later reload with no new click will not jump back to this
        // card.
        liveId= "";
        episodeId= "";
        movieId= "";
        radioId= "";

        // After 10 ms the row and card are selected; after another 60 ms the listener is attached
        // and the dock is focused and shown, about 70 ms after the call.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {

            Log.i("DevoloTest", "row:  " + row + " cardRow: " + cardIndex);

            // Selects the row without smooth scrolling, and SelectItemViewHolderTask then moves
            // the selection to cardIndex within that row.
            getRowsSupportFragment().setSelectedPosition(row, false, new ListRowPresenter.SelectItemViewHolderTask(cardIndex));
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                // The view may be gone by the time this runs, in which case the dock lookup is
                // skipped.
                BrowseRowsFrameLayout rowsLayout = getView() == null ? null : (BrowseRowsFrameLayout) getView().findViewById(R.id.browse_container_dock);

                if (rowsLayout != null) {
                    setOnItemViewSelectedListener(onItemViewSelectedListener);
                    rowsLayout.requestFocus();
                    rowsLayout.setVisibility(View.VISIBLE);
                }
            }, 60);
        }, 10);

    }

    private Row createCardRow(CardRow el, int index) {

        // A null CardRow, as from updateList before the first response, becomes an empty default
        // row rather than failing.
        if (el == null) {
            el = new CardRow();
        }

        // Section-header and divider types produce rows without cards; every other type becomes a
        // CardListRow.
        switch (el.getType()) {
            case CardRow.TYPE_SECTION_HEADER:
                return new SectionRow(new HeaderItem(el.getTitle()));

            case CardRow.TYPE_DIVIDER:
                return new DividerRow();

            default:
                CardPresenterSelector cardPresenterSelector = new CardPresenterSelector(getActivity());
                // Each row gets a new presenter selector that carries the current editMode, which
                // is why toggling edit mode rebuilds the rows.
                cardPresenterSelector.setEdit(editMode);
                ArrayObjectAdapter cardRowAdapter = new ArrayObjectAdapter(cardPresenterSelector);

                for (Card card : el.getCards()) {
                    cardRowAdapter.add(card);
                }

                CardListRow row = null;

                // With -1 the row takes the running rowId: four calls after a reset give ids 0, 1,
                // 2, 3. Otherwise the id is the given index, as updateCard(radio, 3) yields id 3.
                if (index == -1) {
                    row = new CardListRow(new HeaderItem(el.getTitle()), cardRowAdapter, el);
                    row.setId(rowId);
                    rowId++;
                } else {
                    row = new CardListRow(new HeaderItem(el.getTitle()), cardRowAdapter, el);
                    row.setId(index);
                }
                return row;
        }
    }
}
