/*
 * Builds the home screen and, on every creation, starts ReminderService and ContinueService and
 * loads the reminders of the saved session. When the intent carries go_to=record, it also opens
 * the record list of the given channel. getCurrentFragment turns the intent extras into the first
 * fragment and marks the matching tab through requestTabFocus and isSelected, and it keeps the
 * chosen tag for getCurrentFragmentTag. Key presses are passed on to SearchFragment while that
 * fragment sits in the container, and BaseActivity still gets every key afterwards.
 */
package israel14.androidradio.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import israel14.androidradio.R;
import israel14.androidradio.fragments.AllChannelsFragment;
import israel14.androidradio.fragments.MyProfileFragment;
import israel14.androidradio.fragments.SearchFragment;
import israel14.androidradio.models.response.ReminderResponse;
import israel14.androidradio.server.ServerApi;
import israel14.androidradio.services.ContinueService;
import israel14.androidradio.services.ReminderService;
import israel14.androidradio.v2.BaseActivity;
import israel14.androidradio.v2.favorite.NewFavoriteFragment;
import israel14.androidradio.v2.live.NewLiveFragment;
import israel14.androidradio.v2.record.LoadRecordListActivity;
import israel14.androidradio.v2.record.NewRecordFragment;
import israel14.androidradio.v2.vod.NewVodMainPageFragment;

/**
 * The six-tab home screen. The "click" extra picks the tab; "go_to"="record" (from the live
 * player) opens the record list of the given channel.
 */
public class HomeActivity extends BaseActivity {

    public static final int VodSearchEpisodes = 1;
    public static final int AllchannelRecording = 2;

    public static boolean isFavoritesFragment;
    public static boolean isLiveChannels;
    // True when the system recreated this screen from a saved state.
    public static boolean isForceDead;

    /**
     * Last selected position per screen, filled by setSelectedPosition; a second put for the same
     * screen replaces the earlier value.
     */
    private final SparseIntArray selectedPositions = new SparseIntArray();
    private int avialableAdapterId;
    private String fragmentTag;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate, so any code that runs inside BaseActivity.onCreate already
        // sees whether this creation comes from a saved state.
        isForceDead = savedInstanceState != null;
        super.onCreate(savedInstanceState);
        startService(new Intent(this, ReminderService.class));
        startService(new Intent(this, ContinueService.class));
        // restarts the sending of positions a logout cancelled
        ContinueService.start();
        // Runs on recreation too, so reminders are fetched again each time the screen is rebuilt.
        loadReminders();
        if ("record".equals(getIntent().getStringExtra("go_to"))) {
            // The channel is handed over through AllChannelsFragment's static fields, the same way
            // AllChannelRecordingAdapter does it, so they are filled before LoadRecordListActivity
            // starts.
            AllChannelsFragment.channel_id = getIntent().getStringExtra("channel_id");
            AllChannelsFragment.channel_icon = getIntent().getStringExtra("channel_icon");
            startActivity(new Intent(this, LoadRecordListActivity.class));
        }
    }

    private void loadReminders() {
        // With no saved session the sid is the empty string, and the request is still sent.
        String sid = getSharedPreferences("logindetails", MODE_PRIVATE).getString("sid", "");
        ServerApi.Reminder.getReminders(this, sid, response -> {
            try {
                // A malformed answer makes Gson throw a RuntimeException, which the catch below
                // takes, so the reminder list stays as it was.
                ReminderResponse reminders = new Gson().fromJson(response, ReminderResponse.class);
                if (reminders != null && reminders.result != null) {
                    ReminderService.setItems(reminders.result);
                    // restarts the due check a logout cancelled (and checks at once)
                    ReminderService.start();
                    // The service instance can be absent at this point, so the preload is skipped
                    // rather than called on null.
                    if (ReminderService.getReminderService() != null)
                        ReminderService.getReminderService().preloadChannelsInfo();
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public Fragment getCurrentFragment() {
        // go_to=record wins over click, and a missing click falls back to live TV; for example
        // click=layout_VOD with go_to=record opens the record tab.
        String click = getIntent().getStringExtra("click");
        if ("record".equals(getIntent().getStringExtra("go_to")))
            click = "layout_Record";
        if (click == null)
            click = "layout_All_live_channel";
        // Stored here so getCurrentFragmentTag reports the same choice; it stays null until this
        // method has run.
        fragmentTag = click;
        switch (click) {
            case "layout_Favorites":
                // The tab numbers are profile 1, search 2, VOD 3, record 4, live 5 and favourites
                // 6.
                selectTab(6, tvFav.getId());
                return new NewFavoriteFragment();
            case "layout_VOD":
                selectTab(3, tvVod.getId());
                return new NewVodMainPageFragment();
            case "layout_Record":
                selectTab(4, tvRecord.getId());
                return new NewRecordFragment();
            case "layout_search":
                selectTab(2, tvSearch.getId());
                return new SearchFragment();
            case "layout_profile":
                selectTab(1, tvProfile.getId());
                return new MyProfileFragment();
            default:
                // Any click value that is not listed above also lands on live TV.
                liveFirstTime = true;
                selectTab(5, tvLiveTv.getId());
                return new NewLiveFragment();
        }
    }

    private void selectTab(int tab, int viewId) {
        requestTabFocus(tab);
        isSelected(viewId);
    }

    @Override
    public String getCurrentFragmentTag() {
        return fragmentTag;
    }

    @Override
    public boolean saveHistoryForFirstFragment() {
        return false;
    }

    public void setSelectedPosition(int screen, int position) {
        selectedPositions.put(screen, position);
    }

    public void setAvialableAdapterId(int adapterId) {
        avialableAdapterId = adapterId;
    }

    private Fragment hostedFragment() {
        // Returns the fragment now in R.id.fram_container, or null; a null fails the instanceof
        // checks below, so no forwarding happens.
        return getSupportFragmentManager().findFragmentById(R.id.fram_container);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Fragment fragment = hostedFragment();
        // SearchFragment sees the key first, and its result is not used: the key always continues
        // to super.
        if (fragment instanceof SearchFragment)
            ((SearchFragment) fragment).OnKeyDown(keyCode);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Fragment fragment = hostedFragment();
        if (fragment instanceof SearchFragment)
            ((SearchFragment) fragment).onKeyUp(keyCode, event);
        return super.onKeyUp(keyCode, event);
    }
}
