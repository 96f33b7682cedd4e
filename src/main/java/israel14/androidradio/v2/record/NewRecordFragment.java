/*
 * Shows channels in Leanback rows so the user can pick one and open its recording list.
 * onActivityCreated reads the login preferences, sets up listeners and the row adapter, and
 * requests all channels with isradio "0". The response is parsed into groups of subchannels. Each
 * group is sorted by chid, the groups are sorted by odid, and the flat Constant.ALL_CHANNELS list
 * is filled at the same time. createRows then turns the groups into cards and rows. A click stores
 * the channel in static fields and opens LoadRecordListActivity, and the next onResume finds that
 * channel's card and selects it again.
 */
package israel14.androidradio.v2.record;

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
import androidx.leanback.widget.ListRowPresenter;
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
import israel14.androidradio.fragments.AllChannelsFragment;
import israel14.androidradio.models.SetgetAllChannels;
import israel14.androidradio.models.SetgetSubchannels;
import israel14.androidradio.server.ServerApi;
import israel14.androidradio.server.model.request.GetAllChannelsRequest;
import israel14.androidradio.tools.SettingManager;
import israel14.androidradio.utils.Constant;
import israel14.androidradio.v2.model.Card;
import israel14.androidradio.v2.model.CardListRow;
import israel14.androidradio.v2.model.CardRow;
import israel14.androidradio.v2.presenters.base.CardPresenterSelector;
import israel14.androidradio.v2.presenters.base.ShadowRowPresenterSelector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewRecordFragment extends BrowseSupportFragment {
    private ArrayList<SetgetAllChannels> allChannelsArrayList;

    /**
     * Next id handed out by createCardRow when it is called with -1. createRows resets it to 0, so
     * rows are numbered 0, 1, 2 in adapter order.
     */
    int rowId = 0;
    /**
     * Holds the rows in the same order as mRowsAdapter, so an index into this list is the row
     * position that onResume passes to setSelectedPosition.
     */
    private ArrayList<CardRow> cardRowLists;
    private ArrayObjectAdapter mRowsAdapter;
    private HomeActivity activity;
    private Card clickedCard;
    private boolean editMode = false;

    private SharedPreferences logindetails;
    private SettingManager settings;
    /**
     * Static, so it is shared by every instance. A click sets it and onResume clears it once the
     * matching card is reselected. An empty value means there is nothing to restore.
     */
    private static String channelId="";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to any other activity
        // type, and workaroundFocus depends on this field.
        activity = (HomeActivity) context;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        settings = new SettingManager(getActivity());
        // Layout direction follows the language setting, so rows run right to left when isHeb is
        // true.
        if (settings.isHeb()) {
            view.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the view exists. If getView were null, no focus listener would be installed.
        workaroundFocus();
        logindetails = getActivity().getSharedPreferences("logindetails", Context.MODE_PRIVATE);
        setupUi();
        setupRowAdapter();
    }

    private void setupUi() {
        setHeadersState(HEADERS_DISABLED);
        setHeadersTransitionOnBackEnabled(true);
        setSelectedPosition(0);
        setTitleView(null);
        setOnItemViewSelectedListener(new OnItemViewSelectedListener() {
            @Override
            public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                Log.i("DEvoloTEst", "row ID: " + row.getId());
            }
        });
        // Non-Card items are ignored. Every card built in createRows carries a SetgetSubchannels
        // as its main object, so the cast below relies on cards coming only from there.
        setOnItemViewClickedListener((itemViewHolder, item, rowViewHolder, row) -> {
            if (!(item instanceof Card)) {
                return;
            }
            clickedCard = (Card) item;
            SetgetSubchannels subchannel = (SetgetSubchannels) clickedCard.getMainObject();
            // The selection is published through AllChannelsFragment's static fields, and the id
            // is also kept in channelId so this screen can refocus the card when the user comes
            // back.
            AllChannelsFragment.channel_id = subchannel.getSub_channelsid();
            channelId = subchannel.getSub_channelsid();
            AllChannelsFragment.channel_name = subchannel.getName(getActivity());
            AllChannelsFragment.channel_icon = subchannel.getImage();
            startActivity(new Intent(getActivity(), LoadRecordListActivity.class));
            Log.i("DEvoloTest", "card: " + new Gson().toJson(clickedCard));
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            ((HomeActivity) getActivity()).requestTabFocus(4);
        }
        // Walks every row and card to find the clicked channel. For example, if it is the third
        // card in the second row, the result is rowIndex 1 and cardRowIndex 2, and the row is
        // selected with a task that moves to item 2. channelId is cleared on the match, so later
        // resumes do nothing and the remaining rows cannot match again even though break only
        // leaves the inner loop.
        if (cardRowLists != null && cardRowLists.size() > 0) {
            int rowIndex = 0;
            for (CardRow cardRow :
                    cardRowLists) {
                int cardRowIndex = 0;
                for (Card card : cardRow.getCards()) {
                    SetgetSubchannels subchannel = (SetgetSubchannels) card.getMainObject();
                    if (channelId != null && channelId.length() > 0 && subchannel.getSub_channelsid().equals(channelId)) {
                        channelId = "";
                        Log.i("DevoloTest", "row:  " + rowIndex + " cardRow: " + cardRowIndex);
                        getRowsSupportFragment().setSelectedPosition(rowIndex, false, new ListRowPresenter.SelectItemViewHolderTask(cardRowIndex));
                        if (getView() != null)
                            getView().requestFocus();
                        break;
                    }
                    cardRowIndex++;
                }
                rowIndex++;
            }
        }
    }

    // Keeps left/right focus inside the browse frame and sends up to the activity's tab bar
    public void workaroundFocus() {
        // Without a view there is no browse frame to attach the listener to, so nothing is done.
        if (getView() != null) {
            final BrowseFrameLayout browser_frame = (BrowseFrameLayout) getView().findViewById(R.id.browse_frame);
            browser_frame.setOnFocusSearchListener((focused, direction) -> {
                View menu = activity.findViewById(R.id.tv_fav);
                switch (direction) {
                    case View.FOCUS_RIGHT:
                    case View.FOCUS_LEFT:
                        break;
                    case View.FOCUS_UP:
                        return menu;
                    default:
                        return null;
                }
                return focused;
            });
        }
    }

    private void setupRowAdapter() {
        // Rows are presented through ShadowRowPresenterSelector. The adapter is attached before
        // the request, so rows added later by createRows appear on screen.
        mRowsAdapter = new ArrayObjectAdapter(
                new ShadowRowPresenterSelector());
        setAdapter(mRowsAdapter);
        GetAllChannelsList("0");
    }

    void GetAllChannelsList(String isradio) {
        GetAllChannelsRequest request = new GetAllChannelsRequest();
        // The session id comes from the "logindetails" preferences, and an empty string is sent
        // when none is stored.
        request.sid = logindetails.getString("sid", "");
        request.isradio = isradio;
        // A response that is not valid JSON is only logged, so no rows are built and the screen
        // stays empty.
        ServerApi.General.getAllChannel(getActivity(), request, response -> {
            try {
                getAllChennelsProcessing(new JSONObject(response));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    private void getAllChennelsProcessing(JSONObject jsonObject) {
        // The shared list is emptied before parsing. If parsing fails part way, it keeps only the
        // groups read before the failure.
        allChannelsArrayList = new ArrayList<>();
        Constant.ALL_CHANNELS.clear();
        try {
            JSONArray resultsArray = jsonObject.getJSONArray("results");
            ArrayList<SetgetSubchannels> subchannelsArrayList = new ArrayList<>();
            for (int i = 0; i < resultsArray.length(); i++) {
                SetgetAllChannels setgetAllChannels = new SetgetAllChannels();
                ArrayList<SetgetSubchannels> finalSubchannelsArrayList = new ArrayList<>();
                // A group whose object cannot be read or has no "channels" array is skipped as a
                // whole. A bad entry inside "channels" skips only that subchannel.
                try {
                    JSONObject object = resultsArray.getJSONObject(i);
                    setgetAllChannels.setChannelsid(object.optString("id"));
                    setgetAllChannels.setGname(object.optString("gname"));
                    setgetAllChannels.setEgname(object.optString("egname"));
                    setgetAllChannels.setOdid(object.optString("odid"));
                    setgetAllChannels.setIsradio(object.optString("isradio"));
                    JSONArray subchannnelarray = object.getJSONArray("channels");
                    for (int j = 0; j < subchannnelarray.length(); j++) {
                        try {
                            JSONObject subchannel = subchannnelarray.getJSONObject(j);
                            SetgetSubchannels setgetSubchannels = new SetgetSubchannels();
                            setgetSubchannels.setSub_channelsid(subchannel.optString("id"));
                            setgetSubchannels.setName(subchannel.optString("name"));
                            setgetSubchannels.setEname(subchannel.optString("ename"));
                            setgetSubchannels.setImage(subchannel.optString("image"));
                            setgetSubchannels.setExtra(subchannel.optString("extra"));
                            setgetSubchannels.setOdid(subchannel.optString("odid"));
                            setgetSubchannels.setGid(subchannel.optString("gid"));
                            setgetSubchannels.setIfshow(subchannel.optString("ifshow"));
                            setgetSubchannels.setIshd(subchannel.optString("ishd"));
                            setgetSubchannels.setIsradio(subchannel.optString("isradio"));
                            setgetSubchannels.setTohdchannel(subchannel.optString("tohdchannel"));
                            // isinfav and chid default to "0" when absent, and chid is the sort
                            // key used by DateComparator.
                            setgetSubchannels.setIsinfav(subchannel.optString("isinfav","0"));
                            setgetSubchannels.setChid(subchannel.optString("chid","0"));
                            finalSubchannelsArrayList.add(setgetSubchannels);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Sorts cards within one row, so chids "12", "3" and "7" appear as 3, 7, 12.
                    Collections.sort(finalSubchannelsArrayList, new NewRecordFragment.DateComparator());
                    // Subchannels are appended group by group. The sort at the end of this method
                    // then reorders the whole shared list by chid across all groups, while each
                    // row keeps its own order.
                    Constant.ALL_CHANNELS.addAll(finalSubchannelsArrayList);
                    setgetAllChannels.setSubchannelsList(finalSubchannelsArrayList);

                    allChannelsArrayList.add(setgetAllChannels);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Row order follows odid. This still runs after a parse error, using whatever groups were
        // read.
        Collections.sort(allChannelsArrayList, new NewRecordFragment.DateComparatorMain());
        createRows();
        // Runs after createRows so the entrance transition starts with the rows already in the
        // adapter.
        startEntranceTransition();
        Collections.sort(Constant.ALL_CHANNELS, new NewRecordFragment.DateComparator());
    }


    private void createRows() {
        // Clearing the adapter and list and restarting the id counter makes a rebuild replace the
        // rows instead of appending to them.
        rowId = 0;
        mRowsAdapter.clear();
        cardRowLists = new ArrayList<>();
        for (SetgetAllChannels SetgetAllChannel : allChannelsArrayList) {
            CardRow cardRow = new CardRow();
            cardRow.setmTitle(SetgetAllChannel.getGname(getActivity()));
            List<Card> cardList = new ArrayList<>();
            for (SetgetSubchannels subchannel :
                    SetgetAllChannel.getSubchannelsList()) {
                Card card = new Card();
                card.setTitle(subchannel.getName(getActivity()));
                // The image URL is Constant.BASE_URL_IMAGE with the subchannel's image value
                // appended.
                card.setLocalImageResource(Constant.BASE_URL_IMAGE + subchannel.getImage());
                card.setMainObject(subchannel);
                card.setType(Card.Type.RECORD_MAIN);
                cardList.add(card);
            }
            cardRow.setmCards(cardList);
            cardRowLists.add(cardRow);
            // Passing -1 makes createCardRow assign the next sequential id.
            mRowsAdapter.add(createCardRow(cardRow, -1));
        }
        if (getView() != null) getView().requestFocus();
    }


    private Row createCardRow(CardRow cardRow, int id) {
        // Section-header and divider rows carry no cards. Only the default branch builds a list
        // row from the card list.
        switch (cardRow.getType()) {
            case CardRow.TYPE_SECTION_HEADER:
                return new SectionRow(new HeaderItem(cardRow.getTitle()));
            case CardRow.TYPE_DIVIDER:
                return new DividerRow();
            default:
                CardPresenterSelector cardPresenterSelector = new CardPresenterSelector(getActivity());
                // The selector is given the fragment's editMode, and one selector is built for
                // each row.
                cardPresenterSelector.setEdit(editMode);
                ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(cardPresenterSelector);
                for (Card card : cardRow.getCards()) {
                    listRowAdapter.add(card);
                }
                HeaderItem headerItem = new HeaderItem(cardRow.getTitle());
                CardListRow row = new CardListRow(headerItem, listRowAdapter, cardRow);

                // With -1, three rows in a row get ids 0, 1 and 2. An explicit id is used as is
                // and does not advance rowId.
                if (id == -1) {
                    row.setId(rowId);
                    rowId += 1;
                } else {
                    row.setId(id);
                }
                return row;
        }
    }

    public class DateComparator implements Comparator<SetgetSubchannels> {
        @Override
        public int compare(SetgetSubchannels left, SetgetSubchannels right) {
            // Ids are compared as numbers, so "10" sorts after "9", not before it as strings
            // would. An empty or non-numeric id counts as 0.
            Double leftChId = Double.valueOf(Constant.parseFloat(left.getChid())), rightChId =Double.valueOf(Constant.parseFloat(right.getChid()));
            // Collapses the comparison to -1, 0 or 1. Equal chids give 0, and because
            // Collections.sort is stable, such channels keep their order from the response.
            return leftChId.compareTo(rightChId) < 0 ? -1 :
                    leftChId.compareTo(rightChId) > 0 ? 1 : 0;
        }
    }

    public class DateComparatorMain implements Comparator<SetgetAllChannels> {
        @Override
        public int compare(SetgetAllChannels left, SetgetAllChannels right) {
            // Groups are ordered by odid read as a number; "2" comes before "11". A missing or
            // non-numeric odid counts as 0.
            Double leftChId = Double.valueOf(Constant.parseFloat(left.getOdid())), rightChId = Double.valueOf(Constant.parseFloat(right.getOdid()));
            // Groups with equal odid give 0 and keep the order in which the server returned them.
            return leftChId.compareTo(rightChId) < 0 ? -1 :
                    leftChId.compareTo(rightChId) > 0 ? 1 : 0;
        }
    }
}
