/*
 * Lists the recorded programmes of the channel named by AllChannelsFragment's static channel_id,
 * channel_name and channel_icon, which take the place of fragment arguments. The title comes from
 * Constant.ALL_CHANNELS when the channel is listed there, else from a getChannelInfo request. The
 * records arrive in one schedule request, are sorted and then copied into the static
 * LoadScheduleRecordsList. play hands the chosen record to RecordsPlayActivity through its static
 * fields.
 */
package israel14.androidradio.fragments.record;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;

import israel14.androidradio.R;
import israel14.androidradio.activities.players.RecordsPlayActivity;
import israel14.androidradio.adapters.LoadRecordListAdapter;
import israel14.androidradio.callBacks.Keydown;
import israel14.androidradio.fragments.AllChannelsFragment;
import israel14.androidradio.models.SetgetLoadScheduleRecord;
import israel14.androidradio.models.SetgetSubchannels;
import israel14.androidradio.models.response.ChannelResponse;
import israel14.androidradio.server.ServerApi;
import israel14.androidradio.server.model.request.SchRequest;
import israel14.androidradio.tools.TypeTools;
import israel14.androidradio.utils.Constant;
import israel14.androidradio.utils.ImageCacheUtil;

/**
 * The past programmes of the channel AllChannelsFragment.channel_id (schbydate.php, record=1),
 * newest first; OK on one plays it in RecordsPlayActivity. Hosted by LoadRecordListActivity,
 * which hands it Down and Back through OnKeydown.
 */
public class LoadRecordListFragment extends Fragment implements Keydown {
    /** The programmes the record player looks its record up in (search fills it too). */
    public static ArrayList<SetgetLoadScheduleRecord> LoadScheduleRecordsList = new ArrayList<>();

    /**
     * The adapter was given this same list, so it is always changed in place and the adapter sees
     * each change after a notify.
     */
    private final ArrayList<SetgetLoadScheduleRecord> records = new ArrayList<>();
    private ListView listView;
    private TextView tvEmpty;
    private LoadRecordListAdapter adapter;
    /**
     * The name shown and later handed to the player; it starts as AllChannelsFragment.channel_name
     * and is replaced by the listed or fetched name.
     */
    private String channelName;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_load_record_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        channelName = AllChannelsFragment.channel_name;
        boolean listed = false;
        // There is no break, so if an id appeared twice the last match would win.
        for (SetgetSubchannels channel : Constant.ALL_CHANNELS)
            if (AllChannelsFragment.channel_id.equals(channel.getSub_channelsid())) {
                channelName = channel.getName(getActivity());
                listed = true;
            }
        TextView tvName = view.findViewById(R.id.record_channel_name);
        // An unlisted channel shows a blank title until the fetched name arrives; channelName
        // still holds channel_name for play if the fetch fails.
        tvName.setText(listed ? channelName : "");
        // The live player's records button names no channel, and Home may not have its channels yet.
        if (!listed)
            ServerApi.General.getChannelInfo(getActivity(), getActivity().getSharedPreferences("logindetails", Context.MODE_PRIVATE).getString("sid", ""),
                    AllChannelsFragment.channel_id, s -> {
                        try {
                            // A parse failure or a null result throws a RuntimeException, which is
                            // caught here and leaves the title blank.
                            channelName = new Gson().fromJson(s, ChannelResponse.class).result.getChannelName(getActivity());
                            tvName.setText(channelName);
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    });
        ImageCacheUtil.with(getActivity()).load(Constant.BASE_URL_IMAGE + AllChannelsFragment.channel_icon)
                .resize(200, 200).placeholder(R.drawable.channel_placeholder)
                .into((ImageView) view.findViewById(R.id.record_channel_logo));
        tvEmpty = view.findViewById(R.id.record_list_empty);
        listView = view.findViewById(R.id.record_list);
        adapter = new LoadRecordListAdapter(getActivity(), R.layout.record_list_item, records);
        listView.setAdapter(adapter);
        // The position indexes records directly, so the list must not gain header rows.
        listView.setOnItemClickListener((parent, row, position, id) -> play(records.get(position)));
        // The activity leaves the Down it hands on unhandled, so the system's D-pad search runs from the
        // list next: it is to find the list itself, not a view out of it.
        listView.setNextFocusDownId(R.id.record_list);
        loadRecords();
    }

    private void loadRecords() {
        SchRequest request = new SchRequest();
        request.sid = getActivity().getSharedPreferences("logindetails", Context.MODE_PRIVATE).getString("sid", "");
        request.cid = AllChannelsFragment.channel_id;
        request.record = "1";
        request.withdescription = "1";
        ServerApi.General.loadSchByDate(getActivity(), request, s -> {
            // The answer may arrive after the fragment has left its activity; it is dropped then.
            if (!isAdded())
                return;
            // Cleared before parsing so that a reload replaces the list; a parse failure midway
            // keeps the records read up to that point.
            records.clear();
            try {
                JSONArray array = new JSONArray(s);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    SetgetLoadScheduleRecord record = new SetgetLoadScheduleRecord();
                    record.setChannel(o.optString("channel"));
                    record.setRdatetime(o.optString("rdatetime"));
                    record.setTime(o.optString("time"));
                    record.setName(o.optString("name"));
                    record.setEname(o.optString("ename"));
                    record.setGenre(o.optString("genre"));
                    record.setRdate(o.optString("rdate"));
                    record.setLengthtime(o.optString("lengthtime"));
                    record.setStar(o.optString("star"));
                    record.setDescription(o.optString("description", ""));
                    record.setYear(o.optString("year", ""));
                    record.setShowpic(o.optString("showpic"));
                    record.isAlreadySeen(o.optBoolean("isAlreadySeen"));
                    records.add(record);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Sorted descending by rdatetime as a number, b before a, so a record at 200 sorts
            // above one at 100.
            Collections.sort(records, (a, b) -> Long.compare(TypeTools.toLong(b.getRdatetime()), TypeTools.toLong(a.getRdatetime())));
            // A copy, so the player's list keeps this order even if records is refilled later.
            LoadScheduleRecordsList = new ArrayList<>(records);
            adapter.notifyDataSetChanged();
            tvEmpty.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
        });
    }

    private void play(SetgetLoadScheduleRecord record) {
        // Copied again at play time, since a search may have replaced the static list meanwhile.
        LoadScheduleRecordsList = new ArrayList<>(records);
        // These statics stand in for intent extras: the player reads the channel name and the
        // record's start time, picture and rating from these fields.
        AllChannelsFragment.channel_name = channelName;
        RecordsPlayActivity.rdatetime = record.getRdatetime();
        RecordsPlayActivity.show_pic = record.getShowpic();
        RecordsPlayActivity.rating_record = record.getStar();
        startActivity(new Intent(getActivity(), RecordsPlayActivity.class));
    }

    /** Down from the menu enters the list; Back is left to the activity, which closes. */
    @Override
    public void OnKeydown(int keyCode) {
        // Acts only when the list has rows and lacks focus; a Down press inside the list is left
        // to the list's own navigation.
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && listView != null && !listView.hasFocus() && !records.isEmpty()) {
            listView.requestFocus();
            // getSelectedItemPosition is -1 when nothing is selected, so the max lands on the
            // first row; otherwise the earlier selection is kept.
            listView.setSelection(Math.max(listView.getSelectedItemPosition(), 0));
        }
    }
}
