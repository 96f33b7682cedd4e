/*
 * Plays a recorded programme. onCreate looks up the entry whose rdatetime matches the static
 * rdatetime in LoadRecordListFragment.LoadScheduleRecordsList and fills the info bar from it.
 * loadStream then asks ServerApi for the stream of that channel, day and time. Once
 * BasePlayActivity accepts the answer, a second request fetches the saved position for the resume
 * question. Positions go to ContinueService keyed by channel and rdatetime.
 */
package israel14.androidradio.activities.players;

import android.os.Bundle;
import android.widget.Toast;

import org.json.JSONObject;

import israel14.androidradio.R;
import israel14.androidradio.fragments.AllChannelsFragment;
import israel14.androidradio.fragments.record.LoadRecordListFragment;
import israel14.androidradio.models.ContinueObject;
import israel14.androidradio.models.SetgetLoadScheduleRecord;
import israel14.androidradio.server.ServerApi;
import israel14.androidradio.services.ContinueService;
import israel14.androidradio.utils.Constant;

/**
 * Plays the programme of LoadRecordListFragment.LoadScheduleRecordsList whose rdatetime is
 * rdatetime (loadrecord.php with its own channel, day and time), showing its title, show_pic and
 * rating_record; a saved position (user/position/schedule) is offered first.
 */
public class RecordsPlayActivity extends BasePlayActivity {
    public static boolean flag_delete;
    public static String rdatetime = "";
    public static String show_pic = "";
    public static String rating_record = "";
    public static boolean isSearch;

    private SetgetLoadScheduleRecord record;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // There is no break, so when several entries share the rdatetime, the last one is kept.
        for (int i = 0; LoadRecordListFragment.LoadScheduleRecordsList != null && i < LoadRecordListFragment.LoadScheduleRecordsList.size(); i++)
            if (rdatetime.equals(LoadRecordListFragment.LoadScheduleRecordsList.get(i).getRdatetime()))
                record = LoadRecordListFragment.LoadScheduleRecordsList.get(i);
        // A null list or no match ends the screen before loadStream, so record is never null in
        // the methods below.
        if (record == null) {
            Toast.makeText(this, R.string.stream_not_available, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        String year = record.getYear();
        // An empty year adds nothing; otherwise it follows the name in parentheses.
        tvTitle.setText(record.getName(this).trim() + (year.isEmpty() ? "" : " (" + year + ")"));
        tvSubtitle.setText(AllChannelsFragment.channel_name + "  " + Constant.getUnixDate(this, rdatetime) + " " + record.getTime());
        showPicture(show_pic);
        ratingBar.setRating(Constant.parseFloat(rating_record));
        loadStream();
    }

    @Override
    protected void loadStream() {
        ServerApi.General.loadScheduleSingleVideo(this, sid, record.getChannel(), record.getRdate(), record.getTime(), Constant.getDeviceUUID(this), s -> {
            // The position is fetched only when the stream answer was accepted and links are kept.
            if (onStreamAnswer(s))
                ServerApi.Reminder.getRecordTime(this, sid, record.getChannel(), rdatetime, t -> {
                    int position = 0;
                    try {
                        // optInt gives 0 for a missing position, which plays from the start
                        // without the dialog.
                        position = new JSONObject(t).optInt("position");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Record length is in minutes; "45" becomes 2700 seconds.
                    playWithResume(position, Constant.parseInt(record.getLengthtime()) * 60);
                });
        });
    }

    @Override
    protected void savePosition(long seconds) {
        // The saved entry is keyed by sid, channel and rdatetime, with the seconds as text.
        ContinueService.addItem(new ContinueObject(sid, record.getChannel(), rdatetime, String.valueOf(seconds)));
    }
}
