/*
 * Shows live TV and radio channels as Leanback rows of cards, one row per channel group, under a
 * custom title bar that carries a server system message. Each onResume hides the rows dock and
 * starts a chain of requests: the TV list (isradio "0") is parsed, sorted and stored in
 * allChannelsArrayList, then its handler asks for the radio list (isradio "1"), appends those
 * groups and calls createRows; the "tester" login skips the TV request. createRows rebuilds the
 * adapter with row ids counted from 0. It then either reselects the last played channel or, on a
 * first fill, moves selection to row 0 behind a progress indicator. Clicking a card opens
 * LiveChannelsPlayActivity for its subchannel. RowSelectedListener toggles the title bar by row;
 * it is detached in onResume and onPause and attached again once rows are ready.
 */
package israel14.androidradio.v2.live;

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
import androidx.leanback.widget.Row;
import androidx.leanback.widget.SectionRow;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import israel14.androidradio.R;
import israel14.androidradio.activities.HomeActivity;
import israel14.androidradio.activities.players.LiveChannelsPlayActivity;
import israel14.androidradio.fragments.AllChannelsFragment;
import israel14.androidradio.models.SetgetAllChannels;
import israel14.androidradio.models.SetgetSubchannels;
import israel14.androidradio.server.ServerApi;
import israel14.androidradio.server.model.request.GetAllChannelsRequest;
import israel14.androidradio.tools.SettingManager;
import israel14.androidradio.utils.Constant;
import israel14.androidradio.utils.CustomDateComparator;
import israel14.androidradio.utils.ImageCacheUtil;
import israel14.androidradio.v2.model.Card;
import israel14.androidradio.v2.model.CardListRow;
import israel14.androidradio.v2.model.CardRow;
import israel14.androidradio.v2.presenters.base.CardPresenterSelector;
import israel14.androidradio.v2.presenters.base.ShadowRowPresenterSelector;
import israel14.androidradio.v2.presenters.views.titles.LiveTitleView;
import israel14.androidradio.views.ProgressHUD;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewLiveFragment extends BrowseSupportFragment {
    /**
     * Channel groups in display order. Each TV response replaces this list, then radio groups are
     * appended, and createRows walks it to build rows.
     */
    private ArrayList<SetgetAllChannels> allChannelsArrayList;
    /**
     * Top-level rows adapter. It is created in onActivityCreated, before onResume can start the
     * requests whose handlers end in createRows, which clears and refills it.
     */
    private ArrayObjectAdapter mRowsAdapter;
    private Card clickedCard;
    /**
     * CardRow models for the rows actually added to mRowsAdapter, in the same order, so an index
     * here is the row position used for reselection.
     */
    private ArrayList<CardRow> cardRowLists;
    private String flagDelete;
    private SettingManager settings;
    private SharedPreferences logindetails;
    int i = 0, j = 0;
    /**
     * Set in createRows when the adapter already held rows, which marks a refresh. It picks the
     * reselect-last-channel path over the first-load path.
     */
    boolean needToRemember = false;
    /**
     * Next id that createCardRow hands out for rows built with -1. createRows resets it to 0, so
     * the first row gets id 0, which RowSelectedListener treats as the message row.
     */
    int rowId = 0;
    /**
     * Passed to each row's CardPresenterSelector. Nothing in this class changes it from false.
     */
    private boolean editMode = false;
    private String system_msg_text = "";
    /**
     * textRawMsg is the message with HTML stripped, as shown in the title. RowSelectedListener
     * reads it together with system_msg_title.
     */
    String textRawMsg, system_msg_title = "";
    /**
     * Set in onInflateTitleView. RowSelectedListener uses it directly on every selection.
     */
    LiveTitleView liveTitle;

    /**
     * Created once per fragment and attached again after each rebuild, so the same listener
     * instance is used throughout.
     */
    private OnItemViewSelectedListener onItemViewSelectedListener = new RowSelectedListener(this);

    @Override
    public View onInflateTitleView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Replaces the default Leanback title with the live_title_view_main layout and keeps its
        // LiveTitleView for the message text and the click handler.
        View view = inflater.inflate(R.layout.live_title_view_main, parent, false);
        liveTitle = view.findViewById(R.id.live_title_view);
        return view;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the view exists, so the response may arrive while liveTitle is still null;
        // systemMsgProcessing checks for that.
        GetSystemMsg();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        settings = new SettingManager(getActivity());
        // The Hebrew setting flips the whole browse view to right-to-left.
        if (settings.isHeb()) {
            view.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared when the view goes away and set again in onResume.
        HomeActivity.isLiveChannels = false;
    }

    private void setupUi() {
        // Headers are disabled, so only the card rows show. This method reads logindetails and
        // liveTitle, which is why onActivityCreated loads the preferences first.
        setHeadersState(HEADERS_DISABLED);
        setHeadersTransitionOnBackEnabled(true);
        setSelectedPosition(0);
        // The "tester" login hides the title bar, and with it the system message and the
        // program-guide link.
        if (logindetails.getString("name", "").equals("tester"))
            liveTitle.setVisibility(View.GONE);
        NewLiveFragment fragment = this;

        // Clicking the title text opens LiveProgramActivity.
        liveTitle.getmTitleView().setOnClickListener(v -> {
            startActivity(new Intent(getContext(), LiveProgramActivity.class));
        });

        setOnItemViewSelectedListener(onItemViewSelectedListener);
        setOnItemViewClickedListener((itemViewHolder, item, rowViewHolder, row) -> {
            Log.i("Devolotest", "onItemClicked");
            // Only Card items react to clicks; section, divider or other items are ignored.
            if (!(item instanceof Card)) {
                return;
            }
            clickedCard = (Card) item;

            // Every Card built in createRows carries its SetgetSubchannels as the main object, so
            // this cast holds for cards from this fragment.
            final SetgetSubchannels selectedSubchannel = (SetgetSubchannels) clickedCard.getMainObject();

            // The TV and radio cases build the same intent with the same three extras. Both also
            // store the channel id in the static AllChannelsFragment.channel_id before starting
            // playback.
            switch (clickedCard.getType()) {
                case FAVORITE_LIVE:
                    Log.i("Devolotest", "onItemClicked:opening");

                    AllChannelsFragment.channel_id = selectedSubchannel.getSub_channelsid();
                    Intent intentlive = new Intent(getActivity(), LiveChannelsPlayActivity.class);
                    intentlive.putExtra("CHANNEL_ID", selectedSubchannel.getSub_channelsid());
                    intentlive.putExtra("MAIN_CH_ID", selectedSubchannel.getChid());
                    intentlive.putExtra("CH_ICON", selectedSubchannel.getImage());
                    getActivity().startActivity(intentlive);
                    break;
                case FAVORITE_RADIO:
                    AllChannelsFragment.channel_id = selectedSubchannel.getSub_channelsid();
                    Intent intentradio = new Intent(getActivity(), LiveChannelsPlayActivity.class);
                    intentradio.putExtra("CHANNEL_ID", selectedSubchannel.getSub_channelsid());
                    intentradio.putExtra("MAIN_CH_ID", selectedSubchannel.getChid());
                    intentradio.putExtra("CH_ICON", selectedSubchannel.getImage());
                    fragment.getActivity().startActivity(intentradio);
                    break;
                default:
                    break;
            }
        });

    }

    // Left/right focus stays on the focused view, up moves to the top bar button.
    public void workaroundFocus() {
        final View userView;
        if (getView() != null) {
            // The target for the Up key depends on the login: tv_live_tv for "tester",
            // edit_favorites for everyone else. It is looked up once, when this listener is
            // installed.
            if (logindetails.getString("name", "").equals("tester"))
                userView = getActivity().findViewById(R.id.tv_live_tv);
             else userView = getActivity().findViewById(R.id.edit_favorites);
            ((BrowseFrameLayout) getView().findViewById(R.id.browse_frame)).setOnFocusSearchListener(
                    (focused, direction) -> {
                        // Down and other directions return null, which leaves focus to the frame's
                        // default search.
                        if (direction != View.FOCUS_LEFT && direction != View.FOCUS_RIGHT) {
                            if (direction == View.FOCUS_UP) {
                                return userView;
                            }
                            return null;
                        }
                        return focused;
                    });
        }
    }

    private void setupRowAdapter() {
        // Every top-level row is presented through ShadowRowPresenterSelector. setAdapter connects
        // it to the browse fragment once, and later rebuilds only change its contents.
        mRowsAdapter = new ArrayObjectAdapter(new ShadowRowPresenterSelector());
        setAdapter(mRowsAdapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order matters: the preferences must load before workaroundFocus and setupUi read
        // them. The adapter must exist before onResume starts the requests that fill it.
        logindetails = getActivity().getSharedPreferences("logindetails", Context.MODE_PRIVATE);
        workaroundFocus();
        setupUi();
        setupRowAdapter();
    }

    void GetSystemMsg() {
        // The response is parsed as a JSON array. If parsing fails, the error is logged and the
        // old message stays in place.
        ServerApi.General.getSystemMsg(getContext(), response -> {
            try {
                systemMsgProcessing(new JSONArray(response));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    private void systemMsgProcessing(JSONArray response) {

        try {

            // Only the last element's contents and title are kept; with two messages, the second
            // one wins. An empty array leaves the previous values, which start as "".
            for (int i = 0; i < response.length(); i++) {
                JSONObject jsonObject = response.getJSONObject(i);
                system_msg_text = jsonObject.optString("contents");
                system_msg_title = jsonObject.optString("title");

            }

        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // textRawMsg is only assigned when the message is not empty and all three title views
        // exist.
        if (!system_msg_text.equalsIgnoreCase("")) {
            if (liveTitle != null && liveTitle.systemMsgTextView != null && liveTitle.systemMsgTitleView != null) {
                liveTitle.systemMsgTitleView.setText(system_msg_title);
                // Html.fromHtml strips the markup, and String.valueOf flattens the result to plain
                // text. The single replace pass then shortens each pair of newlines, so "A\n\nB"
                // becomes "A\nB" and "A\n\n\nB" becomes "A\n\nB".
                textRawMsg = String.valueOf(Html.fromHtml(system_msg_text));
                textRawMsg = textRawMsg.replace("\n\n", "\n");
                liveTitle.systemMsgTextView.setText(textRawMsg);
            }
        } else {
            // An empty message clears both views, while textRawMsg keeps whatever it held before.
            if (liveTitle != null && liveTitle.systemMsgTextView != null && liveTitle.systemMsgTitleView != null) {
                liveTitle.systemMsgTextView.setText("");
                liveTitle.systemMsgTitleView.setText("");
            }
        }
    }

    void GetAllChannelsList(String radio) {

        GetAllChannelsRequest getAllChannelsRequest = new GetAllChannelsRequest();
        // The session id comes from the stored login, or "" if absent. isradio tells the server
        // which list to return.
        getAllChannelsRequest.sid = logindetails.getString("sid","");
        getAllChannelsRequest.isradio = radio;


        // If the response is malformed JSON, the error is logged and the chain stops here: no
        // radio request is made and no rows are rebuilt.
        ServerApi.General.getAllChannel(getActivity(), getAllChannelsRequest, response -> {
            try {
                JSONObject jobj = new JSONObject(response);
                getALlChennelsProcessing(jobj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    private void getALlChennelsProcessing(JSONObject jobj) {
        // A fresh list on every TV response, so rows never pile up across resumes.
        allChannelsArrayList = new ArrayList<SetgetAllChannels>();
        try {
            // A missing "results" array is caught by the outer handler. That leaves the list
            // empty, but the sort and the radio request still run.
            JSONArray jr = jobj.getJSONArray("results");

            for (int i = 0; i < jr.length(); i++) {
                SetgetAllChannels setgetAllChannels = new SetgetAllChannels();
                ArrayList<SetgetSubchannels> subchannelsArray = new ArrayList<SetgetSubchannels>();
                try {
                    JSONObject jsonObject = jr.getJSONObject(i);
                    setgetAllChannels.setChannelsid(jsonObject.optString("id"));
                    setgetAllChannels.setGname(jsonObject.optString("gname"));
                    setgetAllChannels.setEgname(jsonObject.optString("egname"));
                    setgetAllChannels.setOdid(jsonObject.optString("odid"));

                    setgetAllChannels.setIsradio(jsonObject.optString("isradio"));
                    // A group without a "channels" array throws here, and only that group is
                    // dropped.
                    JSONArray subChannels = jsonObject.getJSONArray("channels");
                    for (int j = 0; j < subChannels.length(); j++) {
                        try {
                            JSONObject subChannel = subChannels.getJSONObject(j);
                            SetgetSubchannels setgetSubchannels = new SetgetSubchannels();
                            setgetSubchannels.setSub_channelsid(subChannel.optString("id"));
                            setgetSubchannels.setName(subChannel.optString("name"));
                            setgetSubchannels.setEname(subChannel.optString("ename"));
                            setgetSubchannels.setImage(subChannel.optString("image"));
                            setgetSubchannels.setExtra(subChannel.optString("extra"));
                            setgetSubchannels.setOdid(subChannel.optString("odid"));
                            setgetSubchannels.setGid(subChannel.optString("gid"));
                            setgetSubchannels.setIfshow(subChannel.optString("ifshow"));
                            setgetSubchannels.setIshd(subChannel.optString("ishd"));
                            setgetSubchannels.setIsradio(subChannel.optString("isradio"));
                            setgetSubchannels.setTohdchannel(subChannel.optString("tohdchannel"));
                            // Missing favourite flag and chid default to "0"; DateComparator counts
                            // any other chid that is not a number as 0 too.
                            setgetSubchannels.setIsinfav(subChannel.optString("isinfav", "0"));
                            setgetSubchannels.setChid(subChannel.optString("chid", "0"));

                            // getJSONObject throws when "show" is missing, so that subchannel is
                            // skipped entirely while the rest of its group is kept.
                            JSONObject liveRunningEpg = subChannel.getJSONObject("show");
                            setgetSubchannels.setRunning_epg_name(liveRunningEpg.optString("name"));
                            setgetSubchannels.setRunning_epg_ename(liveRunningEpg.optString("ename"));
                            setgetSubchannels.setEpg_time(liveRunningEpg.optString("time"));
                            setgetSubchannels.setEpg_length(liveRunningEpg.optString("lengthtime"));
                            // Year defaults to ""; createRows also skips a year that is blank or
                            // the text "null".
                            setgetSubchannels.setYear(liveRunningEpg.optString("year",""));


                            subchannelsArray.add(setgetSubchannels);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Sorts by numeric chid, ascending. Collections.sort is stable, so equal ids
                    // keep server order; chids "10", "3" and "" end up as "", "3", "10".
                    Collections.sort(subchannelsArray, new DateComparator());
                    setgetAllChannels.setSubchannelsList(subchannelsArray);
                    allChannelsArrayList.add(setgetAllChannels);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // After the subchannels, the groups are ordered by the shared comparator, before any radio
        // groups exist.
        Collections.sort(allChannelsArrayList, new CustomDateComparator.AllChannelsDateComparator());

        // The radio request is chained here, so radio groups always land after the TV groups and
        // createRows runs only once both lists are in.
        GetAllRadioList("1");
    }


    void GetAllRadioList(String radio) {

        GetAllChannelsRequest getAllChannelsRequest = new GetAllChannelsRequest();
        // Same request shape as the TV call; only the isradio value passed in differs.
        getAllChannelsRequest.sid = logindetails.getString("sid","");
        getAllChannelsRequest.isradio = radio;

        ServerApi.General.getAllChannel(getActivity(), getAllChannelsRequest, response -> {
            try {
                JSONObject jobj = new JSONObject(response);
                radioProcessing(jobj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Radio subchannels are parsed without reading the "show" object, and neither they nor their
     * groups are sorted, so server order is kept.
     */
    private void radioProcessing(JSONObject jobj) {
        System.out.println("Response for All channel list --------------------" + jobj.toString());
        ArrayList<SetgetAllChannels> radioChannelsArrayList = new ArrayList<SetgetAllChannels>();
        try {
            JSONArray jr = jobj.getJSONArray("results");

            for (int i = 0; i < jr.length(); i++) {
                SetgetAllChannels setgetAllChannels = new SetgetAllChannels();
                ArrayList<SetgetSubchannels> subchannelsArray = new ArrayList<SetgetSubchannels>();
                try {
                    JSONObject jsonObject = jr.getJSONObject(i);
                    setgetAllChannels.setChannelsid(jsonObject.optString("id"));
                    setgetAllChannels.setGname(jsonObject.optString("gname"));
                    setgetAllChannels.setEgname(jsonObject.optString("egname"));

                    setgetAllChannels.setIsradio(jsonObject.optString("isradio"));
                    JSONArray subChannels = jsonObject.getJSONArray("channels");
                    for (int j = 0; j < subChannels.length(); j++) {
                        try {
                            JSONObject subChannel = subChannels.getJSONObject(j);
                            SetgetSubchannels setgetSubchannels = new SetgetSubchannels();
                            setgetSubchannels.setSub_channelsid(subChannel.optString("id"));
                            setgetSubchannels.setName(subChannel.optString("name"));
                            setgetSubchannels.setEname(subChannel.optString("ename"));
                            setgetSubchannels.setImage(subChannel.optString("image"));
                            setgetSubchannels.setExtra(subChannel.optString("extra"));
                            setgetSubchannels.setOdid(subChannel.optString("odid"));
                            setgetSubchannels.setGid(subChannel.optString("gid"));
                            setgetSubchannels.setIfshow(subChannel.optString("ifshow"));
                            setgetSubchannels.setIshd(subChannel.optString("ishd"));
                            setgetSubchannels.setIsradio(subChannel.optString("isradio"));
                            setgetSubchannels.setTohdchannel(subChannel.optString("tohdchannel"));
                            setgetSubchannels.setIsinfav(subChannel.optString("isinfav", "0"));
                            setgetSubchannels.setChid(subChannel.optString("chid", "0"));

                            subchannelsArray.add(setgetSubchannels);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    setgetAllChannels.setSubchannelsList(subchannelsArray);
                    radioChannelsArrayList.add(setgetAllChannels);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The "tester" path calls the radio request without a TV load first, so it starts a new
        // list each time.
        if (allChannelsArrayList == null || logindetails.getString("name", "").equals("tester"))
            allChannelsArrayList = new ArrayList<SetgetAllChannels>();

        // Radio groups go after any TV groups, and the combined list then becomes the rows.
        allChannelsArrayList.addAll(radioChannelsArrayList);
        createRows();
    }

    private void createRows() {
        // Collects every subchannel image URL, built the same way as each card's image, and hands
        // them to ImageCacheUtil for preloading before the rows are built.
        final List<String> imageUrls = new ArrayList<>();
        for (SetgetAllChannels allChannels : allChannelsArrayList) {
            for (SetgetSubchannels subChannel : allChannels.getSubchannelsList()) {
                imageUrls.add(Constant.BASE_URL_IMAGE + subChannel.getImage());
            }
        }
        new ImageCacheUtil(getActivity()).preload(imageUrls);
        // Checked before clear(): rows already present means this is a refresh, as on every resume
        // after the first successful fill.
        if (mRowsAdapter.size() > 0) {
            needToRemember = true;
        } else needToRemember = false;
        // Resetting the counter makes row ids equal adapter positions: ids are only given out to
        // rows that are added.
        rowId = 0;
        mRowsAdapter.clear();
        cardRowLists = new ArrayList<>();
        for (SetgetAllChannels allChannels : allChannelsArrayList) {
            CardRow row = new CardRow();
            // The group's isradio "1" adds a radio prefix from resources. Without a context, a
            // fixed literal prefix is used instead.
            if (allChannels.getIsradio().equals("1")) {
                if (getContext() != null)
                    row.setmTitle(getContext().getString(R.string.radio_defic) + " " + allChannels.getGname(getActivity()));
                else
                    row.setmTitle("רדיו -" + allChannels.getGname(getActivity()));
            } else row.setmTitle(allChannels.getGname(getActivity()));
            List<Card> cards = new ArrayList<>();
            for (SetgetSubchannels subChannels : allChannels.getSubchannelsList()) {

                Card favoriteLiveCard = new Card();
                String programName = subChannels.getRunning_epg_name(getActivity());
                String year = subChannels.getYear();
                // A year is appended in brackets, so "Movie" with year "1999" becomes "Movie
                // (1999)". A blank year, or the text "null" that optString returns for a JSON
                // null, adds nothing.
                if (year != null && !year.trim().isEmpty() && !year.equals("null")) {
                    programName += " (" + year + ")";
                }
                favoriteLiveCard.setTitle(programName);
                String endTime = "";
                // The end time is the start time plus the length. If the length parse throws
                // NumberFormatException, endTime stays "" and the description reads "<time> - ".
                try {
                    endTime = Constant.getTimeByAdding(Constant
                            .parseInt(subChannels.getEpg_length()), subChannels.getEpg_time());
                } catch (NumberFormatException exception) {
                    //do nothing
                }
                favoriteLiveCard.setDescription(subChannels.getEpg_time() + " - " + endTime);
                favoriteLiveCard.setLocalImageResource(Constant.BASE_URL_IMAGE + subChannels.getImage());
                favoriteLiveCard.setMainObject(subChannels);
                // The card type follows the group's isradio, not the subchannel's own flag.
                if (allChannels.getIsradio().equals("1"))
                    favoriteLiveCard.setType(Card.Type.FAVORITE_RADIO);
                else
                    favoriteLiveCard.setType(Card.Type.FAVORITE_LIVE);
                cards.add(favoriteLiveCard);
            }
            // Groups with no cards get no row, which keeps cardRowLists and mRowsAdapter in step
            // position by position.
            if (cards.size() > 0) {
                row.setmCards(cards);
                cardRowLists.add(row);
                // -1 asks createCardRow to assign the next sequential id.
                mRowsAdapter.add(createCardRow(row, -1));
            }
        }
        Log.i("DevoloTest", "needToRemember:  " + needToRemember);
        if (needToRemember) {
            // Reselect the card of the channel that was last played
            if (cardRowLists != null && cardRowLists.size() > 0) {
                // row and cardRowindex count positions as the loops walk, giving the row and card
                // that a match selects.
                int row = 0;
                for (CardRow cardRow : cardRowLists) {
                    int cardRowindex = 0;
                    for (Card firstRowCard : cardRow.getCards()) {
                        SetgetSubchannels setgetSubchannels = (SetgetSubchannels) firstRowCard.getMainObject();
                        // The match is on the static channel id left by the player. It is cleared
                        // right away so a later refresh does not jump back, and any further rows
                        // find no match.
                        if (LiveChannelsPlayActivity.channelId != null && LiveChannelsPlayActivity.channelId.length() > 0
                                && setgetSubchannels.getSub_channelsid().equals(LiveChannelsPlayActivity.channelId)) {
                            LiveChannelsPlayActivity.channelId = "";
                            int finalRow = row;
                            int finalCardRow = cardRowindex;
                            // Runs after a 10 ms delay rather than inline, once the rebuilt rows
                            // have been handed to the adapter. SelectItemViewHolderTask then moves
                            // to the matching card within the chosen row.
                            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                Log.i("DevoloTest", "row:  " + finalRow + " cardRow: " + finalCardRow);
                                if (getRowsSupportFragment() != null) {
                                    getRowsSupportFragment().setSelectedPosition(finalRow, false, new ListRowPresenter.SelectItemViewHolderTask(finalCardRow));
                                }
                                // 400 ms later the listener is attached again, and the dock that
                                // onResume hid is shown and given focus.
                                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                    if (getView() != null) {
                                        BrowseRowsFrameLayout dock = getView().findViewById(R.id.browse_container_dock);
                                        if (dock != null) {
                                            setOnItemViewSelectedListener(onItemViewSelectedListener);
                                            dock.requestFocus();
                                            dock.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }, 400);
                            }, 10);
                            // Leaves only the inner card loop; the outer loop goes on but finds
                            // nothing, because the id was just cleared.
                            break;

                        }
                        cardRowindex++;
                    }
                    row++;
                }
                // A 500 ms fallback for refreshes where no card matched, for example after
                // returning without playing anything. It shows the dock only if it is still
                // INVISIBLE.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    if (getView() != null) {
                        BrowseRowsFrameLayout dock = getView().findViewById(R.id.browse_container_dock);
                        if (dock != null && dock.getVisibility() == View.INVISIBLE) {
                            setOnItemViewSelectedListener(onItemViewSelectedListener);
                            dock.requestFocus();
                            dock.setVisibility(View.VISIBLE);
                        }
                    }
                }, 500);
            }
        } else {
            // First load: the dock stays hidden behind the progress indicator while selection
            // moves to the middle, then row 0. With no rows no indicator is shown.
            setOnItemViewSelectedListener(onItemViewSelectedListener);
            // The listener is attached before selection moves, so passing row 0 updates the title
            // bar.
            if (mRowsAdapter.size() > 0) {
                ProgressHUD.show(getContext());
                if (getView() != null) {
                    BrowseRowsFrameLayout dock = getView().findViewById(R.id.browse_container_dock);
                    if (dock != null) {
                        dock.setVisibility(View.INVISIBLE);
                    }
                }
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Selection moves with animation to the middle row and then to row 0; with
                        // 6 rows that is position 3, then 0.
                        setSelectedPosition(mRowsAdapter.size() / 2, true);
                        setSelectedPosition(0, true);
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // 100 ms later the indicator goes away, and the dock is shown and
                                // focused on row 0.
                                ProgressHUD.hideD();
                                if (getView() != null) {
                                    BrowseRowsFrameLayout dock = getView().findViewById(R.id.browse_container_dock);
                                    if (dock != null) {
                                        dock.setVisibility(View.VISIBLE);
                                        dock.requestFocus();
                                    }
                                }
                            }
                        }, 100);
                    }
                }, 10);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks the live screen as active for HomeActivity until onDestroyView clears the flag.
        HomeActivity.isLiveChannels = true;
        // Detached so the selection changes made during the rebuild do not toggle the title bar;
        // createRows attaches it again.
        setOnItemViewSelectedListener(null);
        // The host must be a HomeActivity, since the cast is not checked; tab index 5 receives
        // focus.
        if (getActivity() != null) {
            ((HomeActivity) getActivity()).requestTabFocus(5);
        }
        if (getView() != null) {
            BrowseRowsFrameLayout dock = getView().findViewById(R.id.browse_container_dock);
            if (dock != null) {
                // The dock stays hidden until createRows shows it. Rows are reloaded on every
                // resume.
                dock.setVisibility(View.INVISIBLE);
            }
        }
        // The "tester" login loads radio only; everyone else starts with the TV list, which then
        // chains into radio.
        if (logindetails.getString("name", "").equals("tester"))
            GetAllRadioList("1");
        else GetAllChannelsList("0");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detached so selection events while paused do not touch the title bar.
        setOnItemViewSelectedListener(null);
    }

    private Row createCardRow(CardRow rowCard, int rowId) {

        // Type 1 gives a section header and type 2 a divider. Neither uses an id, and neither
        // advances rowId.
        switch (rowCard.getType()) {
            case 1:
                return new SectionRow(new HeaderItem(rowCard.getTitle()));
            case 2:
                return new DividerRow();
        }
        CardPresenterSelector presenterSelector = new CardPresenterSelector(getActivity());
        // Each row gets its own presenter selector carrying the current editMode and its own
        // adapter holding that row's cards.
        presenterSelector.setEdit(editMode);
        ArrayObjectAdapter adapter = new ArrayObjectAdapter(presenterSelector);
        for (Card card : rowCard.getCards()) {
            adapter.add(card);
        }
        HeaderItem headerItem = new HeaderItem(rowCard.getTitle());
        CardListRow row = new CardListRow(headerItem, adapter, rowCard);
        // -1 takes the next value of the shared counter and advances it; any other value is used
        // as given.
        if (rowId == -1) {
            row.setId(this.rowId);
            this.rowId++;
        } else row.setId(rowId);
        return row;
    }

    /**
     * Orders subchannels by chid read as a number, ascending.
     */
    public class DateComparator implements Comparator<SetgetSubchannels> {
        @Override
        public int compare(SetgetSubchannels arg0, SetgetSubchannels arg1) {
            // A chid that is not numeric (empty, or "null" for a JSON null) counts as 0.
            Double id1 = (double) Constant.parseFloat(arg0.getChid());
            Double id2 = (double) Constant.parseFloat(arg1.getChid());

            // The comparison is numeric, not textual, so chid "2" sorts before "10" (-1), where
            // string order would put "10" first.
            if (id1.compareTo(id2) < 0) {
                return -1;
            } else if (id1.compareTo(id2) > 0) {
                return 1;
            } else {
                return 0;
            }
        }
    }
}
