/*
 * Plays a live channel full screen and lets a remote control browse channels and the schedule.
 * onResume calls callApi, which requests the channel list and the stream; the channel list's
 * handler then requests the schedule. loadVideoProcessing plays the first "fulllinks" URL, and
 * nextFullBackPlay moves through the other links on errors. Up and down move a highlight in a
 * reversed channel wheel without changing the stream until Enter, left and right step through
 * shows, and digits jump to a channel number after 4000 ms. A CountDownRunner thread calls doWork
 * every 500 ms to advance the show progress bar and close the idle overlay after 8000 ms.
 */
package israel14.androidradio.activities.players;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import israel14.androidradio.R;
import israel14.androidradio.activities.HomeActivity;
import israel14.androidradio.callBacks.ConnectionChange;
import israel14.androidradio.fragments.AllChannelsFragment;
import israel14.androidradio.models.ReminderObject;
import israel14.androidradio.models.SetgetLoadScheduleRecord;
import israel14.androidradio.models.SetgetSubchannels;
import israel14.androidradio.models.response.ReminderResponse;
import israel14.androidradio.others.ConnectivityReceiver;
import israel14.androidradio.server.ServerApi;
import israel14.androidradio.server.model.request.FavoriteRequest;
import israel14.androidradio.server.model.request.GetAllChannelsRequest;
import israel14.androidradio.server.model.request.LoadVideoRequest;
import israel14.androidradio.server.model.request.SchRequest;
import israel14.androidradio.services.ReminderService;
import israel14.androidradio.services.ResetCacheService;
import israel14.androidradio.tools.CustomToast;
import israel14.androidradio.tools.HomeWatcher;
import israel14.androidradio.tools.MyContextWrapper;
import israel14.androidradio.tools.SettingManager;
import israel14.androidradio.tools.Tools;
import israel14.androidradio.tools.TypeTools;
import israel14.androidradio.utils.Constant;
import israel14.androidradio.utils.CustomProgressbar;
import israel14.androidradio.utils.ImageCacheUtil;
import israel14.androidradio.utils.NetworkUtil;
import israel14.androidradio.utils.UiUtils;
import israel14.androidradio.utils.Wheel.ArrayWheelAdapter;
import israel14.androidradio.utils.Wheel.WheelVerticalView;
import israel14.androidradio.views.MenuDialog;
import israel14.androidradio.views.ReminderDialog;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * VideoRendererEventListener is implemented so the activity can be passed to
 * setVideoDebugListener; its callbacks here are all empty. ConnectionChange supplies
 * OnNetworkChange, which shows or hides the offline notice.
 */
public class LiveChannelsPlayActivity extends AppCompatActivity implements VideoRendererEventListener, ConnectionChange {

    private static final String TAG = "DEVOloNewCLick";
    HomeWatcher mHomeWatcher;
    private LinearLayout epg_add_to_fav, epgMoveToRecordMode;
    /**
     * Loading layout over the schedule area. Up and down show it on slow presses, and
     * processingSchedule hides it. While it is visible, a click on the channel picture is ignored.
     */
    private RelativeLayout progressbarLayoutLiveChannels;
    private RelativeLayout containerModifiedLivechannels, llayChannelImg, container, llvListChannel;
    private TextView startTime, endTime;
    private TextView tvDescriptionOfShow;
    TextView tvTextCentralConnection;
    private TextView tvChannelName;
    private TextView tvTitleOfShow, tvNoOfChannelRemote, tvDash;
    private TextView genre, addFavText;
    private ImageView recImag, addFavIcon;
    private ImageView ivNextShow, ivUpChannele, ivChannelPlayed, ivChannelNotPlaying;
    private ImageView clockIcon;
    /**
     * True from onResume until onPause or onStop. setPlayerVideo returns without building a player
     * when it is false, so a stream response that arrives after the screen is paused does not
     * start playback behind it.
     */
    private boolean mActivityAlive;
    private ImageView ivDownChannel, ivPreviousShow;
    /**
     * The current ExoPlayer, or null between releasePlayer and initPlayerUI. Every stream change
     * creates a new instance.
     */
    SimpleExoPlayer player;
    private LinearLayout layChannelNumber;
    private TextView txtChannelNumber;
    private LinearLayout layConnectionState;
    private TextView txtConnectionState;
    /**
     * pDialog is the general loading dialog and player_pDialog the one tied to buffering. Each is
     * created on first use and then reused.
     */
    private ProgressDialog pDialog;
    private ProgressDialog player_pDialog;
    private CustomProgressbar pgbarLivetime;
    /**
     * The schedule request in flight. LoadScheduleRecord cancels it, with interruption, before
     * sending a new one, so an earlier channel's request is abandoned when the user browses
     * quickly.
     */
    private AsyncTask<String, Void, String> async;
    private LinearLayout linearlayout_modified_livechannels_close;
    /**
     * Index in channelsList of the channel the overlay shows, which up and down change while
     * browsing; selected_channel_position_default holds the one actually playing. The wheel shows
     * the list reversed, so this index sits at wheel position channelsList.size() - index - 1.
     */
    public int selectedChannelPosition = 0;
    /**
     * Step sizes for moving through channels, and both stay 1. The up branch also uses
     * channel_down_flag when checking whether the next channel is the playing one, which gives the
     * same result while both are 1.
     */
    public int channel_up_flag = 1;
    public int channel_down_flag = 1;
    /**
     * Set to "no_need" before every favourite request.
     */
    public String no_load_video = "";
    /**
     * Either "add_fav" or "remove_fav", written by addFavorite from isinfav. The favourite button
     * and favoriteRunnable read it to choose between AddFavorites and RemoveFavorites. It starts
     * empty, so a favourite press before the first stream response does nothing.
     */
    public String fav_flag = "";
    /**
     * Set to "pressed" by each navigation key.
     */
    public String flag_pressed = "";
    int centralCounter = 0;
    /**
     * Both are cleared by the first up or down key release, which also sets firstTime. The
     * schedule response that follows records tempItem and refreshes the wheel adapter once; later
     * releases leave firstTime false.
     */
    boolean firstUp = true, firstDown = true;

    /**
     * Set when Enter starts a different channel. The next processingSchedule, if the overlay is
     * visible, marks that channel as the wheel's playing item and hides its not-playing icon, then
     * clears the flag.
     */
    private boolean enterPressed = false;

    private LinearLayout tvConnectionstatus;
    private StringBuilder builder;

    private SharedPreferences logindetails;
    /**
     * Schedule entries of channel_id, in the order the server sends them. processingSchedule
     * treats index 0 as the live show, and the next and previous actions keep running_show_time
     * within this list's bounds.
     */
    private ArrayList<SetgetLoadScheduleRecord> LoadScheduleRecordsList = new ArrayList<>();
    /**
     * All channels after filtering and after the ascending chid sort in processingAllChannels.
     * selectedChannelPosition, selected_channel_position_default and the index found by
     * searchChannel all refer to this list.
     */
    private ArrayList<SetgetSubchannels> channelsList = new ArrayList<>();

    /**
     * Values stored in flag by the key handlers: up on a closed overlay stores 3, down stores 5,
     * Enter stores 7, and down on an open overlay stores 6.
     */
    private static int onKeyDown_UP_GONE = 3;
    private static int onKeyDown_Down_GONE = 5;
    private static int onKeyDown_ENTER_GONE = 7;
    private static int onKeyDown_Down_noGONE_array_subchannels_live_tv_size = 6;


    /**
     * Stream URLs copied from the "fulllinks" array of the last video response. linkIndex points
     * at the one being played, and nextFullBackPlay advances through them.
     */
    private ArrayList<String> videoBackupLists = new ArrayList<>();

    private WheelVerticalView channelsListView;
    private ArrayWheelAdapter<String> channelListAdapter;

    private boolean bChannelNumShowing = false;
    /**
     * Bound to the main looper, since the activity is constructed on the UI thread. It runs the
     * channel-number show and entry timers, which touch views directly.
     */
    private Handler mHandler = new Handler();
    private int nChannelCurElapsedTime = 0;

    /**
     * Last connection state shown by showSmallNetworkStatus; true means online. That method
     * returns at once when the state has not changed, so repeated buffering callbacks do not
     * restart the blink timer or the hide delay.
     */
    private boolean mLastConnectionStatus = true;
    private Toast toast;
    private View borderlineChannel;
    /**
     * Ends the red display of the current channel number: it hides the number box, turns the text
     * back to white and clears it. Colour is how isChannelNumShowing (red) and isChannelNumDowning
     * (white) tell the two modes apart.
     */
    private Runnable runnableChannelNumShowTimer = new Runnable() {

        @Override
        public void run() {
            layChannelNumber.setVisibility(View.INVISIBLE);
            txtChannelNumber.setTextColor(getResources().getColor(R.color.white));
            txtChannelNumber.setText("");
        }

    };
    /**
     * Fires 4000 ms after the last digit key, then parses the typed digits and passes the number
     * to searchChannel. Entry is capped at three digits, so the number is at most 999. For
     * example, typed "0", "4", "2" becomes 42.
     */
    private Runnable runnableChannelNumDownTimer = new Runnable() {

        @Override
        public void run() {
            if (txtChannelNumber.getText() != "")
                searchChannel(Integer.valueOf(txtChannelNumber.getText().toString()));

        }

    };

    private SimpleExoPlayerView playerView_live;

    /**
     * channel_id is the server id of the channel the overlay shows. It changes while browsing, and
     * it is what LoadVideo and LoadScheduleRecord request. main_channel_id is its chid, the number
     * displayed and typed with digit keys; channel_icon is its image path.
     */
    public String channel_id, main_channel_id, channel_icon;
    /**
     * Start time text of the live show, which doWork measures the progress bar from.
     * LoadScheduleRecord sets it to null, and it is filled again only when a schedule with at
     * least one entry arrives.
     */
    public String start_show_time;
    private String date;
    private SharedPreferences rememberState;

    /**
     * Set by the first up or down release. processingSchedule then stores the wheel position in
     * tempItem, refreshes the adapter and clears it.
     */
    private boolean firstTime = false;
    private boolean visibleUpFirst = true; // if is the first action to show encreas the selectedChannelPosition.
    private boolean toNew = false;

    /**
     * Index of the schedule entry whose details are on screen. processingSchedule resets it to 0,
     * and the next and previous actions add left_pressed or subtract right_pressed.
     * updateReminderIfExist, doGuideProcessing and addFavorite act on this entry, and 0 is treated
     * as the live show.
     */
    private int running_show_time;
    /**
     * Time in ms of the last overlay key action. doWork closes the overlay once 8000 ms have
     * passed and releases the pressed look of the arrow buttons after 500 ms; up and down also use
     * it to decide whether to show the loading layout. A value of 0 makes doWork time the overlay
     * from opened_time instead.
     */
    private long pressed_time = 0;
    /**
     * Time in ms the overlay or the channel number was opened. doWork closes the overlay 8000 ms
     * after it, but only while pressed_time is 0.
     */
    private long opened_time = 0;
    /**
     * Channel id of the latest LoadVideo request, kept in a static field.
     */
    public static String channelId = "";
    /**
     * Intent extra keys that carry the starting channel's id, chid and icon into onCreate.
     */
    public static final String CHANNEL_ID = "CHANNEL_ID";
    public static final String MAIN_CH_ID = "MAIN_CH_ID";
    public static final String CH_ICON = "CH_ICON";
    /**
     * Id of the channel whose stream was last loaded, set in loadVideoProcessing. Comparing it
     * with channel_id tells whether the overlay shows the playing channel. Only in that case does
     * Enter toggle play or favourite instead of switching, and only then is the favourite button
     * shown.
     */
    public static String flag_channle_id_played = "";
    /**
     * Wheel position recorded by processingSchedule for the first schedule after an up or down
     * release, and null for later ones.
     */
    public static Integer tempItem;
    /**
     * linkIndex is the position in videoBackupLists being played. pressCountForAddToFav counts
     * Enter presses on the playing channel: 1 schedules play or pause after 1000 ms, and 2 cancels
     * that and does the favourite or menu action; every path resets it to 0. flag records the last
     * key path taken.
     */
    private int linkIndex = 0, pressCountForAddToFav = 0, flag = 0;
    /**
     * True while paused and false while playing. initPlayerUI resets it to false because a new
     * player starts playing, and playPauseRunnable flips it after toggling playWhenReady.
     */
    private boolean status = false;
    private SettingManager settings;
    /**
     * The single CountDownRunner thread. Every place that starts one first interrupts the previous
     * one. LoadScheduleRecord and onPause stop it while a new schedule loads or the screen is
     * away.
     */
    private Thread tickerThread;
    private boolean pressedDown = false;
    /**
     * Index in channelsList of the channel actually playing. Up, down, Enter, and left or right on
     * a closed overlay return the display to this channel; loadVideoProcessing and switchChannel
     * update it.
     */
    public static int selected_channel_position_default;
    /**
     * Set to 0 by processingSchedule whenever the schedule is not empty, because the first entry
     * of the response is taken as the live show. The previous action stops at it, and left or
     * right on a closed overlay return to it.
     */
    public static int channel_epg_position; // channel playing shows programm position
    /**
     * Steps for the previous and next actions. left_pressed stays 1. right_pressed becomes 0 when
     * the shown entry is already the live one, so previous redraws that entry instead of stepping
     * before it; it goes back to 1 once a later entry is shown. Example: with the live entry at 0
     * and entry 2 shown, previous shows 1, then 0, then the button hides.
     */
    public static int right_pressed = 1;
    public static int left_pressed = 1;
    private LinearLayout totalLayWithBarAddFav;
    private ImageView playIcon, pauseIcon;
    private boolean simpleOffPressed = false;
    private MenuDialog menuDialog;
    private ReminderDialog remindDialog;
    /**
     * Delays the play or pause toggle by 1000 ms after the first Enter, so that a second Enter can
     * cancel it and trigger the favourite action instead.
     */
    private Handler playPauseHandler;
    private Runnable playPauseRunnable;
    /**
     * Delays the favourite add or remove by 1000 ms after the second Enter or after the menu's
     * favourite item.
     */
    private Handler favoriteHandler;
    /**
     * Time of the last up or down key.
     */
    private long actionLastTime = 0;

    private Runnable favoriteRunnable;
    /**
     * "1" when the playing channel is a favourite. It comes from the stream response, the
     * favourite calls, or the channel entry picked by setChannelInfoToIndex, and it chooses
     * between the add and remove labels.
     */
    private String isinfav = "";

    /**
     * Wraps the base context with the language stored in SettingManager, lowercased, before the
     * activity uses any resources, so every string and layout resolves in that language.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        SettingManager sm = new SettingManager(newBase);
        String lang = sm.getLanguage().toLowerCase();
        super.attachBaseContext(MyContextWrapper.wrap(newBase, lang));
    }

    /**
     * True when the screen is being closed on purpose: back, cancel in the reconnect dialog, or
     * low disk space. onPause then skips saveState. onBackPressed sets it false first, and true
     * only on the path that actually leaves.
     */
    private boolean isBackClose;

