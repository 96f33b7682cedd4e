/*
 * Shows due reminders one at a time in a full-screen dialog, paged with two arrow views whose
 * meaning flips when the Hebrew setting is on. setData stores the list and the id of the channel
 * now playing. It takes channel details from the item or fetches them with getChannelInfo, fills
 * the views through updateUI and shows the dialog. The switch button, the cancel button and a
 * cancel (back key or the inactivity runnable) each delete every listed reminder through
 * ReminderService and ServerApi, then empty the list. Switch then also opens
 * LiveChannelsPlayActivity for the shown channel, and focus changes and arrow presses restart a
 * 30-second cancel timeout.
 */
package israel14.androidradio.views;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import israel14.androidradio.R;
import israel14.androidradio.activities.players.LiveChannelsPlayActivity;
import israel14.androidradio.fragments.AllChannelsFragment;
import israel14.androidradio.models.ChannelObject;
import israel14.androidradio.models.ReminderObject;
import israel14.androidradio.models.response.ChannelResponse;
import israel14.androidradio.server.ServerApi;
import israel14.androidradio.services.ReminderService;
import israel14.androidradio.tools.SettingManager;
import israel14.androidradio.utils.Constant;
import israel14.androidradio.utils.ImageCacheUtil;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ReminderDialog extends Dialog {
    /**
     * Value is in milliseconds (30 * 1000 = 30000). Each call to closeDialogIfInactive pushes the
     * pending cancel this far ahead again.
     */
    private final static long TIME_TO_CANCEL = 30 * 1000; // TIME TO CANCEL DIALOG IF INACTIVE
    /**
     * "hh" is the 12-hour clock with no am/pm marker, so 14:05 prints as 02:05. It formats both
     * the start time and the computed end time.
     */
    private final SimpleDateFormat formatter = new SimpleDateFormat("hh:mm");
    /**
     * curPos indexes this list. setData replaces it, and every exit path empties it after deleting
     * its reminders.
     */
    List<ReminderObject> reminderObjectList = new ArrayList<>();
    int curPos = 0;
    /**
     * Channel id the player is on, as a string. An empty string means nothing is playing, which
     * changes what the switch button does.
     */
    String currentPlayerRecord = "";
    private CountDownTimer timer;
    private ImageView channelImage, alarmIcon;
    private TextView recordName, channelName, durationTime, timeText, descriptionText, notifOf;
    /**
     * Channel last rendered by updateUI and the one the switch button opens.
     */
    private ChannelObject currentChannel;
    private Handler handler;
    /**
     * Posted by closeDialogIfInactive. cancel() fires the OnCancelListener, so a timeout also
     * deletes the reminders. Any exception from cancel is ignored.
     */
    Runnable cancelDialog = () -> {
        try {
            cancel();
        } catch (Exception e) {

        }
    };
    private OnReminderClickListener openingListener;
    private SettingManager settings;
    /**
     * Session id sent with every server call. It is read once in initViews and is empty if none is
     * stored.
     */
    private String sid;
    private View leftArrow, rightArrow;

    public ReminderDialog(Context context) {
        super(context);
        settings = new SettingManager(getContext());
        initViews();
    }

    /**
     * Runs once from the constructor, so every view exists before setData is called.
     */
    private void initViews() {
        curPos = 0;
        setTitle("");
        setContentView(R.layout.reminder_popup);
        View switchChannel = findViewById(R.id.switch_channel);
        View cancelBtn = findViewById(R.id.cancel_btn);
        sid = getContext().getApplicationContext().getSharedPreferences("logindetails", Context.MODE_PRIVATE).getString("sid", "");
        channelImage = findViewById(R.id.channel_image);
        alarmIcon = findViewById(R.id.alarm_icon);
        descriptionText = findViewById(R.id.description_text);
        recordName = findViewById(R.id.record_name);
        channelName = findViewById(R.id.channel_name);
        timeText = findViewById(R.id.time_text);
        durationTime = findViewById(R.id.duration_time);
        notifOf = findViewById(R.id.notif_of);
        // Focus starts on the switch button, so the first D-pad select triggers it.
        switchChannel.requestFocus();
        leftArrow=findViewById(R.id.left_arrow);
        rightArrow=findViewById(R.id.right_arrow);
        // Pressing down from either arrow lands on the switch button.
        leftArrow.setNextFocusDownId(R.id.switch_channel);
        rightArrow.setNextFocusDownId(R.id.switch_channel);
        // Focus arriving on any of the four controls counts as activity and restarts the timeout.
        switchChannel.setOnFocusChangeListener((view, b) -> {
            if (b) {
                closeDialogIfInactive();
            }
        });
        cancelBtn.setOnFocusChangeListener((view, b) -> {
            if (b) {
                closeDialogIfInactive();
            }
        });

        leftArrow.setOnFocusChangeListener((view, b) -> {
            if (b) {
                closeDialogIfInactive();
            }
        });
        rightArrow.setOnFocusChangeListener((view, b) -> {
            if (b) {
                closeDialogIfInactive();
            }
        });
        // Fires on cancel(), which covers the back key (the dialog is cancelable) and the timeout
        // runnable, but not on dismiss(). Each reminder is removed locally and on the server, and
        // the replies are ignored.
        setOnCancelListener(dialogInterface -> {
            for (ReminderObject reminderObject : this.reminderObjectList) {
                ReminderService.deleteItem(String.valueOf(reminderObject.channel), reminderObject.rdatetime);
                ServerApi.Reminder.deleteReminder(getContext(), false, sid, String.valueOf(reminderObject.channel), String.valueOf(reminderObject.rdatetime), new ServerApi.OnFinishedListener<String>() {
                    @Override
                    public void onFinishedListener(String s) {

                    }
                });
            }
            // Emptying the list means a later exit path finds nothing left to delete again.
            reminderObjectList = new ArrayList<>();

        });
        // The reminders are deleted before anything else, so they are gone even when no channel is
        // opened below.
        switchChannel.setOnClickListener(view -> {
            for (ReminderObject reminderObject : this.reminderObjectList) {
                ReminderService.deleteItem(String.valueOf(reminderObject.channel), reminderObject.rdatetime);
                ServerApi.Reminder.deleteReminder(getContext(), false, sid, String.valueOf(reminderObject.channel), String.valueOf(reminderObject.rdatetime), new ServerApi.OnFinishedListener<String>() {
                    @Override
                    public void onFinishedListener(String s) {
                        Log.i("QaTest", "deleteReminder: " + s);
                    }
                });
            }
            reminderObjectList = new ArrayList<>();
            dismiss();
            // When a channel is playing, the player opens only for a different channel. For
            // example, currentPlayerRecord "12" with currentChannel.id 12 just closes the dialog.
            // When nothing is playing, any loaded channel is opened.
            if (!currentPlayerRecord.equals("")) {
                if (currentChannel != null && !currentPlayerRecord.equals(String.valueOf(currentChannel.id))) {

                    // The static channel id is set before the activity starts.
                    AllChannelsFragment.channel_id = String.valueOf(currentChannel.id);
                    Intent intent = new Intent(getContext(), LiveChannelsPlayActivity.class);
                    intent.putExtra("CHANNEL_ID", String.valueOf(currentChannel.id));
                    intent.putExtra("MAIN_CH_ID", String.valueOf(currentChannel.chid));
                    intent.putExtra("CH_ICON", currentChannel.image);
                    getContext().startActivity(intent);
                    if (openingListener != null) openingListener.onAdditionalOpeningListener();
                }
            } else if (currentChannel != null) {

                AllChannelsFragment.channel_id = String.valueOf(currentChannel.id);
                Intent intent = new Intent(getContext(), LiveChannelsPlayActivity.class);
                intent.putExtra("CHANNEL_ID", String.valueOf(currentChannel.id));
                intent.putExtra("MAIN_CH_ID", String.valueOf(currentChannel.chid));
                intent.putExtra("CH_ICON", currentChannel.image);
                getContext().startActivity(intent);
                if (openingListener != null) openingListener.onAdditionalOpeningListener();
            }
        });
        // dismiss() does not fire the cancel listener, so this button repeats the deletion itself.
        cancelBtn.setOnClickListener(view -> {
            dismiss();
            for (ReminderObject reminderObject : this.reminderObjectList) {
                ReminderService.deleteItem(String.valueOf(reminderObject.channel), reminderObject.rdatetime);
                ServerApi.Reminder.deleteReminder(getContext().getApplicationContext(), false, sid, String.valueOf(reminderObject.channel), String.valueOf(reminderObject.rdatetime), new ServerApi.OnFinishedListener<String>() {
                    @Override
                    public void onFinishedListener(String s) {
                        Log.i("QaTest", "deleteReminder: " + s);
                    }
                });
            }
            reminderObjectList = new ArrayList<>();
        });

        // arrowPress takes 0 for the left arrow and 1 for the right arrow.
        leftArrow.setOnClickListener(view -> {
            arrowPress(0);
        });
        rightArrow.setOnClickListener(view -> {
            arrowPress(1);
        });
        setCancelable(true);
        // Transparent background and MATCH_PARENT size let the layout alone decide what covers the
        // screen.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Moves curPos by one in the direction the arrow means for the language. With Hebrew, left
     * moves forward and right moves back, and without it the reverse. It then hides the arrow that
     * would step past an end and renders the item. Example (not Hebrew, three items, curPos 0): a
     * right press gives curPos 1 with both arrows shown, and a second press gives 2, where right
     * hides because size-1 == 2.
     */
    private void arrowPress(int direction) {
        closeDialogIfInactive();
        if (direction == 0) {
            if (settings.isHeb()) {
                curPos++;
            } else {
                curPos--;
            }
            // After a left press the right arrow always becomes visible, because there is now a
            // way back.
            rightArrow.setVisibility(View.VISIBLE);
            if (settings.isHeb()) {
                Log.i("QaTest", "reminderObjectList.size(): " + reminderObjectList.size());
                Log.i("QaTest", "curPos: " + curPos);
                // With Hebrew, left leads forward, so it hides on the last index.
                if (reminderObjectList.size() - 1 == curPos){
                    leftArrow.setVisibility(View.INVISIBLE);
                }else {
                    leftArrow.setVisibility(View.VISIBLE);
                }
            }else if (curPos ==0){
                leftArrow.setVisibility(View.INVISIBLE);
            }else {
                leftArrow.setVisibility(View.VISIBLE);
            }
        }else {
            if (settings.isHeb()) {
                curPos--;
            } else {
                curPos++;
            }
            leftArrow.setVisibility(View.VISIBLE);

            // With Hebrew, right leads back toward index 0, so it hides there.
            if (settings.isHeb()) {
                if (curPos == 0) {
                    rightArrow.setVisibility(View.INVISIBLE);
                }else{
                    rightArrow.setVisibility(View.VISIBLE);
                }
            }else {
                if (reminderObjectList.size()-1 == curPos) {
                    rightArrow.setVisibility(View.INVISIBLE);
                } else {
                    rightArrow.setVisibility(View.VISIBLE);
                }
            }
        }
        // An out-of-range index renders nothing and leaves the previous item on screen.
        if (curPos < 0 || reminderObjectList.size() <=curPos) return;

        // Channel details are fetched only when missing. updateUI stores them on the item, so
        // later visits reuse them. If parsing fails, the view keeps its previous contents. A reply
        // for an item no longer shown (paged on, or the dialog closed) is dropped.
        ReminderObject asked = reminderObjectList.get(curPos);
        if (asked.channelObject == null) {
            ServerApi.General.getChannelInfo(getContext(), sid, String.valueOf(asked.channel), s -> {
                Log.i("QaTest", "getChannelInfo: " + s);
                ChannelResponse response = null;
                Gson gson = new Gson();
                Type listType = new TypeToken<ChannelResponse>() {
                }.getType();
                try {
                    response = gson.fromJson(s, listType);
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }
                if (response != null && reminderObjectList.indexOf(asked) == curPos) updateUI(response.result, asked);

            });

        } else updateUI(reminderObjectList.get(curPos).channelObject, reminderObjectList.get(curPos));
    }

    /**
     * Call this after construction. It shows the dialog itself and returns this for chaining. With
     * more than one item, only the forward arrow is made visible (left for Hebrew, right
     * otherwise). With a single item, the arrows keep their layout visibility.
     */
    public ReminderDialog setData(String currentPlayerRecord, List<ReminderObject> reminderObjectList) {
        Log.i("QaTest", "setData: " + currentPlayerRecord);
        this.currentPlayerRecord = currentPlayerRecord;
        this.reminderObjectList = reminderObjectList;
        if (reminderObjectList.size()>1){
           if (settings.isHeb()){
               leftArrow.setVisibility(View.VISIBLE);
               rightArrow.setVisibility(View.INVISIBLE);
           }else{
               leftArrow.setVisibility(View.INVISIBLE);
               rightArrow.setVisibility(View.VISIBLE);
           }
        }

        // curPos is 0 here because initViews reset it.
        if (reminderObjectList.get(curPos).channelObject == null) {
            ServerApi.General.getChannelInfo(getContext(), sid, String.valueOf(reminderObjectList.get(curPos).channel), s -> {
                Log.i("QaTest", "getChannelInfo: " + s);
                ChannelResponse response = null;
                Gson gson = new Gson();
                Type listType = new TypeToken<ChannelResponse>() {
                }.getType();
                try {
                    response = gson.fromJson(s, listType);
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }
                // show() follows even when the reply did not parse, so the dialog can open without
                // channel details.
                if (response != null) updateUI(response.result, reminderObjectList.get(curPos));
                // This runs when the asynchronous reply arrives, so show() is guarded here. An
                // exception is only logged.
                try {
                    show();
                    closeDialogIfInactive();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

        } else {
            updateUI(reminderObjectList.get(curPos).channelObject, reminderObjectList.get(curPos));
            show();
            closeDialogIfInactive();
        }
        return this;
    }

    /**
     * Removes any pending cancelDialog from the old handler before posting a new one 30000 ms
     * later on the main looper. At most one timeout is pending, and each call starts it over.
     */
    private void closeDialogIfInactive() {
        if (handler != null) {
            handler.removeCallbacks(cancelDialog);
            handler = null;
        }
        handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(cancelDialog, TIME_TO_CANCEL);
    }

    /**
     * Stores the channel on the item at curPos for later visits and sets the counter, logo,
     * channel name and times. It then restarts the countdown to the reminder's start.
     */
    private void updateUI(ChannelObject channelObject, ReminderObject reminderObject) {
        reminderObjectList.get(curPos).channelObject = channelObject;
        // A single reminder shows a plain title. Otherwise the position is 1-based, so curPos 1 of
        // 3 passes "2" and "3" to notification_of_number.
        if(reminderObjectList.size()==1){
            notifOf.setText(getContext().getString(R.string.reminder));
        }else {
            notifOf.setText(getContext().getString(R.string.notification_of_number, String.valueOf(curPos + 1), String.valueOf(reminderObjectList.size())));
        }
        currentChannel = channelObject;
        ImageCacheUtil.with(getContext()).load("http://media.example" + channelObject.image).placeholder(R.drawable.channel_placeholder).into(channelImage);
        channelName.setText(channelObject.getChannelName(getContext()));
        // rdatetime is in seconds since the epoch, and the ×1000 gives milliseconds (60 → 60000).
        long timeStart = new Date(reminderObject.rdatetime * 1000L).getTime();
        // Without show data only the start time appears. With it, the name, a "start - end" range
        // and the description are set, where the end comes from Constant.getTimeByAdding1 applied
        // to lengthtime and the formatted start.
        if (reminderObject.show == null) {
            String duration = formatter.format(timeStart);
            durationTime.setText(duration);
        } else {
            recordName.setText(reminderObject.show.name);
            String duration = formatter.format(timeStart) + " - " + Constant.getTimeByAdding1(reminderObject.show.lengthtime, formatter.format(timeStart));
            durationTime.setText(duration);
            descriptionText.setText(reminderObject.show.description);
            descriptionText.setSelected(true);
        }

        // The old countdown is stopped so paging never leaves two timers writing to timeText.
        if (this.timer != null) {
            timer.cancel();
            timer = null;
        }

        long now = Calendar.getInstance().getTimeInMillis();
        long future = timeStart - now;
        Log.i("QaTimer", "diff: " + future);
        // A start already in the past gives a zero-length timer, which goes straight to onFinish.
        if (future < 0) future = 0;
        // Ticks every 1000 ms until the start, showing the remaining time in red, then switches to
        // green text.
        timer = new CountDownTimer(future, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.i("QaTimer", "millisUntilFinished: " + millisUntilFinished);
                // mm:ss with whole hours dropped: minutes and seconds each taken modulo 60.
                // Example: 3,725,000 ms (1 h 2 min 5 s) shows "02:05".
                String hms = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                timeText.setText(getContext().getString(R.string.show_begin) + " " + hms);
                timeText.setTextColor(Color.RED);
            }

            @Override
            public void onFinish() {
                timeText.setText("Already Started");
                timeText.setTextColor(Color.GREEN);
            }
        }.start();


    }

    // Neither the countdown nor a pending inactivity cancel outlives the dialog.
    @Override
    protected void onStop() {
        super.onStop();
        if (timer != null) timer.cancel();
        if (handler != null) handler.removeCallbacks(cancelDialog);
    }

    /**
     * Empty override: window focus changes trigger nothing in this dialog.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    /**
     * Only the switch button uses this callback, right after it starts the player activity.
     */
    public void setAdditionalOpeningListener(OnReminderClickListener listener) {


        this.openingListener = listener;
    }

    public interface OnReminderClickListener {
        void onAdditionalOpeningListener();
    }
}
