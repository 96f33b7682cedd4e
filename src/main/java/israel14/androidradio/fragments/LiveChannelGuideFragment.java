/*
 * Two linked lists drive a programme guide. The channel list is filled once from getAllChannel and
 * sorted by chid as a number, and it survives view recreation; each change of channel selection
 * fetches that channel's schedule into the programme list. selectedChannel keeps the same channel
 * from loading twice. scheduleTask holds the single schedule request in flight, and an answer is
 * dropped unless it still belongs to the selected channel. Reminder state lives in
 * ReminderService, which both the OK toggle and the clock icons consult.
 */
package israel14.androidradio.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import israel14.androidradio.R;
import israel14.androidradio.activities.players.LiveChannelsPlayActivity;
import israel14.androidradio.models.SetgetLoadScheduleRecord;
import israel14.androidradio.models.SetgetSubchannels;
import israel14.androidradio.models.response.ReminderResponse;
import israel14.androidradio.server.ServerApi;
import israel14.androidradio.server.model.request.GetAllChannelsRequest;
import israel14.androidradio.server.model.request.SchRequest;
import israel14.androidradio.services.ReminderService;
import israel14.androidradio.tools.CustomToast;
import israel14.androidradio.tools.SettingManager;
import israel14.androidradio.tools.TypeTools;
import israel14.androidradio.utils.Constant;
import israel14.androidradio.utils.ImageCacheUtil;
import israel14.androidradio.v2.live.ReminderActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * Programme guide: every channel in chid order and, for the selected one, its programmes from the
 * one on air. OK on the programme on air plays the channel; OK on a later one sets or removes its
 * reminder.
 */
public class LiveChannelGuideFragment extends Fragment {

    // A reminder cannot be set or removed this close to the programme's start (as in the player)
    private static final long REMINDER_MARGIN_MS = 180000L;