    /**
     * Only builds views, handlers and listeners. Loading channels, schedule and stream is left to
     * callApi in onResume, which runs again each time the screen comes back.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.play_livechannels_activity);


        // Without free disk space the screen closes before any view is used. ClearState puts the
        // remembered screen back to its SubWhere value, and isBackClose keeps onPause from saving
        // this one.
        if (!Constant.hasFreeDiskSpace(this, true)) {
            isBackClose = true;
            ClearState();
            finish();
            return;
        }
        mHomeWatcher = new HomeWatcher(this);
        // Home finishes the whole task, using finishAndRemoveTask from API 21 and finishAffinity
        // before that, so playback does not stay alive behind the launcher.
        mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finishAndRemoveTask();
                } else {
                    finishAffinity();
                }
            }

            @Override
            public void onHomeLongPressed() {

            }
        });
        settings = new SettingManager(this);
        // startWatch here pairs with stopWatch in onDestroy.
        mHomeWatcher.startWatch();
        playPauseHandler = new Handler();
        // Runs 1000 ms after the first Enter on the playing channel unless a second Enter removed
        // it. If the count is still 1, it flips playWhenReady and swaps the icons by status. While
        // playing (status false) it pauses, shows the play icon and sets status true; the next
        // single press resumes and shows the pause icon.
        playPauseRunnable = () -> {
            Log.i(TAG, "playPauseRunnable");
            if (pressCountForAddToFav == 1) {
                ShowProgressDilog(LiveChannelsPlayActivity.this);
                if (player != null) {
                    boolean playWhenReady = player.getPlayWhenReady();
                    player.setPlayWhenReady(!playWhenReady);
                    if (!status) {
                        playIcon.setBackground(getResources().getDrawable(R.drawable.play_icon_player));
                        playIcon.setVisibility(View.VISIBLE);
                        pauseIcon.setVisibility(View.GONE);
                        status = true;
                        DismissProgress(LiveChannelsPlayActivity.this);
                    } else {
                        pauseIcon.setBackground(getResources().getDrawable(R.drawable.pause_icon_player));
                        playIcon.setVisibility(View.GONE);
                        pauseIcon.setVisibility(View.VISIBLE);
                        status = false;
                        DismissProgress(LiveChannelsPlayActivity.this);
                    }
                }
                pressCountForAddToFav = 0;
            }
        };

        favoriteHandler = new Handler();
        // Runs 1000 ms after the second Enter or the menu's favourite item. fav_flag, set by
        // addFavorite, decides whether the channel is added or removed, and the Enter count is
        // reset.
        favoriteRunnable = () -> {
            Log.i(TAG, "favoriteRunnable");

            if (fav_flag.equalsIgnoreCase("add_fav")) {
                no_load_video = "no_need";
                AddFavorites();
            } else if (fav_flag.equalsIgnoreCase("remove_fav")) {

                no_load_video = "no_need";
                RemoveFavorites();
            }
            pressCountForAddToFav = 0;
        };
        Log.i("isForceDead", "isLive");
        // Seeds the state that showSmallNetworkStatus compares against, so the first change after
        // start is detected.
        mLastConnectionStatus = NetworkUtil.checkNetworkAvailable(this);

        // Runs full screen and keeps the screen on while the activity is in front.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        tvTextCentralConnection = (TextView) findViewById(R.id.tv_text_connection_central);

        // Global mark that a channel is on screen; onBackPressed clears it when leaving.
        Constant.bIschannel = true;

        progressbarLayoutLiveChannels = (RelativeLayout) findViewById(R.id.progressbar_layout_live_channels);
        containerModifiedLivechannels = (RelativeLayout) findViewById(R.id.container_modified_livechannels);
        container = (RelativeLayout) findViewById(R.id.container);
        container.setFocusable(false);
        container.setClickable(false);
        tvChannelName = (TextView) findViewById(R.id.tv_channel_name);
        startTime = (TextView) findViewById(R.id.start_time);
        endTime = (TextView) findViewById(R.id.end_time);
        tvDescriptionOfShow = (TextView) findViewById(R.id.tv_description_of_show);
        tvTitleOfShow = (TextView) findViewById(R.id.tv_title_of_show);
        tvNoOfChannelRemote = (TextView) findViewById(R.id.tv_no_of_channel_remote);
        tvDash = (TextView) findViewById(R.id.tv_dash);
        epg_add_to_fav = (LinearLayout) findViewById(R.id.epg_add_to_fav);


        genre = (TextView) findViewById(R.id.genre);
        epgMoveToRecordMode = (LinearLayout) findViewById(R.id.epg_move_to_record_mode);
        totalLayWithBarAddFav = (LinearLayout) findViewById(R.id.total_lay_with_bar_add_fav);
        ivNextShow = (ImageView) findViewById(R.id.Iv_next_show);
        ivUpChannele = (ImageView) findViewById(R.id.Iv_up_channele);
        ivChannelPlayed = (ImageView) findViewById(R.id.Iv_channel_played);
        ivChannelNotPlaying = (ImageView) findViewById(R.id.Iv_channel_not_playing);
        ivDownChannel = (ImageView) findViewById(R.id.Iv_down_channel);


        ivPreviousShow = (ImageView) findViewById(R.id.Iv_previous_show);
        recImag = (ImageView) findViewById(R.id.rec_imag);

        playIcon = (ImageView) findViewById(R.id.playicon);
        pauseIcon = (ImageView) findViewById(R.id.stopicon);

        epgLiveTime = (LinearLayout) findViewById(R.id.epg_live_time);
        pgbarLivetime = (CustomProgressbar) findViewById(R.id.pgbar_livetime);
        llayChannelImg = (RelativeLayout) findViewById(R.id.llay_channel_img);

        tvConnectionstatus = (LinearLayout) findViewById(R.id.tv_connectionstatus);
        layChannelNumber = (LinearLayout) findViewById(R.id.layout_channel_number);
        txtChannelNumber = (TextView) findViewById(R.id.text_channel_number);

        layConnectionState = (LinearLayout) findViewById(R.id.layout_connection_state);
        txtConnectionState = (TextView) findViewById(R.id.text_connection_state);
        playerView_live = (SimpleExoPlayerView) findViewById(R.id.playerView_live);

        channelsListView = (WheelVerticalView) findViewById(R.id.list_channel);
        llvListChannel = (RelativeLayout) findViewById(R.id.llv_list_channel);
        borderlineChannel = findViewById(R.id.borderline_channel);
        bIsLive = true;
        clockIcon = (ImageView) findViewById(R.id.clock_icon);
        addFavText = (TextView) findViewById(R.id.add_fav_text);
        addFavIcon = (ImageView) findViewById(R.id.add_To_fav_img);
        // Session values come from the "logindetails" preferences: "sid" for every request and
        // "name" for the channel filter.
        logindetails = getSharedPreferences("logindetails", Activity.MODE_PRIVATE);


        // Permits all operations on the UI thread for the rest of the process's use of this
        // thread, so disk or network calls made from UI callbacks are not reported by StrictMode.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);


        // The starting channel comes from the intent; a missing extra leaves the field null.
        channel_id = getIntent().getStringExtra(CHANNEL_ID);
        main_channel_id = getIntent().getStringExtra(MAIN_CH_ID);
        channel_icon = getIntent().getStringExtra(CH_ICON);
        // AllChannelsFragment.flag_back is set to 1 whenever the player opens.
        AllChannelsFragment.flag_back = 1;


        pgbarLivetime.setVisibility(View.VISIBLE);
        LiveChannelsPlayActivity playActivity = this;

        // The record button opens HomeActivity on its record screen for the channel shown in the
        // overlay.
        epgMoveToRecordMode.setOnClickListener(v -> {
            Intent i = new Intent(LiveChannelsPlayActivity.this, HomeActivity.class);
            i.putExtra("go_to", "record");
            i.putExtra("channel_id", channel_id);
            i.putExtra("channel_icon", channel_icon);
            startActivity(i);
        });

        // A click adds or removes the favourite at once, without the 1000 ms delay that the Enter
        // key path uses.
        epg_add_to_fav.setOnClickListener(v -> {
            if (fav_flag.equalsIgnoreCase("add_fav")) {
                no_load_video = "no_need";
                AddFavorites();
            } else if (fav_flag.equalsIgnoreCase("remove_fav")) {

                no_load_video = "no_need";
                RemoveFavorites();
            }
        });


        // Clicking the channel picture restarts the stream for channel_id, which after browsing is
        // the channel in the overlay. It is ignored while the schedule loading layout is visible.
        llayChannelImg.setOnClickListener(v -> {
            if (progressbarLayoutLiveChannels.getVisibility() == View.VISIBLE) {
                return;
            }

            if (player != null) {
                player.stop();
            }

            LoadVideo();
        });

        // Shows the next schedule entry, running_show_time + left_pressed, if one exists. The
        // progress bar is hidden because that entry is not live, though its state is still set
        // from the live show's start to this entry's end.
        ivNextShow.setOnClickListener(view -> {
            pgbarLivetime.setVisibility(View.INVISIBLE);
            pressed_time = System.currentTimeMillis();
            if (LoadScheduleRecordsList.size() > 0 && (left_pressed + running_show_time) < LoadScheduleRecordsList.size()) {
                String endTimein = Constant.getTimeByAdding(Constant.parseInt(LoadScheduleRecordsList.get(running_show_time + left_pressed).getLengthtime()), LoadScheduleRecordsList.get(running_show_time + left_pressed).getTime());
                ivPreviousShow.setVisibility(View.VISIBLE);
                startTime.setText(LoadScheduleRecordsList.get(running_show_time + left_pressed).getTime());
                endTime.setText(endTimein);
                tvDash.setVisibility(View.VISIBLE);
                String currentName = LoadScheduleRecordsList.get(running_show_time + left_pressed).getName(playActivity).trim();
                String yearPast = LoadScheduleRecordsList.get(running_show_time + left_pressed).getYear();

                if (yearPast != null && !yearPast.trim().isEmpty()) {
                    currentName += " (" + yearPast + ")";
                }
                tvTitleOfShow.setText(currentName);
                tvDescriptionOfShow.setText(LoadScheduleRecordsList.get(running_show_time + left_pressed).getDescription().trim());
                if (LoadScheduleRecordsList.get(running_show_time + left_pressed).getGenre().equalsIgnoreCase("")) {
                    genre.setText(getString(R.string.genre) + " " + getString(R.string.info_not_available));
                } else {
                    genre.setText(getString(R.string.genre) + " " + LoadScheduleRecordsList.get(running_show_time + left_pressed).getGenre().trim());
                }

                // The difference from Constant.time_diff_in_millisec is divided by 100, the same
                // unit processingSchedule uses for the bar maximum.
                int diff = ((int) Constant.time_diff_in_millisec(LoadScheduleRecordsList.get(channel_epg_position).getTime(), endTimein)) / 100;
                pgbarLivetime.setProgressbarState(diff);
                running_show_time = running_show_time + left_pressed;
                // Hides the next button when another step would pass the end. With 5 entries,
                // reaching index 4 hides it, because 4 + 1 is not below 5.
                if ((running_show_time + left_pressed) >= LoadScheduleRecordsList.size()) {
                    ivNextShow.setVisibility(View.INVISIBLE);
                }
            } else {
                Toast.makeText(LiveChannelsPlayActivity.this, getString(R.string.no_more_schedule_available), Toast.LENGTH_SHORT).show();
            }
        });

        // Shows the previous entry, but never one before channel_epg_position, since those are
        // past shows. At the live entry right_pressed becomes 0, so the live entry is redrawn and
        // the button hides.
        ivPreviousShow.setOnClickListener(view -> {

            ivNextShow.setVisibility(View.VISIBLE);
            pressed_time = System.currentTimeMillis();
            if (LoadScheduleRecordsList.size() > 0 && running_show_time - right_pressed >= 0 && running_show_time - right_pressed < LoadScheduleRecordsList.size() && channel_epg_position <= running_show_time) {
                if (channel_epg_position == running_show_time) { // is the channel epg time and not in the past

                    right_pressed = 0;
                    ivPreviousShow.setVisibility(View.GONE);


                } else {
                    right_pressed = 1;
                }

                String endTimein = Constant.getTimeByAdding(Constant.parseInt(LoadScheduleRecordsList.get(running_show_time - right_pressed).getLengthtime()), LoadScheduleRecordsList.get(running_show_time - right_pressed).getTime());
                startTime.setText(LoadScheduleRecordsList.get(running_show_time - right_pressed).getTime());
                endTime.setText(endTimein);
                tvDash.setVisibility(View.VISIBLE);
                String currentName = LoadScheduleRecordsList.get(running_show_time - right_pressed).getName(playActivity);
                String yearPast = LoadScheduleRecordsList.get(running_show_time - right_pressed).getYear();

                if (yearPast != null && !yearPast.trim().isEmpty()) {
                    currentName += " (" + yearPast + ")";
                }
                tvTitleOfShow.setText(currentName);
                tvDescriptionOfShow.setText(LoadScheduleRecordsList.get(running_show_time - right_pressed).getDescription());
                if (LoadScheduleRecordsList.get(running_show_time - right_pressed).getGenre().equalsIgnoreCase("")) {
                    genre.setText(getString(R.string.genre) + " " + getString(R.string.info_not_available));
                } else {
                    genre.setText(getString(R.string.genre) + " " + LoadScheduleRecordsList.get(running_show_time - right_pressed).getGenre());
                }

                int diff = ((int) Constant.time_diff_in_millisec(LoadScheduleRecordsList.get(channel_epg_position).getTime(), endTimein)) / 100;
                pgbarLivetime.setProgressbarState(diff);
                running_show_time = running_show_time - right_pressed;
                // Once the entry before the shown one would come before the live entry, the button
                // hides and the live progress bar is shown again.
                if (running_show_time - right_pressed < channel_epg_position) {
                    ivPreviousShow.setVisibility(View.GONE);
                    pgbarLivetime.setVisibility(View.VISIBLE);
                }

            } else {
                Toast.makeText(LiveChannelsPlayActivity.this, getString(R.string.no_more_schedule_available), Toast.LENGTH_SHORT).show();
            }
        });


        // Touching the video opens the overlay with the channel list and hides the up and down
        // arrows. opened_time lets doWork close it after 8000 ms.
        container.setOnClickListener(view -> {

            if (containerModifiedLivechannels.getVisibility() == View.GONE) {
                opened_time = System.currentTimeMillis();
                containerModifiedLivechannels.setVisibility(View.VISIBLE);
                llvListChannel.setVisibility(View.VISIBLE);
                borderlineChannel.setVisibility(View.VISIBLE);
                ivDownChannel.setVisibility(View.INVISIBLE);
                ivUpChannele.setVisibility(View.INVISIBLE);
            }

        });
        // The overlay starts closed, and onResume closes it again each time the screen returns.
        containerModifiedLivechannels.setVisibility(View.GONE);
        llvListChannel.setVisibility(View.GONE);
        borderlineChannel.setVisibility(View.GONE);
        ivDownChannel.setVisibility(View.VISIBLE);
        ivUpChannele.setVisibility(View.VISIBLE);

    }

    private LinearLayout epgLiveTime;

    /**
     * Uses INVISIBLE rather than GONE, so the live-time row keeps its space in the layout while a
     * schedule loads.
     */
    private void showHideItems(final boolean visible) {

        if (visible) {
            epgLiveTime.setVisibility(View.VISIBLE);
            pgbarLivetime.setVisibility(View.VISIBLE);
        } else {
            epgLiveTime.setVisibility(View.INVISIBLE);
            pgbarLivetime.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Builds a new SimpleExoPlayer for each stream; setPlayerVideo releases the old one first. The
     * load control keeps between 300000 and 600000 ms buffered, starts playback after
     * Constant.getEXOPlaybackBufferMS(logindetails) ms, and needs 5000 ms after a rebuffer. The
     * built-in controller and its bar layout are disabled, with keys handled in onKeyDown, and
     * status is reset because the new player starts playing.
     */
    public void initPlayerUI() {

        playerView_live.findViewById(R.id.bar_layout).setVisibility(View.GONE);

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter);
        player = ExoPlayerFactory.newSimpleInstance(this, new DefaultTrackSelector(videoTrackSelectionFactory), new DefaultLoadControl.Builder()
                .setBufferDurationsMs(300000, 600000, Constant.getEXOPlaybackBufferMS(logindetails), 5000)
                .createDefaultLoadControl());

        player.addListener(playerEventListener);
        playerView_live.setUseController(false);
        status = false;
        playIcon.setVisibility(View.GONE);
        pauseIcon.setVisibility(View.GONE);
        playerView_live.setPlayer(player);
    }

    /**
     * Maps player states to the loading dialog and the connection notices. READY closes both
     * dialogs and briefly shows the online notice, BUFFERING opens the player dialog, and IDLE and
     * ENDED close it. Every state except READY passes true to showOfflineMessage, which may show
     * the offline notice.
     */
    private Player.EventListener playerEventListener = new Player.EventListener() {

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            switch (playbackState) {
                case Player.STATE_READY: {
                    DismissProgress_Player(LiveChannelsPlayActivity.this);
                    DismissProgress(LiveChannelsPlayActivity.this);
                    showOfflineMessage(false);
                    showOnlineLeftInfo();
                    break;
                }
                case Player.STATE_BUFFERING: {
                    ShowProgressDilog_Player(LiveChannelsPlayActivity.this);
                    showOfflineMessage(true);
                    break;
                }
                case Player.STATE_IDLE: {
                    DismissProgress_Player(LiveChannelsPlayActivity.this);
                    showOfflineMessage(true);
                    break;
                }
                case Player.STATE_ENDED: {
                    DismissProgress_Player(LiveChannelsPlayActivity.this);
                    showOfflineMessage(true);
                    break;
                }
            }
        }


        @Override
        public void onRepeatModeChanged(int repeatMode) {
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        }


        // Every playback error moves on to the next backup link. Passing false makes
        // nextFullBackPlay show the online notice.
        @Override
        public void onPlayerError(ExoPlaybackException error) {
            nextFullBackPlay(false);
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        }

        @Override
        public void onSeekProcessed() {

        }
    };

    /**
     * When started, it calls nextFullBackPlay on the UI thread at once and then every
     * Constant.NEW_RECONNECT_NEXT_TIME_OUT ms until stopped.
     */
    private Timer timerReconnection;

    /**
     * Cancels any earlier timer first, so at most one runs.
     */
    public void startTimerReconnection(boolean showMessage) {
        stopTimerReconnection();
        timerReconnection = new Timer();
        timerReconnection.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                runOnUiThread(() -> nextFullBackPlay(showMessage));
            }
        }, 0, Constant.NEW_RECONNECT_NEXT_TIME_OUT);

    }

    public void stopTimerReconnection() {
        if (timerReconnection != null) {
            timerReconnection.cancel();
            timerReconnection = null;
        }
    }


    /**
     * Replaces the player with a new one that plays videoUri as HLS. releasePlayer runs first, so
     * the old stream stops and its cache is deleted even when the activity is no longer alive and
     * no new player is made. The sleeps here and in releasePlayer each block the calling thread
     * for 200 ms.
     */
    public void setPlayerVideo(Uri videoUri) {
        releasePlayer();

        if (!mActivityAlive) {
            return;
        }

        initPlayerUI();
        try {
            Thread.sleep(200);
        } catch (Exception e) {
            e.printStackTrace();
        }

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this,Util.getUserAgent(this, "IsraelTV"),bandwidthMeter);
        // The minimum loadable retry count is 1, so a failing playlist or segment load is retried
        // before the error reaches onPlayerError.
        HlsMediaSource videoSource = new HlsMediaSource(videoUri, dataSourceFactory, 1, null, null);
        player.prepare(videoSource);
        player.setPlayWhenReady(true);
        // Registers the activity for video renderer events, whose handlers are empty.
        player.setVideoDebugListener(this);
        player.setRepeatMode(Player.REPEAT_MODE_OFF);

        playerView_live.setFocusable(false);
        if (player != null) {
            player.getDuration();
        }
    }

    /**
     * Both requests go out at once, and their answers can arrive in either order; the schedule is
     * requested only from the channel list's handler. Without a network, a blocking alert offers
     * to retry.
     */
    public void callApi() {
        if (NetworkUtil.checkNetworkAvailable(this)) {
            LoadAllChannel();
            LoadVideo();
        } else {
            showErrorAlert(this, "Please check your network connection..");
        }
    }

    /**
     * Neither back nor an outside touch dismisses the alert. "Try again" runs callApi again, so
     * the alert reappears while the network stays down.
     */
    public void showErrorAlert(Context context, String message) {
        Context mContextThemeWrapper = new ContextThemeWrapper(context, R.style.Theme_Sphinx);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContextThemeWrapper);

        alertDialog.setTitle("Alert!");
        alertDialog.setMessage(message);
        alertDialog.setCancelable(false);

        alertDialog.setPositiveButton("Try again", (dialog, which) -> LiveChannelsPlayActivity.this.callApi());

        alertDialog.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());

        AlertDialog alert = alertDialog.create();
        alert.setCanceledOnTouchOutside(false);
        alert.show();

    }

    /**
     * method to call the api to load all channels.
     **/
    void LoadAllChannel() {
        // Requests all channels with allchannel "1" and the saved sid. A body that is not a JSON
        // array is only logged, so the wheel is not built and no schedule is requested.
        GetAllChannelsRequest getAllChannelsRequest = new GetAllChannelsRequest();
        getAllChannelsRequest.sid = logindetails.getString("sid", "");
        getAllChannelsRequest.allchannel = "1";

        ServerApi.General.getAllChannel(this, getAllChannelsRequest, o -> {
            try {
                processingAllChannels(new JSONArray(o));

            } catch (JSONException e) {
                e.printStackTrace();
            }

        });
    }

    /**
     * Converts the response into channelsList and rebuilds the wheel. Fields are read with
     * optString, so a missing field becomes an empty string, while isinfav and chid default to
     * "0". An entry that throws is skipped with a log.
     */
    private void processingAllChannels(JSONArray response) {
        ArrayList<SetgetSubchannels> sortedChannelsList = new ArrayList<>();

        for (int i = 0; i < response.length(); i++) {
            try {
                JSONObject objects = response.getJSONObject(i);
                SetgetSubchannels all_channels_card = new SetgetSubchannels();
                all_channels_card.setSub_channelsid(objects.optString("id"));
                all_channels_card.setName(objects.optString("name"));
                all_channels_card.setEname(objects.optString("ename"));
                all_channels_card.setImage(objects.optString("image"));
                all_channels_card.setExtra(objects.optString("extra"));
                all_channels_card.setOdid(objects.optString("odid"));
                all_channels_card.setGid(objects.optString("gid"));
                all_channels_card.setIfshow(objects.optString("ifshow"));
                all_channels_card.setIshd(objects.optString("ishd"));
                all_channels_card.setIsradio(objects.optString("isradio"));
                all_channels_card.setTohdchannel(objects.optString("tohdchannel"));
                all_channels_card.setIsinfav(objects.optString("isinfav", "0"));
                all_channels_card.setChid(objects.optString("chid", "0"));
                all_channels_card.setYear(objects.optString("year", ""));


                // An empty chid becomes "0", so number parsing elsewhere sees a digit string.
                if (all_channels_card.getChid().equals("")) {
                    all_channels_card.setChid("0");
                }
                // When the saved login name is "tester", only entries with isradio "1" are kept;
                // every other login keeps all channels.
                if ((logindetails.getString("name", "").equals("tester"))) {

                    if (all_channels_card.getIsradio().equals("1")) {

                        sortedChannelsList.add(all_channels_card);
                    }
                } else {

                    sortedChannelsList.add(all_channels_card);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // Channels are sorted ascending by the numeric value of chid, so list index order is
        // channel-number order. A chid that is not a number counts as 0, like the empty one set to
        // "0" above.
        Collections.sort(sortedChannelsList, new DateComparator());

        channelsList.clear();
        channelsList.addAll(sortedChannelsList);

        // The wheel lists the sorted channels back to front: channel j goes to item size - j - 1.
        // With three channels of chid 1, 2 and 3, the items are 3, 2, 1, so the highest number is
        // item 0. The same conversion is used wherever a list index becomes a wheel position.
        String[] items = new String[channelsList.size()];
        for (int j = 0; j < channelsList.size(); j++) {
            items[ (channelsList.size() - j -1)] = Constant.BASE_URL_IMAGE + channelsList.get(j).getImage();
        }

        channelListAdapter = new ArrayWheelAdapter<String>(this,null, items);
        channelListAdapter.setItemResource(R.layout.child_activity_livechannel_list);
        channelListAdapter.setItemIconResource(R.id.image_child_live_channel);
        channelListAdapter.withPlayingImage(true);
        channelsListView.setViewAdapter(channelListAdapter);
        channelsListView.setDrawingCacheEnabled(true);
        channelListAdapter.notifyDataSetChanged();



        // focus the default channel.
        for (int i = 0; i < channelsList.size(); i++) {
            // Finds the current channel in the new list and makes it both the browsed and the
            // playing one, then marks its wheel item. If channel_id is not in the list, the old
            // positions stay as they were.
            if (channelsList.get(i).getSub_channelsid().equalsIgnoreCase(channel_id)) { // the id the old channel.

                selectedChannelPosition = i;
                selected_channel_position_default = selectedChannelPosition;

                channelListAdapter.setPlayingItem(channelsList.size() - selectedChannelPosition -1);
                int pos = channelsList.size() - selectedChannelPosition -1;
                channelsListView.setCurrentItem(pos, true);

                break;
            }


        }
        // The schedule is requested only after channelsList exists, because processingSchedule
        // reads the channel name and image from it.
        LoadScheduleRecord("", true);


    }


    /**
     * Requests the schedule of channel_id. The ticker stops first and the pending request is
     * cancelled, and the live-time row stays hidden until processingSchedule shows it again.
     * progress is passed on to loadSchByDate; key releases send false.
     */
    void LoadScheduleRecord(String date, boolean progress) {

        if (tickerThread != null) {
            tickerThread.interrupt();
            tickerThread = null;
        }

        final SchRequest schRequest = new SchRequest();
        schRequest.cid = channel_id;
        schRequest.record = "0";
        schRequest.withdescription = "1";

        if (async != null) {
            async.cancel(true);
        }

        showHideItems(false);
        // Cleared until the schedule response arrives, so doWork cannot compute progress in
        // between.
        start_show_time = null;
        async = ServerApi.General.loadSchByDate(this, progress, schRequest, o -> {
            try {
                processingSchedule(new JSONArray(o));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });

    }

    /**
     * Fills LoadScheduleRecordsList from the response and redraws the overlay for the first entry,
     * which becomes the live show. An entry that throws is skipped and the rest still load. The
     * method ends by starting a new CountDownRunner, so the bar runs against the new
     * start_show_time.
     */
    private void processingSchedule(JSONArray response) {
        progressbarLayoutLiveChannels.setVisibility(View.GONE);
        System.out.println("Response for load record list --------------------" + response.toString());
        if (LoadScheduleRecordsList == null)
            LoadScheduleRecordsList = new ArrayList<>();
        else LoadScheduleRecordsList.clear();


        for (int i = 0; i < response.length(); i++) {
            try {
                JSONObject objects = response.getJSONObject(i);
                final SetgetLoadScheduleRecord SetgetLoadScheduleRecord_card = new SetgetLoadScheduleRecord();
                SetgetLoadScheduleRecord_card.setChannel(objects.optString("channel"));
                SetgetLoadScheduleRecord_card.setRdatetime(objects.optString("rdatetime"));
                SetgetLoadScheduleRecord_card.setTime(objects.optString("time"));
                SetgetLoadScheduleRecord_card.setName(objects.optString("name"));
                SetgetLoadScheduleRecord_card.setWday(objects.optString("wday"));
                SetgetLoadScheduleRecord_card.setGenre(objects.optString("genre", getString(R.string.info_not_available)));
                SetgetLoadScheduleRecord_card.setRdate(objects.optString("rdate"));
                SetgetLoadScheduleRecord_card.setLengthtime(objects.optString("lengthtime"));
                SetgetLoadScheduleRecord_card.setWeekno(objects.optString("weekno"));
                SetgetLoadScheduleRecord_card.setIsinfav(objects.optString("isinfav"));
                SetgetLoadScheduleRecord_card.setStar(objects.optString("star"));
                SetgetLoadScheduleRecord_card.setStartotal(objects.optString("startotal"));
                SetgetLoadScheduleRecord_card.setIsradio(objects.optString("isradio"));
                SetgetLoadScheduleRecord_card.setIshd(objects.optString("ishd"));
                SetgetLoadScheduleRecord_card.setLogo(objects.optString("logo"));
                SetgetLoadScheduleRecord_card.setDescription(objects.optString("description", ""));
                SetgetLoadScheduleRecord_card.setYear(objects.optString("year", ""));


                String ShowDate = Constant.getUnixDateMyprofile(SetgetLoadScheduleRecord_card.getRdatetime());
                Constant.getDateTimeByAdding(Constant.parseInt(SetgetLoadScheduleRecord_card.getLengthtime()), ShowDate);

                SimpleDateFormat jerusDate = new SimpleDateFormat("HH:mm:ss dd-MM-yyyy");
                jerusDate.setTimeZone(TimeZone.getTimeZone("Asia/Jerusalem"));
                jerusDate.format(new Date());

                LoadScheduleRecordsList.add(SetgetLoadScheduleRecord_card);

            } catch (Exception e) {
                e.printStackTrace();
            }


        }
        // Each new schedule starts at its first entry.
        running_show_time = 0;
        // The channel header is drawn only when selectedChannelPosition is inside channelsList,
        // which stays empty until the channel list arrives.
        if (channelsList.size() > selectedChannelPosition) {
            tvChannelName.setText(channelsList.get(selectedChannelPosition).getName(LiveChannelsPlayActivity.this));
            ImageCacheUtil.with(this)
                    .load(Constant.BASE_URL_IMAGE + channelsList.get(selectedChannelPosition).getImage()).resize(200, 200)
                    .cacheUsage(false, true)
                    .into(ivChannelPlayed);

            int pos = channelsList.size() - selectedChannelPosition -1;
            if(firstTime) {
                tempItem = pos;
            }
            else
            {
                tempItem = null;
            }
            // Scrolls the wheel to the browsed channel without animation.
            channelsListView.setCurrentItem( pos, false) ;

            if(firstTime) {
                firstTime = false;
                channelListAdapter.notifyDataSetChanged();

            }
            // After an Enter that switched channels, the wheel's playing mark moves to the new
            // channel. enterPressed is cleared whenever the overlay is visible.
            if (containerModifiedLivechannels.getVisibility() == View.VISIBLE) {
                if (enterPressed){

                    channelListAdapter.setPlayingItem(channelsList.size() - selectedChannelPosition -1);
                    if(  channelListAdapter.getCurrentView()!=null)
                   channelListAdapter.getCurrentView().findViewById(R.id.Iv_channel_not_playing).setVisibility(View.GONE);    // show play icon .

                    channelsListView.invalidate();

                }       enterPressed = false;

            }
        }

        // The remote-number field shows main_channel_id.
        tvNoOfChannelRemote.setText(main_channel_id);


        ivNextShow.setVisibility(View.VISIBLE);
        // For a non-empty schedule, index 0 is shown, and its start and length set the bar maximum
        // in the same unit doWork uses, so halfway through the show the bar is at half. An empty
        // schedule shows the not-available texts and leaves start_show_time null, so doWork's
        // update fails quietly until a schedule arrives.
        if (LoadScheduleRecordsList.size() > 0) {


            String endTimein = Constant.getTimeByAdding(Constant.parseInt(LoadScheduleRecordsList.get(running_show_time).getLengthtime()), LoadScheduleRecordsList.get(running_show_time).getTime());
            startTime.setText(LoadScheduleRecordsList.get(running_show_time).getTime());
            endTime.setText(endTimein);
            tvDash.setVisibility(View.VISIBLE);

            String currentName = LoadScheduleRecordsList.get(running_show_time).getName(LiveChannelsPlayActivity.this);
            String yearPast = LoadScheduleRecordsList.get(running_show_time).getYear();
            if (yearPast != null && !yearPast.trim().isEmpty()) {
                currentName += " (" + yearPast + ")";
            }
            tvTitleOfShow.setText(currentName);

            tvDescriptionOfShow.setText(LoadScheduleRecordsList.get(running_show_time).getDescription());
            if (LoadScheduleRecordsList.get(running_show_time).getGenre().equalsIgnoreCase("")) {
                genre.setText(getString(R.string.genre) + " " + getString(R.string.info_not_available));
            } else {
                genre.setText(getString(R.string.genre) + " " + LoadScheduleRecordsList.get(running_show_time).getGenre());
            }

            start_show_time = LoadScheduleRecordsList.get(running_show_time).getTime();
            int diff = ((int) Constant.time_diff_in_millisec(start_show_time, endTimein)) / 100;
            pgbarLivetime.setMaxValue(diff);
            channel_epg_position = running_show_time;

        } else {

            endTime.setText(getString(R.string.info_not_available));
            startTime.setText("");

            tvTitleOfShow.setVisibility(View.VISIBLE);
            tvTitleOfShow.setText(getString(R.string.info_not_available));
            tvDescriptionOfShow.setText(getString(R.string.info_not_available));
            genre.setText(getString(R.string.genre) + " " + getString(R.string.info_not_available));
            tvDash.setVisibility(View.GONE);

        }
        showHideItems(true);

        // When AllChannelsFragment.is_radio is "1", the record controls are hidden and focus goes
        // to the favourite button.
        if(AllChannelsFragment.is_radio.equalsIgnoreCase("1")){
            epgMoveToRecordMode.setVisibility(View.INVISIBLE);
            recImag.setVisibility(View.INVISIBLE);
            ivPreviousShow.setVisibility(View.VISIBLE);
            epg_add_to_fav.requestFocus();
        }
        // A schedule response leaves the overlay open whatever its state before; doWork closes it
        // later.
        if (containerModifiedLivechannels.getVisibility() == View.GONE) {
            containerModifiedLivechannels.setVisibility(View.VISIBLE);

        }

        // progress bar update on another thread.
        CountDownRunner runner = new CountDownRunner();

        tickerThread = new Thread(runner);
        tickerThread.start();


    }

    // Method to play the video.
    private void LoadVideo() {
        // Requests the stream of channel_id, with the saved sid and the device UUID as cookiekey.
        channelId = channel_id;

        LoadVideoRequest loadVideoRequest = new LoadVideoRequest();
        loadVideoRequest.sid = logindetails.getString("sid", "");
        loadVideoRequest.cid = channel_id;
        loadVideoRequest.cookiekey = Constant.getDeviceUUID(this);

        ServerApi.General.loadVideo(this, loadVideoRequest, o -> {
            try {
                loadVideoProcessing(new JSONObject(o));
            } catch (JSONException e) {
                e.printStackTrace();
                // No stream to play: unless the answer came after onPause (onResume asks again),
                // the user may retry or close the player.
                if (mActivityAlive)
                    showReconnectErrorAlert(this, getString(R.string.reconnect_continue_watching));
            }

        });

    }

    /**
     * Handles the stream response in order: record channel_id as played, read any error code,
     * collect the backup links, then show the popup for a known code or play the first link. Code
     * "99" logs out and returns at once. All other codes, and the play path, go on to rebuild the
     * menu dialog and the favourite and reminder state.
     */
    private void loadVideoProcessing(JSONObject response) {


        // Recorded before the error code is checked, so after an error popup the overlay still
        // treats this channel as the playing one.
        flag_channle_id_played = AllChannelsFragment.channel_id = channel_id;


        builder = new StringBuilder();

        DismissProgress(this);

        String errorcode = "";
        try {
            // The code is read from "error" or, if that is absent, from "errorcode". When neither
            // is present it stays empty, which leads to the play branch.
            if (response.has("error")) {
                errorcode = response.optString("error");
            } else if (response.has("errorcode")) {
                errorcode = response.optString("errorcode");
            }
        } catch (Exception e) {
        }
        try {
            response.optString("endtime");
        } catch (Exception e) {
        }
        try {
            JSONObject jsonObject = response.getJSONObject("results");

            String sip = jsonObject.optString("sip");
            String port = jsonObject.optString("port");
            String path = jsonObject.optString("path");
            isinfav = jsonObject.optString("isinfav");

            // If "results" or "fulllinks" is missing, the exception is only logged and
            // videoBackupLists keeps its earlier contents.
            JSONArray jsonArray = jsonObject.getJSONArray("fulllinks");
            videoBackupLists = new ArrayList<>();
            linkIndex = 0;
            if (jsonArray.length() > 0) {
                for (int b = 0; b < jsonArray.length(); b++) {
                    videoBackupLists.add(jsonArray.get(b).toString());
                }
            } else {
                // An empty "fulllinks" array closes the screen.
                finish();
            }
            // Assembles an http URL from sip, port and path into builder; playback takes its URLs
            // from fulllinks.
            builder.append("http://").append(sip).append(":").append(port).append(path);


        } catch (Exception e) {
            e.printStackTrace();
        }

        /** error code related**/
        if (errorcode.equalsIgnoreCase("101")) {
            // Each known code opens its matching Constant popup. Code 998 also passes "endtime"
            // converted by Constant.getUnixDate, or an empty string if that conversion throws.
            Constant.showPopup_Error_basic_package(LiveChannelsPlayActivity.this);
        } else if (errorcode.equalsIgnoreCase("999")) {
            Constant.showPopup_Error_expire_package(LiveChannelsPlayActivity.this);
        } else if (errorcode.equalsIgnoreCase("58403")) {
            Constant.showPopup_VPN_Block(LiveChannelsPlayActivity.this);
        } else if (errorcode.equalsIgnoreCase("998")) {
            try {
                Constant.showPopup_Error_freeze_package(LiveChannelsPlayActivity.this, Constant.getUnixDate(this, response.optString("endtime")));
            } catch (Exception e) {
                Constant.showPopup_Error_freeze_package(LiveChannelsPlayActivity.this, "");
            }
        } else if (errorcode.equalsIgnoreCase("99")) {
            UiUtils.logout(this);
            return;
        } else if (errorcode.equalsIgnoreCase("997")) {
            Constant.showPopup_Error_suspend_package(LiveChannelsPlayActivity.this);
        } else { /// play the stream
            totalLayWithBarAddFav.setVisibility(View.VISIBLE);
            if (videoBackupLists.size() > 0) {
                // Playback always starts at the first link, and nextFullBackPlay moves on from
                // there.
                setPlayerVideo(Uri.parse(videoBackupLists.get(0)));
                showCurChannelTextView(main_channel_id);
            } else {
                finish();
            }

        }


        // The channel now loaded becomes the playing one for the up, down and number keys.
        selected_channel_position_default = selectedChannelPosition;
        llayChannelImg.setBackground(null);
        ivChannelNotPlaying.setVisibility(View.INVISIBLE);

        epg_add_to_fav.setVisibility(View.VISIBLE);

        // A new MenuDialog is made on each stream response with the current isinfav. Its favourite
        // item follows the same 1000 ms delayed path as a second Enter. Its reminder item cancels
        // both pending actions and adds or removes the reminder at once.
        menuDialog = new MenuDialog(this, isinfav, new MenuDialog.OnMenuClick() {
            @Override
            public void favoriteClick() {
                Log.i(TAG, "pressCountForAddToFav == 2");
                playIcon.setBackground(getResources().getDrawable(R.drawable.play_icon_player));
                pauseIcon.setBackground(getResources().getDrawable(R.drawable.pause_icon_player));
                favoriteHandler.postDelayed(favoriteRunnable, 1000);
                playPauseHandler.removeCallbacks(playPauseRunnable);
            }

            @Override
            public void reminderClick() {
                Log.i(TAG, "pressCountForAddToFav == 3");
                pressCountForAddToFav = 0;

                playPauseHandler.removeCallbacks(playPauseRunnable);
                favoriteHandler.removeCallbacks(favoriteRunnable);
                doGuideProcessing();
            }
        });

        if (isinfav.equalsIgnoreCase("1")) {
            addFavorite(true);
        } else {
            addFavorite(false);
        }


        updateReminderIfExist();

    }

    /**
     * Colours the clock icons for the entry at running_show_time: sky blue when ReminderService
     * holds a reminder for channel_id at that entry's rdatetime, grey otherwise, with matching
     * menu text. It then refreshes the favourite labels; with no schedule, only that favourite
     * part runs.
     */
    private void updateReminderIfExist() {
        if (LoadScheduleRecordsList != null && LoadScheduleRecordsList.size() > 0) {


            long itemRdatetime = TypeTools.toLong(LoadScheduleRecordsList.get(running_show_time).getRdatetime());

            if (ReminderService.exist(channel_id, itemRdatetime)) {
                if (menuDialog != null) {
                    menuDialog.clockIcon.setColorFilter(ContextCompat.getColor(this, R.color.sky_blue));
                    menuDialog.clockIcon.setImageResource(R.drawable.alarm_gif);
                    menuDialog.reminderText.setText(getString(R.string.delete_reminder_text));
                }
                clockIcon.setColorFilter(ContextCompat.getColor(this, R.color.sky_blue));
                clockIcon.setImageResource(R.drawable.alarm_gif);
            } else {
                if (menuDialog != null) {

                    menuDialog.clockIcon.setColorFilter(ContextCompat.getColor(this, R.color.lb_grey));
                    menuDialog.clockIcon.setImageResource(R.drawable.alarm_gif);
                    menuDialog.reminderText.setText(getString(R.string.add_reminder));
                }
                clockIcon.setColorFilter(ContextCompat.getColor(this, R.color.lb_grey));
                clockIcon.setImageResource(R.drawable.alarm_gif);

            }

        }
        if (isinfav.equalsIgnoreCase("1")) {
            addFavorite(true);
        } else {
            addFavorite(false);
        }

    }

    /**
     * Sets the overlay's action button. On the live entry it is the favourite toggle, labelled
     * from isinfav. On other entries it shows the menu icon and a "favourite / reminder" label
     * taken from the menu dialog, since Enter there opens that menu. For a channel that is not
     * playing, the button is hidden.
     */
    private void updateMenuContain(){
        if(running_show_time==0){
            if (flag_channle_id_played.equalsIgnoreCase(channel_id)) { // the id the old channel.

                epg_add_to_fav.setVisibility(View.VISIBLE);

                if (isinfav.equalsIgnoreCase("1")) {
                    addFavText.setText(getString(R.string.remove_from_favorite));
                    if (!isDestroyed())
                        Glide.with(this).load(R.raw.new_remove).into(addFavIcon);
                } else {
                    addFavText.setText(getString(R.string.add_to_favorite));
                    if (!isDestroyed())
                        Glide.with(this).load(R.raw.new_add).into(addFavIcon);
                }
            } else {
                epg_add_to_fav.setVisibility(View.GONE);
            }
        }else {
            if (flag_channle_id_played.equalsIgnoreCase(channel_id)) {
                epg_add_to_fav.setVisibility(View.VISIBLE);

                if (!isDestroyed())
                    Glide.with(this).load(R.raw.menu_ok).into(addFavIcon);

                if (menuDialog != null) {
                    addFavText.setText( menuDialog.addFavText.getText()+" / "+ menuDialog.reminderText.getText());
                }
            } else {
                epg_add_to_fav.setVisibility(View.GONE);
            }
        }
    }
    /**
     * removeFlag true means the channel is a favourite, so the label and icon offer removal and
     * fav_flag becomes "remove_fav". On the live entry both the overlay button and the menu
     * change; on other entries only the menu does. Glide loads are skipped after destroy, because
     * Glide rejects loads for a destroyed activity.
     */
    private void addFavorite(boolean removeFlag)
    {
        Log.i("DevoloTestGONE", "addFavorite: " + removeFlag);

        if (running_show_time == 0) {
            if (removeFlag) {
                addFavText.setText(getString(R.string.remove_from_favorite));
                if (!isDestroyed())
                    Glide.with(this).load(R.raw.new_remove).into(addFavIcon);
                fav_flag = "remove_fav";
            } else {
                addFavText.setText(getString(R.string.add_to_favorite));
                if (!isDestroyed())
                    Glide.with(this).load(R.raw.new_add).into(addFavIcon);
                fav_flag = "add_fav";
            }
            if(menuDialog!=null) {
                if (removeFlag) {
                    menuDialog.addFavText.setText(getString(R.string.remove_from_favorite));
                    if (!isDestroyed())
                        Glide.with(this).load(R.raw.new_remove).into(menuDialog.addToFavImg);
                    fav_flag = "remove_fav";
                } else {
                    menuDialog.addFavText.setText(getString(R.string.add_to_favorite));
                    if (!isDestroyed())
                        Glide.with(this).load(R.raw.new_add).into(menuDialog.addToFavImg);
                    fav_flag = "add_fav";
                }
            }

        } else {

            // add fave reocord
            if(menuDialog!=null) {
                if (removeFlag) {
                    menuDialog.addFavText.setText(getString(R.string.remove_from_favorite));
                    if (!isDestroyed())
                        Glide.with(this).load(R.raw.new_remove).into(menuDialog.addToFavImg);
                    fav_flag = "remove_fav";
                } else {
                    menuDialog.addFavText.setText(getString(R.string.add_to_favorite));
                    if (!isDestroyed())
                        Glide.with(this).load(R.raw.new_add).into(menuDialog.addToFavImg);
                    fav_flag = "add_fav";
                }
            }
        }

        updateMenuContain();

    }

    void AddFavorites() {

        // Adds channel_id to favourites with act "1" and stfor "0". Any reply that parses as a
        // JSON object leads to the success toast and the local update; a parse failure is only
        // logged.
        FavoriteRequest favoriteRequest = new FavoriteRequest();
        favoriteRequest.sid = logindetails.getString("sid", "");
        favoriteRequest.stfor = "0";
        favoriteRequest.act = "1";
        favoriteRequest.ch = channel_id;
        favoriteRequest.dateTime = "";
        favoriteRequest.vodid = "";

        ServerApi.General.favoriteCall(this, favoriteRequest, o -> {
            try {
                addFavoriteProcessing(new JSONObject(o));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        });

    }

    private void addFavoriteProcessing(JSONObject response) {
        System.out.println("Response for add Live Channels --------" + response.toString());

        Toast.makeText(LiveChannelsPlayActivity.this, getString(R.string.successfully_added_favorites), Toast.LENGTH_SHORT).show();

        // The local channel entry at selectedChannelPosition is updated as well, so
        // setChannelInfoToIndex later reads the new value.
        channelsList.get(selectedChannelPosition).setIsinfav("1");
        isinfav = "1";
        addFavorite(true);

    }


    void RemoveFavorites() {

        // The same request with act "11" removes channel_id from favourites.
        final FavoriteRequest favoriteRequest = new FavoriteRequest();
        favoriteRequest.sid = logindetails.getString("sid", "");
        favoriteRequest.stfor = "0";
        favoriteRequest.act = "11";
        favoriteRequest.ch = channel_id;
        favoriteRequest.dateTime = "";
        favoriteRequest.vodid = "";


        ServerApi.General.favoriteCall(this, favoriteRequest, o -> {
            try {
                removeFavoriteProcessing(new JSONObject(o));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        });

    }

    private void removeFavoriteProcessing(JSONObject response) {
        System.out.println("Response for Remove Live Channels --------" + response.toString());

        Toast.makeText(LiveChannelsPlayActivity.this, getString(R.string.successfully_removed_favorites), Toast.LENGTH_SHORT).show();

        channelsList.get(selectedChannelPosition).setIsinfav("0");
        isinfav = "0";
        addFavorite(false);
    }


    /*   Push mechanism for back up full stream   */
    final void nextFullBackPlay(final boolean showMesage) {

       // Called on every player error and by the reconnection timer. Each call moves linkIndex to
       // the next backup link. Once the index passes the end of videoBackupLists, get throws and
       // the catch wraps back to link 0. It then checks whether that link answers 401 and, if so,
       // offers to reconnect instead of replaying it. With three links, successive failures play
       // indices 1, 2, then 0.
       if(!showMesage)
       {
           // An error-driven call (false) shows the online notice; a timer call with true skips
           // it.
           showOnlineLeftInfo();
       }


        DismissProgress(LiveChannelsPlayActivity.this);
        try {
            linkIndex++;
            setPlayerVideo(Uri.parse(videoBackupLists.get(linkIndex)));
        } catch (Exception e) {
            linkIndex = 0;

            // Before the first link is replayed after a full round, a 401 answer from it opens the
            // reconnect dialog instead.
            if (NetworkUtil.isServer401(this, videoBackupLists.get(linkIndex))) {
                showReconnectErrorAlert(this, String.format(getResources().getString(R.string.reconnect_continue_watching)));
            } else {
                setPlayerVideo(Uri.parse(videoBackupLists.get(linkIndex)));
            }

        }
    }

    private void showReconnectErrorAlert(Context context, String string) {
        // Offers to reconnect. The positive button runs callApi again. The negative button closes
        // the screen after ClearState, with isBackClose set so onPause does not save this channel.
        Context mContextThemeWrapper = new ContextThemeWrapper(context, R.style.Theme_Sphinx);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContextThemeWrapper);

        alertDialog.setTitle("הודעה");
        alertDialog.setMessage(string);
        alertDialog.setCancelable(false);

        alertDialog.setPositiveButton("אישור", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LiveChannelsPlayActivity.this.callApi();
            }
        });

        alertDialog.setNegativeButton("ביטול", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                isBackClose = true;
                LiveChannelsPlayActivity.this.ClearState();
                LiveChannelsPlayActivity.this.finish();
            }
        });

        AlertDialog alert = alertDialog.create();
        alert.setCanceledOnTouchOutside(false);
        alert.show();

    }

    @Override
    public void onResume() {
        // Each return to the screen reloads channels, schedule and stream through callApi, since
        // onPause released the player. The overlay starts closed, and the layout is kept
        // left-to-right whatever the language.
        super.onResume();
        mActivityAlive = true;
        showOfflineMessage(false);
        // Registers this activity with ConnectivityReceiver; onPause and onStop clear it.
        ConnectivityReceiver.mcontext = this;

        containerModifiedLivechannels.setVisibility(View.GONE);
        llvListChannel.setVisibility(View.GONE);
        borderlineChannel.setVisibility(View.GONE);
        ivDownChannel.setVisibility(View.VISIBLE);
        ivUpChannele.setVisibility(View.VISIBLE);
        callApi();
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        // A ticker starts at once, so doWork runs even before the schedule arrives; its updates
        // fail quietly until start_show_time is set.
        CountDownRunner runner = new CountDownRunner();
        // A schedule answer after onPause may have started a ticker; only one runs.
        if (tickerThread != null)
            tickerThread.interrupt();
        tickerThread = new Thread(runner);
        tickerThread.start();

    }


    void saveState() {
        // Writes this screen's name and the current channel's id, chid and icon into the
        // "remember" preferences with isHome true. ClearState later overwrites "Where". commit
        // writes synchronously, and apply writes the same edits again.
        rememberState = getSharedPreferences("remember", Activity.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = rememberState.edit();
        prefsEditor.putString("Where", "LiveChannelActivity");
        prefsEditor.putString("ChannelId", channel_id);
        prefsEditor.putString("MainChId", main_channel_id);
        prefsEditor.putString("ChIcon", channel_icon);
        prefsEditor.putBoolean("isHome", true);
        prefsEditor.commit();
        prefsEditor.apply();

    }

    @Override
    public void onPause() {
        // Skipped when the screen is closing on purpose.
        if (!isBackClose)
            saveState();

        // The ticker, player and dialog are stopped so nothing plays or updates while paused.
        // pDialog is dropped so that ShowProgressDilog makes a new dialog next time.
        if (tickerThread != null) {
            tickerThread.interrupt();
            tickerThread = null;
        }
        ConnectivityReceiver.mcontext = null;
        mActivityAlive = false;
        releasePlayer();
        DismissProgress(LiveChannelsPlayActivity.this);


        pDialog = null;
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered from onStart until onStop, so reminder lists posted on EventBus reach onEvent
        // only during that span.
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onEvent(List<ReminderObject> list) {
        // Builds a ReminderDialog for the received reminders unless one is already showing. Its
        // additional-opening listener finishes this activity.
        Log.i("DevoloTest", "onEvent: " + new Gson().toJson(list));
        if(remindDialog==null || remindDialog!=null && !remindDialog.isShowing()) {

            remindDialog = new ReminderDialog(LiveChannelsPlayActivity.this);
            remindDialog.setData(AllChannelsFragment.channel_id,list);
            remindDialog.setAdditionalOpeningListener(() -> {
                finish();
            });
        }

    }

    @Override
    public void onStop() {
        // Repeats the pause cleanup, then unregisters from EventBus after the framework stop.
        ConnectivityReceiver.mcontext = null;

        mActivityAlive = false;
        releasePlayer();
        DismissProgress(LiveChannelsPlayActivity.this);
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        // Null when the low-disk check in onCreate closed the screen before it was made.
        if (mHomeWatcher != null)
            mHomeWatcher.stopWatch();
        // Cancels pending connection-notice callbacks and the blink timer, which would otherwise
        // keep touching views after destroy. ClearState then resets the remembered screen.
        Log.i("isForceDead", "onDestroy");
        if (mHandlerForSmallConnection != null) {
            mHandlerForSmallConnection.removeCallbacksAndMessages(null);
            mHandlerForSmallConnection = null;
        }

        if (mTimerForSmallConnection != null) {
            mTimerForSmallConnection.cancel();
            mTimerForSmallConnection = null;
        }
        mActivityAlive = false;
        releasePlayer();
        ClearState();


        super.onDestroy();

    }

    private void releasePlayer() {
        // Removes the listener before stop, so the resulting state change does not reach
        // onPlayerStateChanged; then it frees the player and deletes ExoPlayer's media cache. The
        // 200 ms sleep runs on every call, including each lifecycle callback.
        if (player != null) {

            player.removeListener(playerEventListener);
            player.stop();
            player.release();
            player = null;

        }
        ResetCacheService.deleteEXOMediaCache(this);

        try {
            Thread.sleep(200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    void ShowProgressDilog(Context context) {

        // Reuses one ProgressDialog. The custom layout and transparent background are applied
        // after show, because the dialog builds its default view when it is first shown.
        if (pDialog == null) {
            pDialog = new ProgressDialog(context);
        }
        pDialog.show();
        pDialog.setCancelable(true);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pDialog.setContentView(R.layout.layout_progress_dilog);

    }

    void ShowProgressDilog_Player(Context context) {

        if (player_pDialog == null) {
            player_pDialog = new ProgressDialog(context);
        }
        // Shows the buffering dialog; a failure to show it is only logged.
        try {
            player_pDialog.show();
            player_pDialog.setCancelable(true);
            player_pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            player_pDialog.setContentView(R.layout.layout_progress_dilog);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void DismissProgress(Context context) {
        // Does nothing when the dialog was never made or is already hidden.
        if ((pDialog != null) && pDialog.isShowing())
            pDialog.dismiss();
    }

    void DismissProgress_Player(Context context) {
        if ((player_pDialog != null) && player_pDialog.isShowing())
            player_pDialog.dismiss();
    }


    @Override
    public void onDroppedFrames(int count, long elapsedMs) {

    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

    }

    @Override
    public void onRenderedFirstFrame(Surface surface) {

    }

    @Override
    public void onVideoEnabled(DecoderCounters counters) {

    }

    @Override
    public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {

    }

    @Override
    public void onVideoInputFormatChanged(Format format) {

    }

    @Override
    public void onVideoDisabled(DecoderCounters counters) {

    }


    @Override
    public void OnNetworkChange() {


        // Online hides the offline notice. Offline shows it and closes both loading dialogs.
        if (NetworkUtil.checkNetworkAvailable(this)) {


            showOfflineMessage(false);

        } else {
            showOfflineMessage(true);
            DismissProgress_Player(LiveChannelsPlayActivity.this);
            DismissProgress(LiveChannelsPlayActivity.this);
        }

    }


    /** this thread responsible for handling the refresh of progress of epg **/


    public void doWork() {
        // The work runs on the UI thread. The overlay closes 8000 ms after the last key
        // (pressed_time), or after opened_time when pressed_time is 0, and pressed arrows release
        // after 500 ms. The bar then shows the current HH:mm in Asia/Jerusalem time minus
        // start_show_time, in the same unit as its maximum. Any exception, as with a null
        // start_show_time, is ignored until the next tick.
        runOnUiThread(() -> {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                sdf.setTimeZone(TimeZone.getTimeZone("Asia/Jerusalem"));
                String currentDateToString = sdf.format(new Date());

                long current_time = System.currentTimeMillis();
                if (pressed_time != 0) {
                    if (current_time - pressed_time >= 8000) {
                        if (containerModifiedLivechannels.getVisibility() == View.VISIBLE) {
                            pressCountForAddToFav = 0;
                            containerModifiedLivechannels.setVisibility(View.GONE);
                            llvListChannel.setVisibility(View.GONE);
                            borderlineChannel.setVisibility(View.GONE);
                            ivDownChannel.setVisibility(View.VISIBLE);
                            ivUpChannele.setVisibility(View.VISIBLE);
                        }
                        pauseIcon.setVisibility(View.GONE);
                    }

                    if (current_time - pressed_time >= 500) {
                        if (ivNextShow.isPressed()) {
                            ivNextShow.setPressed(false);
                        }
                        if (ivPreviousShow.isPressed()) {
                            ivPreviousShow.setPressed(false);
                        }
                        if (ivUpChannele.isPressed()) {
                            ivUpChannele.setPressed(false);
                        }
                        if (ivDownChannel.isPressed()) {
                            ivDownChannel.setPressed(false);
                        }
                    }
                } else if (opened_time != 0) {
                    if (current_time - opened_time >= 8000) {
                        if (containerModifiedLivechannels.getVisibility() == View.VISIBLE) {
                            pressCountForAddToFav = 0;
                            containerModifiedLivechannels.setVisibility(View.GONE);
                            llvListChannel.setVisibility(View.GONE);
                            borderlineChannel.setVisibility(View.GONE);
                            ivDownChannel.setVisibility(View.VISIBLE);
                            ivUpChannele.setVisibility(View.VISIBLE);
                        }
                        playIcon.setVisibility(View.GONE);
                        pauseIcon.setVisibility(View.GONE);
                    }

                }
                int diff = ((int) Constant.time_diff_in_millisec(start_show_time, currentDateToString)) / 100;

                Log.i("DevoloTIMER", "DoWorkprogress: " + diff);
                pgbarLivetime.setProgressbarState(diff);
            } catch (Exception ignored) {

            }
        });
    }


    void ClearState() {
        // Copies the value stored under "SubWhere" into "Where", or an empty string if none is
        // stored, replacing the entry saveState wrote.
        rememberState = getSharedPreferences("remember", Activity.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = rememberState.edit();
        String subWhere = rememberState.getString("SubWhere", "");
        prefsEditor.putString("Where", subWhere);

        prefsEditor.commit();
    }


    @Override
    public void onBackPressed() {
        // Back undoes one layer at a time: first a channel number being typed, then the open
        // overlay. Only after that does it leave, setting isBackClose so onPause does not save
        // this channel.
        isBackClose = false;
        if (isChannelNumDowning()) {
            mHandler.removeCallbacks(runnableChannelNumDownTimer);
            showCurChannelTextView(main_channel_id);
        } else {
            if (containerModifiedLivechannels.getVisibility() == View.VISIBLE) {
                containerModifiedLivechannels.setVisibility(View.GONE);
                llvListChannel.setVisibility(View.GONE);
                borderlineChannel.setVisibility(View.GONE);
                ivDownChannel.setVisibility(View.VISIBLE);
                ivUpChannele.setVisibility(View.VISIBLE);
            } else {
                ClearState();
                isBackClose = true;
                Constant.bIschannel = false;
                super.onBackPressed();
            }
        }
    }

    @Override

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releasing up or down loads the schedule of the browsed channel without a progress
        // dialog. LoadScheduleRecord cancels the request from the previous step, so holding the
        // key leaves only the last one pending.
        pressedDown = false;

        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) { // up
            emptyField();

            // Only the first up or down release in the activity's life sets firstTime.
            if(firstUp) {
                firstTime = true;
                firstUp = false;
                firstDown = false;
            }
            LoadScheduleRecord(date, false);
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) { /// down
            if(firstDown) {
                firstTime = true;
                firstUp = false;
                firstDown = false;
            }

            emptyField();
            LoadScheduleRecord(date, false);

        }


        return super.onKeyUp(keyCode, event);
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Up always works from the schedule's first entry. A press within 500 ms of the previous
        // one hides the loading layout, so fast repeats do not flash it.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) { // up
            pressedDown = true;
            running_show_time = 0;
            playerView_live.hideController();

            long pressed_diff = System.currentTimeMillis() - pressed_time;
            if (pressed_diff <= 500) { /// the time between two events in miliseconds.
                progressbarLayoutLiveChannels.setVisibility(View.GONE);
            } else {
                progressbarLayoutLiveChannels.setVisibility(View.VISIBLE);
            }
            int visiblety = containerModifiedLivechannels.getVisibility();
            // With the overlay closed, the first press only reopens it on the playing channel and
            // its live entry. visibleUpFirst then makes the next press open the list on that same
            // channel, and only the third press moves. Example: with index 4 playing in 10
            // channels, presses show 4, 4, then 5.
            if (visiblety == View.GONE) { // gone is the listview of play channels
                visibleUpFirst = true;
                flag = onKeyDown_UP_GONE;
                flag_pressed = "pressed";
                pressed_time = System.currentTimeMillis();

                if (!channelsList.isEmpty()) {
                    channel_id = channelsList.get(selected_channel_position_default).getSub_channelsid();
                    main_channel_id = channelsList.get(selected_channel_position_default).getChid();
                    tvChannelName.setText(channelsList.get(selected_channel_position_default).getName(LiveChannelsPlayActivity.this));
                    ImageCacheUtil.with(this)
                            .load(Constant.BASE_URL_IMAGE + channelsList.get(selected_channel_position_default).getImage()).resize(200, 200)
                            .cacheUsage(false, true)
                            .into(ivChannelPlayed);

                    int pos = channelsList.size() - selected_channel_position_default -1;
                    channelsListView.setCurrentItem(pos, true);
                    tvNoOfChannelRemote.setText(main_channel_id);
                    channel_icon = channelsList.get(selected_channel_position_default).getImage();

                    if (isinfav.equalsIgnoreCase("1")) {
                        addFavorite(true);
                    } else {
                        addFavorite(false);
                    }
                    emptyField();
                    selectedChannelPosition = selected_channel_position_default;
                    // Clears the not-playing mark and shows the favourite button, since the
                    // overlay is back on the playing channel.
                    llayChannelImg.setBackground(null);
                    ivChannelNotPlaying.setVisibility(View.INVISIBLE);
                    epg_add_to_fav.setVisibility(View.VISIBLE);


                    /**
                     * ONLY for epg part.
                     */

                    if (LoadScheduleRecordsList.size() > 0 && LoadScheduleRecordsList.size() > running_show_time) {
                        // Redraws the already loaded schedule at its live entry at once; the key
                        // release then requests a fresh one.
                        running_show_time = channel_epg_position;
                        ivPreviousShow.setVisibility(View.GONE);
                        String endTimein = Constant.getTimeByAdding(Constant.parseInt(LoadScheduleRecordsList.get(running_show_time).getLengthtime()), LoadScheduleRecordsList.get(running_show_time).getTime());
                        startTime.setText(LoadScheduleRecordsList.get(running_show_time).getTime());
                        endTime.setText(endTimein);
                        tvDash.setVisibility(View.VISIBLE);
                        String currentName = LoadScheduleRecordsList.get(running_show_time).getName(LiveChannelsPlayActivity.this);
                        String yearPast = LoadScheduleRecordsList.get(running_show_time).getYear();
                        if (yearPast != null && !yearPast.trim().isEmpty()) {
                            currentName += " (" + yearPast + ")";
                        }
                        tvTitleOfShow.setText(currentName);

                        tvDescriptionOfShow.setText(LoadScheduleRecordsList.get(running_show_time).getDescription());
                        if (LoadScheduleRecordsList.get(running_show_time).getGenre().equalsIgnoreCase("")) {
                            genre.setText(getString(R.string.genre) + " " + getString(R.string.info_not_available));
                        } else {
                            genre.setText(getString(R.string.genre) + " " + LoadScheduleRecordsList.get(running_show_time).getGenre());
                        }

                    } else {
                        Toast.makeText(LiveChannelsPlayActivity.this, getString(R.string.no_more_schedule_available), Toast.LENGTH_SHORT).show();
                    }


                    // The action row and overlay are shown, while the channel list stays closed
                    // until the next press.
                    totalLayWithBarAddFav.setVisibility(View.VISIBLE);
                    containerModifiedLivechannels.setVisibility(View.VISIBLE);

                }
            } else {
                flag_pressed = "pressed";

                borderlineChannel.setVisibility(View.VISIBLE);
                ivDownChannel.setVisibility(View.INVISIBLE);
                ivUpChannele.setVisibility(View.INVISIBLE);

                pressed_time = System.currentTimeMillis();
                containerModifiedLivechannels.setVisibility(View.VISIBLE);
                llvListChannel.setVisibility(View.VISIBLE);
                if (channelsList.size() > 0) {

                    // Up moves to the next index, a higher chid, and wraps from the last channel
                    // to the first. At index 9 of 10 the position becomes -1, so adding 1 gives 0.
                    // If visibleUpFirst keeps -1 unchanged, the check below turns it into the last
                    // index.
                    if (selectedChannelPosition >= channelsList.size() - 1) {
                        selectedChannelPosition = -1;

                    }

                    int channelnumberchecked = 0;
                    // Compares the channel one step up with the playing one, and only when they
                    // match does the favourite button stay visible.
                    if ((selectedChannelPosition + channel_down_flag) != selected_channel_position_default) {
                        ivChannelNotPlaying.setVisibility(View.INVISIBLE);
                        epg_add_to_fav.setVisibility(View.INVISIBLE);
                    } else {
                        llayChannelImg.setBackground(null);
                        ivChannelNotPlaying.setVisibility(View.INVISIBLE);
                        epg_add_to_fav.setVisibility(View.VISIBLE);
                    }

                    if (visibleUpFirst) {
                        channelnumberchecked = selectedChannelPosition;
                        visibleUpFirst = false;


                    } else {
                        channelnumberchecked = selectedChannelPosition + channel_up_flag;
                        toNew = true;

                    }

                    // A value of -1 occurs only after the wrap above when no step is added; it
                    // becomes the last index.
                    if (channelnumberchecked < 0) {
                        channelnumberchecked = channelsList.size() - 1;
                    }

                    channel_id = channelsList.get(channelnumberchecked).getSub_channelsid();
                    main_channel_id = channelsList.get(channelnumberchecked).getChid();
                    tvChannelName.setText(channelsList.get(channelnumberchecked).getName(LiveChannelsPlayActivity.this));
                    ImageCacheUtil.with(this)
                            .load(Constant.BASE_URL_IMAGE + channelsList.get(channelnumberchecked).getImage()).resize(200, 200)
                            .cacheUsage(false, true)
                            .into(ivChannelPlayed);
                    tvNoOfChannelRemote.setText(main_channel_id);
                    channel_icon = channelsList.get(channelnumberchecked).getImage();
                    if (isinfav.equalsIgnoreCase("1")) {
                        addFavorite(true);
                    } else {
                        addFavorite(false);
                    }

                    selectedChannelPosition = channelnumberchecked;

                    emptyField();

                    int pos = channelsList.size() - selectedChannelPosition -1;
                    channelsListView.setCurrentItem(pos, true);
                } else {
                    Toast.makeText(LiveChannelsPlayActivity.this, getString(R.string.no_more_channels_available), Toast.LENGTH_SHORT).show();
                }

            }
            actionLastTime = System.currentTimeMillis();

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) { // down
            pressedDown = true;
            playerView_live.hideController();

            long pressed_diff = System.currentTimeMillis() - pressed_time;
            if (pressed_diff <= 500) { /// the time between two events in miliseconds.
                progressbarLayoutLiveChannels.setVisibility(View.GONE);
            } else {
                progressbarLayoutLiveChannels.setVisibility(View.VISIBLE);
            }
            int visiblety = containerModifiedLivechannels.getVisibility();
            // Works like up on a closed overlay: the first press reopens it on the playing
            // channel, the second opens the list on it, and the third moves. The favourite labels
            // are refreshed here only once a menu dialog exists.
            if (visiblety == View.GONE) { // gone is the listview of play channels
                visibleUpFirst = true;
                running_show_time = 0;
                flag = onKeyDown_Down_GONE;
                flag_pressed = "pressed";
                pressed_time = System.currentTimeMillis();

                if (!channelsList.isEmpty()) {

                    channel_id = channelsList.get(selected_channel_position_default).getSub_channelsid();
                    main_channel_id = channelsList.get(selected_channel_position_default).getChid();
                    tvChannelName.setText(channelsList.get(selected_channel_position_default).getName(LiveChannelsPlayActivity.this));
                    ImageCacheUtil.with(this)
                            .load(Constant.BASE_URL_IMAGE + channelsList.get(selected_channel_position_default).getImage()).resize(200, 200)
                            .cacheUsage(false, true)
                            .into(ivChannelPlayed);

                    int pos = channelsList.size() - selected_channel_position_default -1;
                    channelsListView.setCurrentItem(pos, true);
                    tvNoOfChannelRemote.setText(main_channel_id);
                    channel_icon = channelsList.get(selected_channel_position_default).getImage();

                    if (menuDialog != null) {
                        if (isinfav.equalsIgnoreCase("1")) {
                            addFavorite(true);
                        } else {
                            addFavorite(false);
                        }
                    }
                    emptyField();
                    selectedChannelPosition = selected_channel_position_default;
                    llayChannelImg.setBackground(null);
                    ivChannelNotPlaying.setVisibility(View.INVISIBLE);
                    epg_add_to_fav.setVisibility(View.VISIBLE);


                    /**
                     * ONLY for epg part.
                     */
                    if (LoadScheduleRecordsList.size() > 0 && LoadScheduleRecordsList.size() > running_show_time) {
                        running_show_time = channel_epg_position;
                        ivPreviousShow.setVisibility(View.GONE);
                        String endTimein = Constant.getTimeByAdding(Constant.parseInt(LoadScheduleRecordsList.get(running_show_time).getLengthtime()), LoadScheduleRecordsList.get(running_show_time).getTime());
                        startTime.setText(LoadScheduleRecordsList.get(running_show_time).getTime());
                        endTime.setText(endTimein);
                        tvDash.setVisibility(View.VISIBLE);
                        String currentName = LoadScheduleRecordsList.get(running_show_time).getName(LiveChannelsPlayActivity.this);
                        String yearPast = LoadScheduleRecordsList.get(running_show_time).getYear();
                        if (yearPast != null && !yearPast.trim().isEmpty()) {
                            currentName += " (" + yearPast + ")";
                        }

                        tvTitleOfShow.setText(currentName);

                        tvDescriptionOfShow.setText(LoadScheduleRecordsList.get(running_show_time).getDescription());
                        if (LoadScheduleRecordsList.get(running_show_time).getGenre().equalsIgnoreCase("")) {
                            genre.setText(getString(R.string.genre) + " " + getString(R.string.info_not_available));
                        } else {
                            genre.setText(getString(R.string.genre) + " " + LoadScheduleRecordsList.get(running_show_time).getGenre());
                        }


                    } else {
                        Toast.makeText(LiveChannelsPlayActivity.this, getString(R.string.no_more_sheadule_avaialble), Toast.LENGTH_SHORT).show();
                    }

                    totalLayWithBarAddFav.setVisibility(View.VISIBLE);
                    containerModifiedLivechannels.setVisibility(View.VISIBLE);
                }
            } else {
                flag_pressed = "pressed";
                pressed_time = System.currentTimeMillis();

                containerModifiedLivechannels.setVisibility(View.VISIBLE);
                llvListChannel.setVisibility(View.VISIBLE);
                borderlineChannel.setVisibility(View.VISIBLE);
                ivUpChannele.setVisibility(View.INVISIBLE);
                ivDownChannel.setVisibility(View.INVISIBLE);

                if (channelsList.size() > 0) {
                    flag = onKeyDown_Down_noGONE_array_subchannels_live_tv_size;
                    // Down moves to a lower index and wraps from the first channel to the last. At
                    // index 0 of 10 the position becomes 10, so subtracting 1 gives 9. If
                    // visibleUpFirst keeps 10, the check below turns it into 0.
                    if (selectedChannelPosition <= 0) {
                        selectedChannelPosition = channelsList.size();
                    }
                    if ((selectedChannelPosition - channel_down_flag) != selected_channel_position_default) {
                        ivChannelNotPlaying.setVisibility(View.INVISIBLE);
                        epg_add_to_fav.setVisibility(View.INVISIBLE);
                    } else {
                        llayChannelImg.setBackground(null);
                        ivChannelNotPlaying.setVisibility(View.INVISIBLE);
                        epg_add_to_fav.setVisibility(View.VISIBLE);
                    }

                    int channelnumberchecked = 0;
                    if (visibleUpFirst) {
                        channelnumberchecked = selectedChannelPosition;
                        visibleUpFirst = false;
                    } else {
                        channelnumberchecked = selectedChannelPosition - channel_down_flag;
                        toNew = true;

                    }
                    // Reached only through the wrap above when visibleUpFirst keeps the position
                    // at channelsList.size().
                    if (channelnumberchecked >= channelsList.size())
                        channelnumberchecked = 0;

                    channel_id = channelsList.get(channelnumberchecked).getSub_channelsid();
                    main_channel_id = channelsList.get(channelnumberchecked).getChid();
                    tvChannelName.setText(channelsList.get(channelnumberchecked).getName(LiveChannelsPlayActivity.this));
                    ImageCacheUtil.with(this)
                            .load(Constant.BASE_URL_IMAGE + channelsList.get(channelnumberchecked).getImage()).resize(200, 200)
                            .cacheUsage(false, true)
                            .into(ivChannelPlayed);
                    tvNoOfChannelRemote.setText(main_channel_id);
                    channel_icon = channelsList.get(channelnumberchecked).getImage();
                    if (isinfav.equalsIgnoreCase("1")) {
                        addFavorite(true);
                    } else {
                        addFavorite(false);
                    }

                    selectedChannelPosition = channelnumberchecked;

                    emptyField();
                    // Scrolls the wheel to the new channel using the reversed position.
                    int pos = channelsList.size() - selectedChannelPosition -1;
                    channelsListView.setCurrentItem(pos, true);
                } else {
                    Toast.makeText(LiveChannelsPlayActivity.this, getString(R.string.no_more_channels_available), Toast.LENGTH_SHORT).show();
                }

            }
            actionLastTime = System.currentTimeMillis();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) { // left
            if (settings.isHeb()) {
                dpLeft();
            } else {
                dpadRight();
            }

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) { // right
            if (settings.isHeb()) {
                dpadRight();
            } else {
                dpLeft();
            }

        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) { // play and pause: no action
        } else if ((keyCode >= KeyEvent.KEYCODE_0) && (keyCode <= KeyEvent.KEYCODE_9)) { /// number
            // Digit keys build a channel number. If the current number is on show in red, it is
            // cleared first; a fourth digit clears the entry and shows the current number again.
            // Each digit restarts the 4000 ms timer, so typing 1 then 2 searches for channel 12
            // four seconds after the 2.
            int num = keyCode - KeyEvent.KEYCODE_0;
            mHandler.removeCallbacks(runnableChannelNumShowTimer);

            if (isChannelNumShowing()) {
                txtChannelNumber.setText("");
                txtChannelNumber.setTextColor(getResources().getColor(R.color.white));
            }
            layChannelNumber.setVisibility(View.VISIBLE);

            String cur_num_text = txtChannelNumber.getText().toString();
            String next_num_text;
            if (cur_num_text.length() == 3)
                next_num_text = "";
            else
                next_num_text = cur_num_text + num;

            if (next_num_text.equals("")) {
                showCurChannelTextView(main_channel_id);
            } else {
                txtChannelNumber.setText(next_num_text);
            }

            nChannelCurElapsedTime = 0;
            mHandler.removeCallbacks(runnableChannelNumDownTimer);
            mHandler.postDelayed(runnableChannelNumDownTimer, 4000);

        } else if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) ||
                (keyCode == KeyEvent.KEYCODE_BUTTON_A) || (keyCode == KeyEvent.KEYCODE_ENTER)) { // enter
            // With the overlay closed, Enter reopens it on the playing channel and reloads its
            // schedule with a progress dialog. It shows the icon for the current state: pause
            // while playing, play while paused. The old schedule is drawn at once and replaced
            // when the response arrives.
            flag_pressed = "pressed";
            pressed_time = System.currentTimeMillis();
            if (containerModifiedLivechannels.getVisibility() == View.GONE) { /// not visible we show immediatly the channel but without number , for now.
                Log.i("DevoloTestGONE","start");
                running_show_time = 0;
                ivChannelNotPlaying.setVisibility(View.INVISIBLE);
                epg_add_to_fav.setVisibility(View.VISIBLE);
                flag = onKeyDown_ENTER_GONE;
                if (!channelsList.isEmpty()) {
                    channel_id = channelsList.get(selected_channel_position_default).getSub_channelsid();
                    main_channel_id = channelsList.get(selected_channel_position_default).getChid();
                    tvChannelName.setText(channelsList.get(selected_channel_position_default).getName(LiveChannelsPlayActivity.this));
                    ImageCacheUtil.with(this)
                            .load(Constant.BASE_URL_IMAGE + channelsList.get(selected_channel_position_default).getImage()).resize(200, 200)
                            .cacheUsage(false, true)
                            .into(ivChannelPlayed);

                    int pos = channelsList.size() - selected_channel_position_default -1;
                    channelsListView.setCurrentItem(pos, true);
                    tvNoOfChannelRemote.setText(main_channel_id);
                    channel_icon = channelsList.get(selected_channel_position_default).getImage();

                    if (isinfav.equalsIgnoreCase("1")) {
                        addFavorite(true);
                    } else {
                        addFavorite(false);
                    }

                    emptyField();

                    LoadScheduleRecord(date, true);
                    pgbarLivetime.setVisibility(View.VISIBLE);

                    selectedChannelPosition = selected_channel_position_default;

                    /**
                     *** ONLY for epg part
                     */
                    if (LoadScheduleRecordsList.size() > 0 && LoadScheduleRecordsList.size() > running_show_time) {

                        running_show_time = channel_epg_position;
                        ivPreviousShow.setVisibility(View.GONE);
                        String endTimein = Constant.getTimeByAdding(Constant.parseInt(LoadScheduleRecordsList.get(running_show_time).getLengthtime()), LoadScheduleRecordsList.get(running_show_time).getTime());
                        startTime.setText(LoadScheduleRecordsList.get(running_show_time).getTime());
                        endTime.setText(endTimein);
                        tvDash.setVisibility(View.VISIBLE);
                        String currentName = LoadScheduleRecordsList.get(running_show_time).getName(LiveChannelsPlayActivity.this);
                        String yearPast = LoadScheduleRecordsList.get(running_show_time).getYear();

                        if (yearPast != null && !yearPast.trim().isEmpty()) {
                            currentName += " (" + yearPast + ")";
                        }
                        tvTitleOfShow.setText(currentName);
                        tvDescriptionOfShow.setText(LoadScheduleRecordsList.get(running_show_time).getDescription());
                        if (LoadScheduleRecordsList.get(running_show_time).getGenre().equalsIgnoreCase("")) {
                            genre.setText(getString(R.string.genre) + " " + getString(R.string.info_not_available));
                        } else {
                            genre.setText(getString(R.string.genre) + " " + LoadScheduleRecordsList.get(running_show_time).getGenre());
                        }

                        pgbarLivetime.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(LiveChannelsPlayActivity.this, getString(R.string.no_more_schedule_available), Toast.LENGTH_SHORT).show();
                    }


                    containerModifiedLivechannels.setVisibility(View.VISIBLE);

                    if(!status){
                        playIcon.setVisibility(View.GONE);
                        pauseIcon.setVisibility(View.VISIBLE);
                    }else {
                        playIcon.setVisibility(View.VISIBLE);
                        pauseIcon.setVisibility(View.GONE);
                    }
                }
            } else if (containerModifiedLivechannels.getVisibility() == View.VISIBLE) {
                // With the overlay open on a channel other than the one playing, Enter stops the
                // stream and loads that channel's stream and schedule.
                if (!flag_channle_id_played.equalsIgnoreCase(channel_id)) {

                    if (player != null)
                        player.stop();
                    enterPressed = true;
                    LoadVideo();
                    LoadScheduleRecord("", true);
                } else {
                    // open play-stop and fav.
                    if (totalLayWithBarAddFav.getVisibility() == View.VISIBLE) {
                        // A first press highlights the icons and schedules playPauseRunnable after
                        // 1000 ms. A second press within that time cancels it: on the live entry
                        // it schedules favoriteRunnable after 1000 ms, and on another entry it
                        // opens the menu. A second press after 1000 ms counts as a new first
                        // press, because playPauseRunnable has already reset the count.
                        pressCountForAddToFav++;
                        if (pressCountForAddToFav == 2) {
                            if (running_show_time == 0) {
                                playIcon.setBackground(getResources().getDrawable(R.drawable.play_icon_player));
                                pauseIcon.setBackground(getResources().getDrawable(R.drawable.pause_icon_player));
                                favoriteHandler.postDelayed(favoriteRunnable, 1000);
                                playPauseHandler.removeCallbacks(playPauseRunnable);

                            } else {
                                if (menuDialog != null) {
                                    menuDialog.show();
                                }
                            }
                            pressCountForAddToFav = 0;
                        } else {
                            Log.i(TAG, "pressCountForAddToFav == 1");

                            playIcon.setBackground(getResources().getDrawable(R.drawable.play_icon_player_click));
                            pauseIcon.setBackground(getResources().getDrawable(R.drawable.pause_icon_player_click));
                            playPauseHandler.postDelayed(playPauseRunnable, 1000);
                        }
                    }
                }
            }
        }


        return super.onKeyDown(keyCode, event);
    }

    // Adds or removes a reminder for the currently shown programme.
    private void doGuideProcessing() {
        // Works on the entry at running_show_time, whose rdatetime is taken as seconds. A show
        // that starts within 180000 ms of now, or has already started, gets only a toast; for
        // example, a show at 20:02 is refused at 20:00. Otherwise an existing reminder is deleted
        // on the server and locally, or a new one is added.
        Log.i(TAG, "doGuideProcessing");
        if (LoadScheduleRecordsList != null && LoadScheduleRecordsList.size() > 0) {
            if (LoadScheduleRecordsList.size() > running_show_time) {
                SetgetLoadScheduleRecord record = LoadScheduleRecordsList.get(running_show_time);
                final long itemRdatetime = TypeTools.toLong(record.getRdatetime());
                if (record != null) {
                    long now = new Date().getTime();
                    if (new Date(1000L * itemRdatetime).getTime() - 180000L < now) {
                        Toast.makeText(this, getString(R.string.show_already_started), Toast.LENGTH_SHORT).show();
                    } else if (ReminderService.exist(channel_id, itemRdatetime)) {
                        // The delete answer is not examined; any reply turns the icons grey and
                        // removes the local item.
                        ServerApi.Reminder.deleteReminder(this, true, logindetails.getString("sid", ""), channel_id,
                                String.valueOf(itemRdatetime), new ServerApi.OnFinishedListener<String>() {
                            @Override
                            public void onFinishedListener(String o) {
                                clockIcon.setColorFilter(ContextCompat.getColor(LiveChannelsPlayActivity.this, R.color.lb_grey));
                                clockIcon.setImageResource(R.drawable.alarm_gif);
                                ReminderService.deleteItem(channel_id, itemRdatetime);
                                Toast.makeText(LiveChannelsPlayActivity.this, getString(R.string.deleted_reminder), Toast.LENGTH_SHORT).show();
                                if (menuDialog != null) {
                                    menuDialog.clockIcon.setColorFilter(ContextCompat.getColor(LiveChannelsPlayActivity.this, R.color.lb_grey));
                                    menuDialog.clockIcon.setImageResource(R.drawable.alarm_gif);
                                    menuDialog.reminderText.setText(getString(R.string.add_reminder));
                                    updateMenuContain();
                                }
                            }
                        });
                    } else {
                        // The add answer is parsed into ReminderResponse.Add. Only error 0 stores
                        // the result in ReminderService, refreshes its channel info, and plays the
                        // alarm animation for 2000 ms before showing the still icon. A parse
                        // failure or any other error code changes nothing but the log.
                        ServerApi.Reminder.addReminder(this, logindetails.getString("sid", ""), channel_id,
                                String.valueOf(itemRdatetime), new ServerApi.OnFinishedListener<String>() {
                            @Override
                            public void onFinishedListener(String o) {
                                Gson gson = new Gson();
                                Type type = new TypeToken<ReminderResponse.Add>() {}.getType();
                                ReminderResponse.Add add;
                                try {
                                    add = gson.fromJson(o, type);
                                } catch (JsonParseException e) {
                                    e.printStackTrace();
                                    add = null;
                                }
                                if (add != null && add.error.intValue() == 0) {
                                    CustomToast.addedReminder(LiveChannelsPlayActivity.this);
                                    ReminderService.addItem(add.result);
                                    ReminderService.getReminderService().preloadChannelsInfo();
                                    clockIcon.setColorFilter(ContextCompat.getColor(LiveChannelsPlayActivity.this, R.color.sky_blue));
                                    Glide.with(LiveChannelsPlayActivity.this).load(R.raw.alarm_gif).into(clockIcon);
                                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                        if (clockIcon != null) {
                                            clockIcon.setImageResource(R.drawable.alarm_gif);
                                        }
                                    }, 2000);
                                    if (menuDialog != null) {
                                        menuDialog.reminderText.setText(getString(R.string.delete_reminder_text));
                                        menuDialog.clockIcon.setColorFilter(ContextCompat.getColor(LiveChannelsPlayActivity.this, R.color.sky_blue));
                                        Glide.with(LiveChannelsPlayActivity.this).load(R.raw.alarm_gif).into(menuDialog.clockIcon);
                                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                            if (menuDialog.clockIcon != null) {
                                                menuDialog.clockIcon.setImageResource(R.drawable.alarm_gif);
                                            }
                                        }, 2000);
                                        updateMenuContain();
                                    }
                                }
                                Log.i(TAG, "add reminder: " + o);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * With the overlay closed, it returns to the playing channel's live entry through updateToMain
     * and opens the overlay. With the overlay open, it shows the next entry like the next button,
     * and sets the bar from the live start to the current time.
     */
    private void dpLeft() {
        playerView_live.hideController();

        flag_pressed = "pressed";
        pressed_time = System.currentTimeMillis();
        if (containerModifiedLivechannels.getVisibility() == View.GONE) {
            if (LoadScheduleRecordsList.size() > 0 && LoadScheduleRecordsList.size() > running_show_time) {
                running_show_time = channel_epg_position;
                ivPreviousShow.setVisibility(View.GONE);
                updateToMain();
                String endTimein = Constant.getTimeByAdding(Constant.parseInt(LoadScheduleRecordsList.get(running_show_time).getLengthtime()), LoadScheduleRecordsList.get(running_show_time).getTime());
                startTime.setText(LoadScheduleRecordsList.get(running_show_time).getTime());
                endTime.setText(endTimein);
                tvDash.setVisibility(View.VISIBLE);
                String currentName = LoadScheduleRecordsList.get(running_show_time).getName(LiveChannelsPlayActivity.this);
                String yearPast = LoadScheduleRecordsList.get(running_show_time).getYear();
                if (yearPast != null && !yearPast.trim().isEmpty()) {
                    currentName += " (" + yearPast + ")";
                }
                tvTitleOfShow.setText(currentName);

                tvDescriptionOfShow.setText(LoadScheduleRecordsList.get(running_show_time).getDescription());
                if (LoadScheduleRecordsList.get(running_show_time).getGenre().equalsIgnoreCase("")) {
                    genre.setText(getString(R.string.genre) + " " + getString(R.string.info_not_available));
                } else {
                    genre.setText(getString(R.string.genre) + " " + LoadScheduleRecordsList.get(running_show_time).getGenre());
                }
                pgbarLivetime.setVisibility(View.VISIBLE);
                updateReminderIfExist();
            } else {
                showAToast(getString(R.string.no_more_schedule_available));
            }


            containerModifiedLivechannels.setVisibility(View.VISIBLE);
        } else {
            ivNextShow.setPressed(true);
            ivPreviousShow.setPressed(false);
            pgbarLivetime.setVisibility(View.INVISIBLE);
            pressed_time = System.currentTimeMillis();
            if (LoadScheduleRecordsList.size() > 0 && (left_pressed + running_show_time) < LoadScheduleRecordsList.size()) {
                String endTimein = Constant.getTimeByAdding(Constant.parseInt(LoadScheduleRecordsList.get(running_show_time + left_pressed).getLengthtime()), LoadScheduleRecordsList.get(running_show_time + left_pressed).getTime());
                ivPreviousShow.setVisibility(View.VISIBLE);
                startTime.setText(LoadScheduleRecordsList.get(running_show_time + left_pressed).getTime());
                endTime.setText(endTimein);
                tvDash.setVisibility(View.VISIBLE);
                String currentName = LoadScheduleRecordsList.get(running_show_time + left_pressed).getName(LiveChannelsPlayActivity.this);
                String yearPast = LoadScheduleRecordsList.get(running_show_time + left_pressed).getYear();

                if (yearPast != null && !yearPast.trim().isEmpty()) {
                    currentName += " (" + yearPast + ")";
                }
                tvTitleOfShow.setText(currentName);
                tvDescriptionOfShow.setText(LoadScheduleRecordsList.get(running_show_time + left_pressed).getDescription());
                if (LoadScheduleRecordsList.get(running_show_time + left_pressed).getGenre().equalsIgnoreCase("")) {
                    genre.setText(getString(R.string.genre) + " " + getString(R.string.info_not_available));
                } else {
                    genre.setText(getString(R.string.genre) + " " + LoadScheduleRecordsList.get(running_show_time + left_pressed).getGenre());
                }

                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                sdf.setTimeZone(TimeZone.getTimeZone("Asia/Jerusalem"));
                String currentDateToString = sdf.format(new Date());
                int diff = ((int) Constant.time_diff_in_millisec(LoadScheduleRecordsList.get(channel_epg_position).getTime(), currentDateToString)) / 100;
                pgbarLivetime.setProgressbarState(diff);
                running_show_time = running_show_time + left_pressed;


                if ((running_show_time + left_pressed) >= LoadScheduleRecordsList.size()) {
                    ivNextShow.setVisibility(View.INVISIBLE);
                }
                TypeTools.toLong(LoadScheduleRecordsList.get(running_show_time).getRdatetime());
                updateReminderIfExist();
            } else {
                showAToast(getString(R.string.no_more_schedule_available));
            }
        }
    }

    private void updateToMain() {
        // Replays an up press and release. On a closed overlay this restores the playing channel
        // and requests its schedule; the first such release also sets firstTime.
        emptyField();
        onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        onKeyUp(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP));
    }


    /**
     * With the overlay closed, it behaves like dpLeft. With the overlay open, it shows the
     * previous entry by the same rules as the previous button, never going before the live entry.
     */
    private void dpadRight() {
        playerView_live.hideController();

        flag_pressed = "pressed";
        ivNextShow.setVisibility(View.VISIBLE);
        pressed_time = System.currentTimeMillis();
        if (containerModifiedLivechannels.getVisibility() == View.GONE) {
            if (LoadScheduleRecordsList.size() > 0 && LoadScheduleRecordsList.size() > running_show_time) {
                running_show_time = channel_epg_position;
                ivPreviousShow.setVisibility(View.GONE);
                updateToMain();
                String endTimein = Constant.getTimeByAdding(Constant.parseInt(LoadScheduleRecordsList.get(running_show_time).getLengthtime()), LoadScheduleRecordsList.get(running_show_time).getTime());
                startTime.setText(LoadScheduleRecordsList.get(running_show_time).getTime());
                endTime.setText(endTimein);
                tvDash.setVisibility(View.VISIBLE);
                String currentName = LoadScheduleRecordsList.get(running_show_time).getName(LiveChannelsPlayActivity.this);
                String yearPast = LoadScheduleRecordsList.get(running_show_time).getYear();
                if (yearPast != null && !yearPast.trim().isEmpty()) {
                    currentName += " (" + yearPast + ")";
                }
                tvTitleOfShow.setText(currentName);

                tvDescriptionOfShow.setText(LoadScheduleRecordsList.get(running_show_time).getDescription());
                if (LoadScheduleRecordsList.get(running_show_time).getGenre().equalsIgnoreCase("")) {
                    genre.setText(getString(R.string.genre) + " " + getString(R.string.info_not_available));
                } else {
                    genre.setText(getString(R.string.genre) + " " + LoadScheduleRecordsList.get(running_show_time).getGenre());
                }
                pgbarLivetime.setVisibility(View.VISIBLE);
                updateReminderIfExist();

            } else {
                showAToast(getString(R.string.no_more_schedule_available));
            }


            containerModifiedLivechannels.setVisibility(View.VISIBLE);
        } else {
            // doWork clears this pressed look 500 ms later.
            ivPreviousShow.setPressed(true);
            ivNextShow.setPressed(false);

            pressed_time = System.currentTimeMillis();
            if (LoadScheduleRecordsList.size() > 0 && running_show_time - right_pressed >= 0 && running_show_time - right_pressed < LoadScheduleRecordsList.size() && channel_epg_position <= running_show_time) {
                if ((channel_epg_position) == running_show_time) { // is the channel epg time and not in the past

                    right_pressed = 0;
                    ivPreviousShow.setVisibility(View.GONE);


                } else {
                    right_pressed = 1;
                }

                String endTimein = Constant.getTimeByAdding(Constant.parseInt(LoadScheduleRecordsList.get(running_show_time - right_pressed).getLengthtime()), LoadScheduleRecordsList.get(running_show_time - right_pressed).getTime());
                startTime.setText(LoadScheduleRecordsList.get(running_show_time - right_pressed).getTime());
                endTime.setText(endTimein);
                tvDash.setVisibility(View.VISIBLE);
                String currentName = LoadScheduleRecordsList.get(running_show_time - right_pressed).getName(LiveChannelsPlayActivity.this);
                String yearPast = LoadScheduleRecordsList.get(running_show_time - right_pressed).getYear();

                if (yearPast != null && !yearPast.trim().isEmpty()) {
                    currentName += " (" + yearPast + ")";
                }
                tvTitleOfShow.setText(currentName);
                tvDescriptionOfShow.setText(LoadScheduleRecordsList.get(running_show_time - right_pressed).getDescription());
                if (LoadScheduleRecordsList.get(running_show_time - right_pressed).getGenre().equalsIgnoreCase("")) {
                    genre.setText(getString(R.string.genre) + " " + getString(R.string.info_not_available));
                } else {
                    genre.setText(getString(R.string.genre) + " " + LoadScheduleRecordsList.get(running_show_time - right_pressed).getGenre());
                }

                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                sdf.setTimeZone(TimeZone.getTimeZone("Asia/Jerusalem"));
                String currentDateToString = sdf.format(new Date());

                int diff = ((int) Constant.time_diff_in_millisec(LoadScheduleRecordsList.get(channel_epg_position).getTime(), currentDateToString)) / 100;
                pgbarLivetime.setProgressbarState(diff);

                running_show_time = running_show_time - right_pressed;
                if (running_show_time - right_pressed < channel_epg_position) {
                    ivPreviousShow.setVisibility(View.GONE);
                    pgbarLivetime.setVisibility(View.VISIBLE);
                }

                updateReminderIfExist();
            } else {
                showAToast(getString(R.string.no_more_schedule_available));
            }
        }
    }

    /**
     * Shows the number in red for 8000 ms, after which runnableChannelNumShowTimer hides it and
     * resets the colour to white. Setting opened_time and clearing pressed_time makes doWork time
     * the overlay from this moment.
     */
    private void showCurChannelTextView(String num) {
        layChannelNumber.setVisibility(View.VISIBLE);
        txtChannelNumber.setTextColor(getResources().getColor(R.color.red));
        txtChannelNumber.setText(num);

        mHandler.postDelayed(runnableChannelNumShowTimer, 8000);
        opened_time = System.currentTimeMillis();
        pressed_time = 0;
    }

    /**
     * Looks up the typed number by chid. If it is the playing channel and the overlay also shows
     * it, only the number is shown again; any other match switches channel.
     */
    private void searchChannel(int num) {
        int i;
        for (i = 0; i < channelsList.size(); i++) {
            int chid = Integer.valueOf(channelsList.get(i).getChid());
            if (chid == num) {
                if (chid == Integer.valueOf(main_channel_id) &&
                        selected_channel_position_default == selectedChannelPosition) {
                    showCurChannelTextView(main_channel_id);
                } else {
                    switchChannel(i);
                }
                break;
            }
        }

        // The loop index equals the list size only when no chid matched, since break leaves it on
        // the match; the number box is then hidden.
        if (i == channelsList.size()) {
            layChannelNumber.setVisibility(View.INVISIBLE);
            txtChannelNumber.setText("");
        }

    }

    /**
     * Makes the channel at pos both playing and browsed, and updates the overlay and schedule.
     * callApi then reloads the channel list and the stream, and the channel list's handler
     * requests the schedule once more.
     */
    private void switchChannel(int pos) {
        selected_channel_position_default = pos;
        selectedChannelPosition = pos;
        llayChannelImg.setBackground(null);
        ivChannelNotPlaying.setVisibility(View.INVISIBLE);
        epg_add_to_fav.setVisibility(View.VISIBLE);
        setChannelInfoToIndex(pos);
        callApi();
        showCurChannelTextView(main_channel_id);
    }

    /**
     * Copies the entry's ids, name, image and isinfav into the overlay fields. It refreshes
     * favourite labels when a menu exists, clears the schedule area and requests that channel's
     * schedule.
     */
    private void setChannelInfoToIndex(int pos) {
        channel_id = channelsList.get(pos).getSub_channelsid();
        main_channel_id = channelsList.get(pos).getChid();
        tvChannelName.setText(channelsList.get(pos).getName(LiveChannelsPlayActivity.this));
        ImageCacheUtil.with(this)
                .load(Constant.BASE_URL_IMAGE + channelsList.get(pos).getImage()).resize(200, 200)
                .cacheUsage(false, true)
                .into(ivChannelPlayed);
        tvNoOfChannelRemote.setText(main_channel_id);
        channel_icon = channelsList.get(pos).getImage();
        // isinfav follows the entry in channelsList, which the favourite calls keep current.
        isinfav = channelsList.get(pos).getIsinfav();
        if (menuDialog != null) {
            if (isinfav.equalsIgnoreCase("1")) {
                addFavorite(true);
            } else {
                addFavorite(false);
            }

        }

        selectedChannelPosition = pos;

        emptyField();

        LoadScheduleRecord(date, true);
        pgbarLivetime.setVisibility(View.VISIBLE);
    }

    /**
     * Digits being typed are shown in white and the current channel in red; these two checks use
     * the text colour to tell the modes apart.
     */
    private boolean isChannelNumDowning() {
        if (layChannelNumber.getVisibility() == View.VISIBLE
                && txtChannelNumber.getTextColors().getColorForState(null, Color.RED) == getResources().getColor(R.color.white))
            return true;
        else
            return false;
    }

    private boolean isChannelNumShowing() {
        if (layChannelNumber.getVisibility() == View.VISIBLE
                && txtChannelNumber.getTextColors().getColorForState(null, Color.WHITE) == getResources().getColor(R.color.red))
            return true;
        else
            return false;
    }

    /**
     * Keeps one Toast, so repeated messages replace each other instead of queueing. When reusing
     * it throws, as when toast is still null, a new one is made.
     */
    public void showAToast(String msg) {

        try {
            toast.getView().isShown();
            toast.setText(msg);
        } catch (Exception e) {
            toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);

        }
        toast.show();
    }

    /**
     * Clears the schedule area and hides its arrows until processingSchedule fills it again.
     */
    private void emptyField() {

        showHideItems(false);
        endTime.setText("");
        startTime.setText("");

        tvTitleOfShow.setVisibility(View.VISIBLE);
        tvTitleOfShow.setText("");
        tvDescriptionOfShow.setText("");
        genre.setText("");
        tvDash.setVisibility(View.GONE);
        ivNextShow.setVisibility(View.INVISIBLE);
        ivPreviousShow.setVisibility(View.GONE);

    }

    private Handler mHandlerForSmallConnection;
    private Timer mTimerForSmallConnection;

    /**
     * Decides which connection notice to show; with no player it does nothing. When playback has
     * caught up with the buffer, true stops the blink and shows the status line only if
     * Constant.isInternetAvailable fails, and false hides it. With data still buffered ahead,
     * showSmallNetworkStatus handles the change.
     */
    final void showOfflineMessage(boolean showMessage) {

        if (player == null) {
            return;
        }

        tvConnectionstatus.setVisibility(View.GONE);

        // Example: position 10000 ms and buffered 10000 ms means nothing is loaded ahead, so this
        // branch runs.
        if (player.getCurrentPosition() >= player.getBufferedPosition()) {

            if (showMessage) {

                if(mTimerForSmallConnection!=null){
                    mTimerForSmallConnection.cancel();
                    mTimerForSmallConnection = null;
                }

                if (!Constant.isInternetAvailable()) {
                    tvConnectionstatus.setVisibility(View.VISIBLE);
                }
            } else {
                tvConnectionstatus.setVisibility(View.GONE);
            }
        } else {
            showSmallNetworkStatus(showMessage);
        }
    }
    /**
     * Shows the online message for 5500 ms. It stops any blink and replaces an earlier pending
     * hide, so only the newest delay applies.
     */
    public void showOnlineLeftInfo() {
        simpleOffPressed = false;
        if(mTimerForSmallConnection!=null){
            mTimerForSmallConnection.cancel();
            mTimerForSmallConnection = null;
        }

        layConnectionState.setVisibility(View.VISIBLE);
        txtConnectionState.setText(Tools.getConnectionSmallMessage(LiveChannelsPlayActivity.this, false));

        if (mHandlerForSmallConnection != null) {
            mHandlerForSmallConnection.removeCallbacksAndMessages(null);
            mHandlerForSmallConnection = null;
        }
        mHandlerForSmallConnection = new Handler();
        LiveChannelsPlayActivity activity = this;
        mHandlerForSmallConnection.postDelayed(() -> {
            activity.runOnUiThread(() -> {
                activity.layConnectionState.setVisibility(View.GONE);
            });
        }, 5500);

    }

    /**
     * Shows the offline message and blinks it every 1000 ms. The timer is started only once and
     * runs until showOnlineLeftInfo, showSmallNetworkStatus or showOfflineMessage cancels it.
     */
    final void showSimpleOfflineMessage() {
        simpleOffPressed = true;

        layConnectionState.setVisibility(View.VISIBLE);
        tvConnectionstatus.setVisibility(View.VISIBLE);
        txtConnectionState.setText(Tools.getConnectionSmallMessage(LiveChannelsPlayActivity.this, true));

        if(mTimerForSmallConnection==null) {
            mTimerForSmallConnection = new Timer();
            mTimerForSmallConnection.schedule(new TimerTask() {
                                                  public void run() {
                                                      runOnUiThread(new Runnable() {
                                                          public void run() {
                                                              if (layConnectionState.isShown()) {
                                                                  layConnectionState.setVisibility(View.GONE);
                                                              } else {
                                                                  layConnectionState.setVisibility(View.VISIBLE);
                                                              }
                                                          }
                                                      });
                                                  }
                                              }
                    /* delay */, 0
                    /* period */,  1000);
        }

    }
    private void showSmallNetworkStatus(boolean isOff)
    {
        // Returns when the state matches the last one shown, so the same state never restarts the
        // timers.
        if (mLastConnectionStatus == !isOff)
            return;

        mLastConnectionStatus = !isOff;

        txtConnectionState.setText(getConnectionSmallMessage(isOff));

        // Going offline starts a blink every 1000 ms, unless one is already running, and drops any
        // pending hide. Coming back online stops the blink and hides the message after 5000 ms.
        if (isOff && mTimerForSmallConnection == null)
        {
            if (mHandlerForSmallConnection != null)
            {
                mHandlerForSmallConnection.removeCallbacksAndMessages(null);
                mHandlerForSmallConnection = null;
            }
            layConnectionState.setVisibility(View.VISIBLE);
            mTimerForSmallConnection = new Timer();
            mTimerForSmallConnection.schedule(new TimerTask()
                                              {
                                                  public void run()
                                                  {
                                                      runOnUiThread(new Runnable()
                                                      {
                                                          public void run()
                                                          {
                                                              if (layConnectionState.isShown())
                                                                  layConnectionState.setVisibility(View.GONE);
                                                              else
                                                                  layConnectionState.setVisibility(View.VISIBLE);
                                                          }
                                                      });
                                                  }
                                              }
                    /* delay */, 0
                    /* period */,  1000);
        }
        else if (!isOff && mHandlerForSmallConnection == null)
        {
            if(mTimerForSmallConnection != null)
            {
                mTimerForSmallConnection.cancel();
                mTimerForSmallConnection = null;
            }

            layConnectionState.setVisibility(View.VISIBLE);
            mHandlerForSmallConnection =  new Handler();
            LiveChannelsPlayActivity activity = this;
            mHandlerForSmallConnection.postDelayed(() ->
            {
                activity.runOnUiThread(() ->
                {
                    activity.layConnectionState.setVisibility(View.GONE);
                });
            }, 5000);
        }
    }

    private SpannableString getConnectionSmallMessage(boolean isOff)
    {
        // Both messages are built, and the one for isOff is returned; the word ON or OFF in it is
        // coloured green or red.
        SpannableString stringOn =  SettextColorNew("ON", getResources().getString(R.string.internet_connection_on_small_message), getResources().getColor(R.color.green_full));

        if (isOff)
        {
            SpannableString stringOff = SettextColorNew("OFF", getResources().getString(R.string.internet_connection_off_small_message), getResources().getColor(R.color.red_full));
            return stringOff;
        }
        else
            return stringOn;
    }

    /**
     * Colours every occurrence of word in message. word is compiled as a regular expression and
     * matching is case-sensitive, so "ON" does not colour "on".
     */
    private SpannableString SettextColorNew(String word, String message, int color){

        SpannableString str = new SpannableString(message);
        Pattern pattern = Pattern.compile(word);
        Matcher match = pattern.matcher(str);
        while (match.find()) {
            str.setSpan(new ForegroundColorSpan(color), match.start(),match.end(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }

        return str;

    }
    public static boolean bIsLive;

    /**
     * Orders channels by the numeric value of chid; one that is not a number ("null" for a JSON
     * null) counts as 0.
     */
    public class DateComparator implements Comparator<SetgetSubchannels> {
        @Override
        public int compare(SetgetSubchannels sv, SetgetSubchannels sv1) {
            // Compares numbers, not text: chid "10" sorts after "9", whereas a string comparison
            // would put it first.
            Double date = (double) Constant.parseFloat(sv.getChid());
            Double date1 = (double) Constant.parseFloat(sv1.getChid());
            if (date.compareTo(date1) < 0) {
                return -1;
            } else if (date.compareTo(date1) > 0) {
                return 1;
            } else {
                return 0;
            }
        }

    }


    /**
     * Background ticker that drives doWork, which posts its work to the UI thread.
     */
    class CountDownRunner implements Runnable {
        /**
         * Loops until interrupted, calling doWork and then sleeping 500 ms. An interrupt during
         * the sleep clears the flag and throws, so the catch sets it again to end the loop; an
         * interrupt during doWork makes the next sleep throw at once. Other exceptions are ignored
         * and the loop continues.
         */
        @Override
        public void run() {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    doWork();
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } catch (Exception e) {

                }
            }
            Log.i("DevoloTIMER", "CountDownRunner END");

        }
    }


}