    /**
     * Outlives the view along with the fragment instance; onCreateView asks the server again only
     * while it is still empty.
     */
    private final ArrayList<SetgetSubchannels> channels = new ArrayList<>();
    /**
     * Schedule of the selected channel, with index 0 taken as the programme on air; it is cleared
     * on each channel change before the new answer arrives.
     */
    private final ArrayList<SetgetLoadScheduleRecord> programs = new ArrayList<>();
    private ListView channelListView;
    private ListView programListView;
    private TextView channelTitle;
    private TextView emptyText;
    private ChannelAdapter channelAdapter;
    private ProgramAdapter programAdapter;
    private SharedPreferences loginDetails;
    /**
     * The one schedule request in flight; each new loadSchedule cancels and replaces it.
     */
    private AsyncTask<String, Void, String> scheduleTask;
    /**
     * Index into channels of the channel whose schedule is shown, -1 before any selection;
     * selectChannel ignores a repeat of it.
     */
    private int selectedChannel = -1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_channel_guide, container, false);
        // The Hebrew setting mirrors the whole guide, so the lists and title read right to left.
        view.setLayoutDirection(new SettingManager(getContext()).isHeb()
                ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        loginDetails = getActivity().getSharedPreferences("logindetails", Context.MODE_PRIVATE);
        channelListView = view.findViewById(R.id.guide_channel_list);
        programListView = view.findViewById(R.id.guide_program_list);
        channelTitle = view.findViewById(R.id.guide_channel_title);
        emptyText = view.findViewById(R.id.guide_empty_text);
        emptyText.setText(R.string.no_more_schedule_available);

        channelAdapter = new ChannelAdapter();
        programAdapter = new ProgramAdapter();
        channelListView.setAdapter(channelAdapter);
        programListView.setAdapter(programAdapter);

        // D-pad movement over the channel list fires onItemSelected, so merely browsing the
        // channels loads each one's schedule.
        channelListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                selectChannel(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // A click on the row already selected is skipped by selectChannel, but either way focus
        // moves over to the programmes.
        channelListView.setOnItemClickListener((parent, v, position, id) -> {
            selectChannel(position);
            programListView.requestFocus();
        });
        programListView.setOnItemClickListener((parent, v, position, id) -> onProgramClick(position));

        view.findViewById(R.id.guide_reminders_button).setOnClickListener(v ->
                startActivity(new Intent(getActivity(), ReminderActivity.class)));

        // Reset with every new view; otherwise selectChannel would skip the old index and the
        // rebuilt programme list would never be requested.
        selectedChannel = -1;
        // A recreated view reuses the channels already loaded instead of asking the server again.
        if (channels.isEmpty()) {
            loadChannels();
        } else {
            showChannels();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reminders may have been removed from the reminders list meanwhile
        programAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        // Cancelling stops a pending schedule answer; the callbacks also check getView, which is
        // null once the view is gone.
        if (scheduleTask != null) {
            scheduleTask.cancel(true);
        }
        super.onDestroyView();
    }

    private void loadChannels() {
        GetAllChannelsRequest request = new GetAllChannelsRequest();
        request.sid = loginDetails.getString("sid", "");
        request.allchannel = "1";
        ServerApi.General.getAllChannel(getActivity(), request, response -> {
            // The answer may arrive after the view is destroyed, when its lists must not be
            // touched.
            if (getView() == null) {
                return;
            }
            // Cleared first so that a repeated load replaces the list; on a parse error, the
            // channels read before it are kept and still shown.
            channels.clear();
            try {
                JSONArray array = new JSONArray(response);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    SetgetSubchannels channel = new SetgetSubchannels();
                    channel.setSub_channelsid(object.optString("id"));
                    channel.setName(object.optString("name"));
                    channel.setEname(object.optString("ename"));
                    channel.setImage(object.optString("image"));
                    // A missing or empty chid becomes "0", so those channels still sort and show a
                    // number.
                    String chid = object.optString("chid", "0");
                    channel.setChid(chid.isEmpty() ? "0" : chid);
                    channels.add(channel);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Compared as numbers, not strings, so "10" follows "9", whereas a string sort would
            // place it after "1".
            Collections.sort(channels, (a, b) -> Float.compare(Constant.parseFloat(a.getChid()), Constant.parseFloat(b.getChid())));
            showChannels();
        });
    }

    /**
     * Selects the channel last played when it is listed, else the first one.
     */
    private void showChannels() {
        channelAdapter.notifyDataSetChanged();
        if (channels.isEmpty()) {
            emptyText.setVisibility(View.VISIBLE);
            return;
        }
        int start = 0;
        for (int i = 0; i < channels.size(); i++) {
            // AllChannelsFragment.channel_id holds the channel last played from the card rows or
            // from this guide, so reopening the guide lands on it.
            if (channels.get(i).getSub_channelsid().equals(AllChannelsFragment.channel_id)) {
                start = i;
                break;
            }
        }
        // Focus comes first so the selection shows as the D-pad position. selectChannel is then
        // called directly; its repeat check makes a second call from onItemSelected harmless.
        channelListView.requestFocus();
        channelListView.setSelection(start);
        selectChannel(start);
    }

    private void selectChannel(int position) {
        // Out-of-range positions and a repeat of the channel already shown do nothing, so focus
        // events that re-report the same row send no request.
        if (position < 0 || position >= channels.size() || position == selectedChannel) {
            return;
        }
        selectedChannel = position;
        SetgetSubchannels channel = channels.get(position);
        channelTitle.setText(channel.getChid() + "  " + channel.getName(getContext()));
        // The old schedule is wiped at once, so the previous channel's programmes never sit under
        // the new title while the answer loads; the empty text is hidden meanwhile.
        programs.clear();
        programAdapter.notifyDataSetChanged();
        emptyText.setVisibility(View.GONE);
        loadSchedule(channel.getSub_channelsid());
    }

    private void loadSchedule(final String channelId) {
        if (scheduleTask != null) {
            scheduleTask.cancel(true);
        }
        SchRequest request = new SchRequest();
        request.cid = channelId;
        request.record = "0";
        request.withdescription = "1";
        scheduleTask = ServerApi.General.loadSchByDate(getActivity(), false, request, response -> {
            // Drops an answer for a channel that is no longer selected, since cancel cannot recall
            // an answer already delivered. For example, when browsing from A to B quickly, A's
            // late schedule must not fill B's list.
            if (getView() == null || selectedChannel < 0
                    || !channels.get(selectedChannel).getSub_channelsid().equals(channelId)) {
                return;
            }
            programs.clear();
            try {
                JSONArray array = new JSONArray(response);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    SetgetLoadScheduleRecord record = new SetgetLoadScheduleRecord();
                    record.setChannel(object.optString("channel"));
                    record.setRdatetime(object.optString("rdatetime"));
                    record.setTime(object.optString("time"));
                    record.setName(object.optString("name"));
                    record.setGenre(object.optString("genre"));
                    record.setLengthtime(object.optString("lengthtime"));
                    record.setDescription(object.optString("description", ""));
                    record.setYear(object.optString("year", ""));
                    programs.add(record);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            programAdapter.notifyDataSetChanged();
            // The empty text shows only once an answer is in, never while a load is pending.
            emptyText.setVisibility(programs.isEmpty() ? View.VISIBLE : View.GONE);
        });
    }

    private void onProgramClick(int position) {
        // Index 0 is taken as on air without checking its times, so OK there always plays the
        // channel live; any later row toggles its reminder.
        if (selectedChannel < 0 || position >= programs.size()) {
            return;
        }
        SetgetSubchannels channel = channels.get(selectedChannel);
        if (position == 0) {
            // Written before the player starts, so the records screen and a reopened guide start
            // from this channel.
            AllChannelsFragment.channel_id = channel.getSub_channelsid();
            Intent intent = new Intent(getActivity(), LiveChannelsPlayActivity.class);
            intent.putExtra(LiveChannelsPlayActivity.CHANNEL_ID, channel.getSub_channelsid());
            intent.putExtra(LiveChannelsPlayActivity.MAIN_CH_ID, channel.getChid());
            intent.putExtra(LiveChannelsPlayActivity.CH_ICON, channel.getImage());
            startActivity(intent);
        } else {
            toggleReminder(channel.getSub_channelsid(), programs.get(position));
        }
    }

    private void toggleReminder(final String channelId, SetgetLoadScheduleRecord record) {
        final Context context = getActivity();
        // rdatetime counts seconds, hence the factor of 1000 before it is compared with
        // milliseconds.
        final long rdatetime = TypeTools.toLong(record.getRdatetime());
        // Refuses when the start is less than the margin away. For example, a programme starting
        // 120000 ms from now is within 180000 ms, so it counts as started and nothing is sent.
        if (1000L * rdatetime - REMINDER_MARGIN_MS < new Date().getTime()) {
            Toast.makeText(context, getString(R.string.show_already_started), Toast.LENGTH_SHORT).show();
            return;
        }
        String sid = loginDetails.getString("sid", "");
        // The local ReminderService decides whether OK adds or removes, so the toggle follows what
        // the clock icon shows rather than the server's list.
        if (ReminderService.exist(channelId, rdatetime)) {
            // As in the player, the local reminder goes whatever the server answers
            ServerApi.Reminder.deleteReminder(context, true, sid, channelId, String.valueOf(rdatetime), response -> {
                ReminderService.deleteItem(channelId, rdatetime);
                Toast.makeText(context, context.getString(R.string.deleted_reminder), Toast.LENGTH_SHORT).show();
                // Redraws the rows so that this programme's clock icon disappears.
                programAdapter.notifyDataSetChanged();
            });
        } else {
            ServerApi.Reminder.addReminder(context, sid, channelId, String.valueOf(rdatetime), response -> {
                ReminderResponse.Add add;
                try {
                    // A malformed answer becomes null instead of throwing inside the callback, and
                    // nothing is stored.
                    add = new Gson().fromJson(response, ReminderResponse.Add.class);
                } catch (JsonParseException e) {
                    add = null;
                }
                // Only error 0 with a result counts as added; any other answer stores no local
                // reminder and shows no message.
                if (add != null && add.error != null && add.error.intValue() == 0 && add.result != null) {
                    ReminderService.addItem(add.result);
                    if (ReminderService.getReminderService() != null) {
                        // Called only when a service instance exists; otherwise the reminder is
                        // just stored in ReminderService.
                        ReminderService.getReminderService().preloadChannelsInfo();
                    }
                    CustomToast.addedReminder(context);
                    programAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Rows of channel number, name and logo taken straight from channels; ids are simply
     * positions.
     */
    private class ChannelAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return channels.size();
        }

        @Override
        public Object getItem(int position) {
            return channels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Recycled rows are reused and rebound in full below, so every field must be set on
            // each call.
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_guide_channel, parent, false);
            }
            SetgetSubchannels channel = channels.get(position);
            ((TextView) view.findViewById(R.id.guide_channel_number)).setText(channel.getChid());
            ((TextView) view.findViewById(R.id.guide_channel_name)).setText(channel.getName(parent.getContext()));
            ImageCacheUtil.with(parent.getContext()).load(Constant.BASE_URL_IMAGE + channel.getImage())
                    .placeholder(R.drawable.channel_placeholder)
                    .into((ImageView) view.findViewById(R.id.guide_channel_logo));
            return view;
        }
    }

    /**
     * Rows of the selected channel's schedule. The clock icon is recomputed from ReminderService
     * on every bind, which is why onResume and each toggle only notify.
     */
    private class ProgramAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return programs.size();
        }

        @Override
        public Object getItem(int position) {
            return programs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            Context context = parent.getContext();
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_listview_guidepage_guide, parent, false);
                // The guide names its one channel in the title, so these parts of the row are
                // hidden once, on inflation, and recycled rows keep them hidden.
                view.findViewById(R.id.channel_name).setVisibility(View.GONE);
                view.findViewById(R.id.rounded_image).setVisibility(View.GONE);
            }
            SetgetLoadScheduleRecord record = programs.get(position);
            // The end time is the start plus lengthtime through getTimeByAdding, shown as e.g.
            // "20:00 - 20:45".
            String time = record.getTime() + " - " + Constant.getTimeByAdding(Constant.parseInt(record.getLengthtime()), record.getTime());
            TextView timeView = view.findViewById(R.id.guidepage_guidelist_item_text_guide_time);
            timeView.setText(time);
            // The programme on air, which OK plays, is marked in red
            timeView.setTextColor(position == 0 ? Color.rgb(239, 83, 80) : Color.WHITE);
            String name = record.getName(context);
            String year = record.getYear();
            // A blank year, or the text "null" that optString returns for a JSON null, is left
            // off; otherwise "Movie" with "1999" shows as "Movie (1999)".
            if (year != null && !year.trim().isEmpty() && !year.equals("null")) {
                name = name + " (" + year + ")";
            }
            ((TextView) view.findViewById(R.id.show_name)).setText(name);
            ((TextView) view.findViewById(R.id.show_description)).setText(record.getDescription());

            ImageView clock = view.findViewById(R.id.clock_icon);
            // Reminders are keyed by channel and start time, so the same start time on another
            // channel shows no clock.
            String channelId = selectedChannel >= 0 ? channels.get(selectedChannel).getSub_channelsid() : "";
            if (ReminderService.exist(channelId, TypeTools.toLong(record.getRdatetime()))) {
                clock.setImageResource(R.drawable.alarm_gif);
                clock.setColorFilter(ContextCompat.getColor(context, R.color.sky_blue));
                clock.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the icon's space, so text stays aligned between rows with and
                // without a reminder.
                clock.setVisibility(View.INVISIBLE);
            }
            return view;
        }
    }
}
