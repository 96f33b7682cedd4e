/*
 * Base screen for the app's sections. It builds the shared side menu of six tabs and a flag view
 * from activity_homepage, sizes it to the display, and sends each tab click to HomeActivity in a
 * fresh task with a "click" extra naming the section. Subclasses choose the fragment first placed
 * in fram_container through getCurrentFragment and getCurrentFragmentTag, and can later swap
 * fragments through getFragment. On every resume it asks ServerApi for the latest version and
 * changes the profile icon when the installed versionCode is lower, sharing the result through
 * Constant statics. While started it takes reminder lists from the default EventBus and hands them
 * to a ReminderDialog, and a HomeWatcher listener finishes the task when it reports a home press.
 */
package israel14.androidradio.v2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import israel14.androidradio.R;
import israel14.androidradio.activities.HomeActivity;
import israel14.androidradio.fragments.FavoritesFragment;
import israel14.androidradio.models.ReminderObject;
import israel14.androidradio.server.ServerApi;
import israel14.androidradio.tools.HomeWatcher;
import israel14.androidradio.tools.MyContextWrapper;
import israel14.androidradio.tools.SettingManager;
import israel14.androidradio.utils.Constant;
import israel14.androidradio.utils.UiUtils;
import israel14.androidradio.views.ReminderDialog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the starting fragment and its tag, and drive the shared menu through the
 * public tab fields and through requestTabFocus, disableFocus, isSelected and getFragment.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Tab views, set in initViews; they stay null until onCreate has run setContentView and
     * initViews.
     */
    public LinearLayout tvProfile, tvSearch, tvVod, tvRecord, tvLiveTv, tvFav;
    /**
     * When true, the next focus gain on tvLiveTv skips its enlarge animation and resets this to
     * false, so only later gains animate.
     */
    public boolean liveFirstTime;
    /**
     * Made non-focusable by its own listener as soon as it loses focus.
     */
    public ImageView flag;
    public LinearLayout mainMenu;
    /**
     * Started in onCreate and stopped in onDestroy; its listener closes the whole task on a home
     * press.
     */
    HomeWatcher mHomeWatcher;
    private LinearLayout menuLayout, rootView, imIsraeltv;
    private ImageView ivSearch, ivVod, ivFav, ivLive, ivRecords, logoIcon, ivPro, updateAlert;
    private TextView tvSearchText, tvVodText, tvRecordText, tvLiveText, tvFavText, tvProfileText, urlLink;
    /**
     * The "logindetails" preferences; only the stored "name" is read here, to keep the update
     * marker off for the "tester" account.
     */
    private SharedPreferences mPrefs;
    private SettingManager settings;
    /**
     * Latest reminder dialog, kept so that a list arriving while it is showing does not build a
     * second one.
     */
    private ReminderDialog remindDialog;

    @Override
    protected void attachBaseContext(Context newBase) {
        SettingManager settingManager = new SettingManager(newBase);
        String language = settingManager.getLanguage().toLowerCase();
        newBase = MyContextWrapper.wrap(newBase, language);
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(final @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here, before a profile tab restored from saved state builds its view in onStart.
        try {
            Constant.m_pckInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        settings = new SettingManager(this);
        // Fullscreen is set before setContentView, so the layout is inflated into a window that
        // already hides the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_homepage);
        mPrefs = getSharedPreferences("logindetails", MODE_PRIVATE);
        mHomeWatcher = new HomeWatcher(this);
        mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                // On API 21 and later, finishAndRemoveTask finishes this activity and removes its
                // task from recents. Older versions only have finishAffinity, which finishes this
                // activity and the ones below it in the task that share its affinity.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    finishAndRemoveTask();
                else
                    finishAffinity();

            }

            @Override
            public void onHomeLongPressed() {

            }
        });
        mHomeWatcher.startWatch();
        // initViews must follow setContentView, because findViewById searches the inflated layout.
        // It must also come before updateTextSizes and initListeners, which dereference the fields
        // it sets.
        initViews();
        updateTextSizes();
        initListeners();
        // The first fragment is placed only on a fresh start, because after recreation the
        // FragmentManager restores the container's fragment itself and adding it again would stack
        // a second copy. getCurrentFragment is called twice, so the instance placed is the one
        // from the second call.
        if (getCurrentFragment() != null && savedInstanceState == null)
            getFragment(getCurrentFragment(), saveHistoryForFirstFragment());

        // Runs after updateTextSizes has already requested focus for tvFav.
        clearFocus();

    }

    //clear focus from dynamic tabs
    public void clearFocus() {

        tvProfile.clearFocus();
        tvSearch.clearFocus();
        tvVod.clearFocus();
        tvLiveTv.clearFocus();
        tvFav.clearFocus();
        tvRecord.clearFocus();

    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop, so reminder events reach onEvent only
        // while the activity is started. EventBus requires at least one @Subscribe method on a
        // registered object, and onEvent is that method.
        EventBus.getDefault().register(this);

    }

    @Subscribe
    public void onEvent(List<ReminderObject> remindObjs) {
        Log.i("DevoloTest", "onEvent: " + new Gson().toJson(remindObjs));
        if (remindDialog == null || (remindDialog != null && !remindDialog.isShowing())) {
            remindDialog = new ReminderDialog(this);
            remindDialog.setData("", remindObjs);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    // Paired with startWatch in onCreate.
    @Override
    protected void onDestroy() {
        mHomeWatcher.stopWatch();
        super.onDestroy();
    }

    /**
     * Every id must exist in activity_homepage; a missing one leaves its field null, and the later
     * calls in updateTextSizes, initListeners or isSelected throw.
     */
    private void initViews() {
        tvProfile = findViewById(R.id.tv_profile);
        tvSearch = findViewById(R.id.tv_search);
        tvVod = findViewById(R.id.tv_vod);
        tvLiveTv = findViewById(R.id.tv_live_tv);
        tvFav = findViewById(R.id.tv_fav);
        tvRecord = findViewById(R.id.tv_record);
        menuLayout = findViewById(R.id.menu_layout);
        imIsraeltv = findViewById(R.id.im_israeltv);
        rootView = findViewById(R.id.rootview);
        mainMenu = findViewById(R.id.main_menu);
        tvProfileText = findViewById(R.id.tv_profile_);
        tvSearchText = findViewById(R.id.tv_search_);
        tvVodText = findViewById(R.id.tv_vod_);
        tvRecordText = findViewById(R.id.tv_record_);
        tvLiveText = findViewById(R.id.tv_live_tv_);
        tvFavText = findViewById(R.id.tv_fav_);
        urlLink = findViewById(R.id.url_link);
        logoIcon = findViewById(R.id.logo_icon);
        ivPro = findViewById(R.id.iv_pro);
        ivSearch = findViewById(R.id.iv_search);
        ivVod = findViewById(R.id.iv_vod);
        ivRecords = findViewById(R.id.Iv_records);
        ivLive = findViewById(R.id.iv_live);
        ivFav = findViewById(R.id.iv_fav);
        flag = findViewById(R.id.flag);
        updateAlert = findViewById(R.id.update_alert);
    }

    private void updateTextSizes() {
        int subTextSize;
        Display display = ((WindowManager) getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // Screens up to 1280 px wide get 16sp labels and fixed icon widths, while wider ones get
        // 17sp and keep the widths from the layout. For example, a 1280x720 display takes this
        // branch, so the logo becomes 130 px and each tab icon 30 px; a 1920x1080 display only
        // changes the text size.
        if (width <= 1280) {
            subTextSize = 16;
            tvProfileText.setTextSize(TypedValue.COMPLEX_UNIT_SP, subTextSize);
            tvSearchText.setTextSize(TypedValue.COMPLEX_UNIT_SP, subTextSize);
            tvVodText.setTextSize(TypedValue.COMPLEX_UNIT_SP, subTextSize);
            tvRecordText.setTextSize(TypedValue.COMPLEX_UNIT_SP, subTextSize);
            tvLiveText.setTextSize(TypedValue.COMPLEX_UNIT_SP, subTextSize);
            tvFavText.setTextSize(TypedValue.COMPLEX_UNIT_SP, subTextSize);

            // Layout param widths are raw pixels, not dp, and take effect only through the
            // requestLayout calls that follow.
            logoIcon.getLayoutParams().width = 130;
            ivPro.getLayoutParams().width = 30;
            ivSearch.getLayoutParams().width = 30;
            ivVod.getLayoutParams().width = 30;
            ivRecords.getLayoutParams().width = 30;
            ivLive.getLayoutParams().width = 30;
            ivFav.getLayoutParams().width = 30;

            logoIcon.requestLayout();
            ivPro.requestLayout();
            ivSearch.requestLayout();
            ivVod.requestLayout();
            ivRecords.requestLayout();
            ivLive.requestLayout();
            ivFav.requestLayout();


        } else {
            subTextSize = 17;
            tvProfileText.setTextSize(TypedValue.COMPLEX_UNIT_SP, subTextSize);
            tvSearchText.setTextSize(TypedValue.COMPLEX_UNIT_SP, subTextSize);
            tvVodText.setTextSize(TypedValue.COMPLEX_UNIT_SP, subTextSize);
            tvRecordText.setTextSize(TypedValue.COMPLEX_UNIT_SP, subTextSize);
            tvLiveText.setTextSize(TypedValue.COMPLEX_UNIT_SP, subTextSize);
            tvFavText.setTextSize(TypedValue.COMPLEX_UNIT_SP, subTextSize);
        }
        // Favorites starts with the focus, which also fires its focus listener and its enlarge
        // animation.
        tvFav.requestFocus();
    }

    private void initListeners() {
        final BaseActivity activity = BaseActivity.this;

        // Each tab starts HomeActivity with NEW_TASK and CLEAR_TASK. This clears the current task,
        // including this activity, and makes HomeActivity its new root. The "click" extra names
        // the section to open, and the five tabs below differ only in that value.
        tvProfile.setOnClickListener(v -> {
            Intent i = new Intent(activity, HomeActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.putExtra("click", "layout_profile");
            activity.startActivity(i);
        });

        tvSearch.setOnClickListener(v -> {
            Intent i = new Intent(activity, HomeActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.putExtra("click", "layout_search");
            activity.startActivity(i);
        });

        tvVod.setOnClickListener(v -> {
            Intent i = new Intent(activity, HomeActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.putExtra("click", "layout_VOD");
            activity.startActivity(i);
        });

        tvLiveTv.setOnClickListener(v -> {
            Intent i = new Intent(activity, HomeActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.putExtra("click", "layout_All_live_channel");
            activity.startActivity(i);
        });

        tvFav.setOnClickListener(v -> {
            Intent i = new Intent(activity, HomeActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.putExtra("click", "layout_Favorites");
            activity.startActivity(i);
        });

        tvRecord.setOnClickListener(v -> {
            Intent i = new Intent(activity, HomeActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.putExtra("click", "layout_Record");
            activity.startActivity(i);
        });

        // Every focus change, gained or lost, calls UiUtils.setStreamMute with false. Gaining
        // focus scales the tab to 104% wide and 108% tall over 200 ms and moves its x to 1.9% of
        // its width, for example 7.6 px for a 400 px tab. Losing focus restores scale 1 and x 0.
        // The listeners for the other tabs repeat this pattern.
        tvProfile.setOnFocusChangeListener((v, hasFocus) -> {
            UiUtils.setStreamMute(activity, false);
            if (!hasFocus) {
                tvProfile.animate().scaleX(1f).scaleY(1f).setDuration(200).x(0);
            } else {
                tvProfile.animate().scaleX(1.04f).scaleY(1.08f).setDuration(200).x(tvProfile.getWidth() * 0.019f);
            }

        });
        tvSearch.setOnFocusChangeListener((v, hasFocus) -> {
            UiUtils.setStreamMute(activity, false);
            if (!hasFocus) {
                tvSearch.animate().scaleX(1f).scaleY(1f).setDuration(200).x(0);
            } else {
                tvSearch.animate().scaleX(1.04f).scaleY(1.08f).setDuration(200).x(tvSearch.getWidth() * 0.019f);
            }
        });
        tvVod.setOnFocusChangeListener((v, hasFocus) -> {
            UiUtils.setStreamMute(activity, false);
            if (!hasFocus) {
                tvVod.animate().scaleX(1f).scaleY(1f).setDuration(200).x(0);
            } else {
                tvVod.animate().scaleX(1.04f).scaleY(1.08f).setDuration(200).x(tvVod.getWidth() * 0.019f);
            }
        });
        // Besides the liveFirstTime skip, this listener also resets FavoritesFragment.is_editfav
        // to false on every focus change of the Live TV tab, whether focus is gained or lost.
        tvLiveTv.setOnFocusChangeListener((v, hasFocus) -> {
            UiUtils.setStreamMute(activity, false);
            if (!hasFocus) {
                tvLiveTv.animate().scaleX(1f).scaleY(1f).setDuration(200).x(0);
            } else if (!liveFirstTime) {
                tvLiveTv.animate().scaleX(1.04f).scaleY(1.08f).setDuration(200).x(v.getWidth() * 0.019f);
            } else {
                liveFirstTime = false;
            }
            FavoritesFragment.is_editfav = false;
        });
        tvFav.setOnFocusChangeListener((v, hasFocus) -> {
            UiUtils.setStreamMute(activity, false);
            if (!hasFocus) {
                tvFav.animate().scaleX(1f).scaleY(1f).setDuration(200).x(0);
            } else {
                tvFav.animate().scaleX(1.04f).scaleY(1.08f).setDuration(200).x(tvFav.getWidth() * 0.019f);
            }
        });

        tvRecord.setOnFocusChangeListener((v, hasFocus) -> {
            UiUtils.setStreamMute(activity, false);
            if (!hasFocus) {

                tvRecord.animate().scaleX(1f).scaleY(1f).setDuration(200).x(0);

            } else {
                tvRecord.animate().scaleX(1.04f).scaleY(1.08f).setDuration(200).x(tvRecord.getWidth() * 0.019f);

            }
        });

        // Once the flag loses focus it stays non-focusable, so requestTabFocus(7) does nothing
        // until other code makes the flag focusable again.
        flag.setOnFocusChangeListener((v, hasFocus) -> {

            if (!hasFocus) {
                v.setFocusable(false);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks for the latest version on every resume, so the profile icon is re-evaluated each
        // time the activity returns to the foreground.
        GetUpdateDatas();
    }


    public void GetUpdateDatas() {
        // The response string is parsed here. A body that is not valid JSON is printed and
        // dropped, which leaves the icon and the Constant values from the last successful run.
        ServerApi.Auth.checkUpdate(this, response -> {
            try {
                BaseActivity.this.updateProcessing(new JSONObject(response));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });

    }

    private void updateProcessing(JSONObject jsonObject) {

        try {
            // If "result", "version" or "url" is missing, the exception is printed and the earlier
            // Constant values stay, so the comparison below uses the last values read.
            JSONObject result_set = jsonObject.getJSONObject("result");
            Constant.m_sVersionCode = result_set.getInt("version");
            Constant.m_sUrl = result_set.getString("url");
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {

            // Example: an installed versionCode of 12 against a server version of 13 sets
            // m_bIsUpdated to true and shows profile_with_notif, unless the stored login name is
            // "tester". An installed version equal to or above the server's shows
            // new_user_profile. If m_pckInfo is null because getPackageInfo failed, the catch sets
            // m_bIsUpdated to false and leaves the icon unchanged.
            if (Constant.m_pckInfo.versionCode < Constant.m_sVersionCode)
                Constant.m_bIsUpdated = true;
            else
                Constant.m_bIsUpdated = false;

            if (Constant.m_bIsUpdated) {
                if (mPrefs.getString("name", "").equals("tester"))
                    ivPro.setImageResource(R.drawable.new_user_profile);
                else
                    ivPro.setImageResource(R.drawable.profile_with_notif);
            } else {
                ivPro.setImageResource(R.drawable.new_user_profile);
            }

        } catch (Exception e) {
            Constant.m_bIsUpdated = false;
        }

    }

    /**
     * Maps 1 to profile, 2 to search, 3 to VOD, 4 to record, 5 to live TV, 6 to favorites and 7 to
     * the flag; any other number does nothing.
     */
    public void requestTabFocus(int tab_id) {
        switch (tab_id) {
            case 1:
                tvProfile.requestFocus();
                break;
            case 2:
                tvSearch.requestFocus();
                break;
            case 3:
                tvVod.requestFocus();
                break;
            case 4:
                tvRecord.requestFocus();
                break;
            case 5:
                tvLiveTv.requestFocus();
                break;
            case 6:
                tvFav.requestFocus();
                break;
            case 7:
                flag.requestFocus();
                break;
        }
    }

    /**
     * Inside this method the int parameter hides the flag field. A nonzero value makes mainMenu
     * focusable in touch mode and lets it take focus before its children. Zero only turns off
     * touch-mode focusability and leaves the descendant setting as it was.
     */
    public void disableFocus(int flag) {
        if (flag != 0) {
            mainMenu.setFocusableInTouchMode(true);
            mainMenu.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        } else {
            mainMenu.setFocusableInTouchMode(false);
        }
    }

    // This method for changing background of selected view
    public void isSelected(int view_id) {

        // The one tab whose id matches gets selected_background and the other five get
        // textview_background; an id that matches nothing resets all six.
        if (tvProfile.getId() == view_id) {

            tvProfile.setBackground(getResources().getDrawable(R.drawable.selected_background));
            tvSearch.setBackground(getResources().getDrawable(R.drawable.textview_background));
            tvVod.setBackground(getResources().getDrawable(R.drawable.textview_background));
            tvLiveTv.setBackground(getResources().getDrawable(R.drawable.textview_background));
            tvFav.setBackground(getResources().getDrawable(R.drawable.textview_background));
            tvRecord.setBackground(getResources().getDrawable(R.drawable.textview_background));

        } else if (tvSearch.getId() == view_id) {

            tvSearch.setBackground(getResources().getDrawable(R.drawable.selected_background));
            tvProfile.setBackground(getResources().getDrawable(R.drawable.textview_background));
            tvVod.setBackground(getResources().getDrawable(R.drawable.textview_background));
            tvLiveTv.setBackground(getResources().getDrawable(R.drawable.textview_background));
            tvFav.setBackground(getResources().getDrawable(R.drawable.textview_background));
            tvRecord.setBackground(getResources().getDrawable(R.drawable.textview_background));

        } else if (tvVod.getId() == view_id) {

            tvVod.setBackground(getResources().getDrawable(R.drawable.selected_background));
            tvProfile.setBackground(getResources().getDrawable(R.drawable.textview_background));
            tvSearch.setBackground(getResources().getDrawable(R.drawable.textview_background));
            tvLiveTv.setBackground(getResources().getDrawable(R.drawable.textview_background));
            tvFav.setBackground(getResources().getDrawable(R.drawable.textview_background));
            tvRecord.setBackground(getResources().getDrawable(R.drawable.textview_background));

        } else if (tvLiveTv.getId() == view_id) {

            tvLiveTv.setBackground(getResources().getDrawable(R.drawable.selected_background));
            tvProfile.setBackground(getResources().getDrawable(R.drawable.textview_background));
            tvSearch.setBackground(getResources().getDrawable(R.drawable.textview_background));
            tvVod.setBackground(getResources().getDrawable(R.drawable.textview_background));
            tvFav.setBackground(getResources().getDrawable(R.drawable.textview_background));
            tvRecord.setBackground(getResources().getDrawable(R.drawable.textview_background));

        } else if (tvFav.getId() == view_id) {

            tvFav.setBackground(getResources().getDrawable(R.drawable.selected_background));
            tvProfile.setBackground(getResources().getDrawable(R.drawable.textview_background));
            tvSearch.setBackground(getResources().getDrawable(R.drawable.textview_background));
            tvVod.setBackground(getResources().getDrawable(R.drawable.textview_background));
            tvLiveTv.setBackground(getResources().getDrawable(R.drawable.textview_background));
            tvRecord.setBackground(getResources().getDrawable(R.drawable.textview_background));

        } else if (tvRecord.getId() == view_id) {

            tvRecord.setBackground(getResources().getDrawable(R.drawable.selected_background));
            tvProfile.setBackground(getResources().getDrawable(R.drawable.textview_background));
            tvSearch.setBackground(getResources().getDrawable(R.drawable.textview_background));
            tvVod.setBackground(getResources().getDrawable(R.drawable.textview_background));
            tvLiveTv.setBackground(getResources().getDrawable(R.drawable.textview_background));
            tvFav.setBackground(getResources().getDrawable(R.drawable.textview_background));

        } else if (imIsraeltv.getId() == view_id) {

            // imIsraeltv's background is set only in this branch; every other branch leaves it as
            // it is.
            imIsraeltv.setBackground(getResources().getDrawable(R.drawable.selected_background));
            tvProfile.setBackground(getResources().getDrawable(R.drawable.textview_background));
            tvSearch.setBackground(getResources().getDrawable(R.drawable.textview_background));
            tvVod.setBackground(getResources().getDrawable(R.drawable.textview_background));
            tvLiveTv.setBackground(getResources().getDrawable(R.drawable.textview_background));
            tvFav.setBackground(getResources().getDrawable(R.drawable.textview_background));
            tvRecord.setBackground(getResources().getDrawable(R.drawable.textview_background));

        } else {
            tvProfile.setBackground(getResources().getDrawable(R.drawable.textview_background));
            tvSearch.setBackground(getResources().getDrawable(R.drawable.textview_background));
            tvVod.setBackground(getResources().getDrawable(R.drawable.textview_background));
            tvLiveTv.setBackground(getResources().getDrawable(R.drawable.textview_background));
            tvFav.setBackground(getResources().getDrawable(R.drawable.textview_background));
            tvRecord.setBackground(getResources().getDrawable(R.drawable.textview_background));
        }
    }

    /**
     * Passes no arguments bundle and uses the tag the subclass reports as current.
     */
    private void getFragment(Fragment fragment, boolean isAddToHistory) {
        getFragment(fragment, null, isAddToHistory, getCurrentFragmentTag());
    }

    /**
     * When the container is empty, the fragment is only added; otherwise it replaces the one shown.
     * Each commit() is asynchronous, so the transaction has not run when this method returns.
     */
    public void getFragment(Fragment fragment, Bundle bundle, boolean addToBackStack, String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();


        // The container's current occupant decides between add and replace, so addToBackStack is
        // ignored while the container is empty. Back stack entries are pushed with a null name, so
        // popBackStack by name cannot target them.
        Fragment frag = fragmentManager.findFragmentById(R.id.fram_container);
        if (frag == null) {
            if (bundle != null)
                fragment.setArguments(bundle);
            if (tag != null)
                getSupportFragmentManager().beginTransaction().add(R.id.fram_container, fragment, tag).commit();
            else
                getSupportFragmentManager().beginTransaction().add(R.id.fram_container, fragment).commit();

            frag = fragment;
        } else {
            if (bundle != null)
                fragment.setArguments(bundle);
            if (addToBackStack) {
                if (tag != null)
                    getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.fram_container, fragment, tag).commit();
                else
                    getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.fram_container, fragment).commit();
            } else {
                if (tag != null)
                    getSupportFragmentManager().beginTransaction().replace(R.id.fram_container, fragment, tag).commit();
                else
                    getSupportFragmentManager().beginTransaction().replace(R.id.fram_container, fragment).commit();
            }
        }

    }

    /**
     * Fragment placed in the container on a fresh start; returning null means onCreate places
     * none.
     */
    public abstract Fragment getCurrentFragment();

    /**
     * Tag for fragments placed through the private getFragment; a null tag adds or replaces
     * without one.
     */
    public abstract String getCurrentFragmentTag();

    /**
     * Passed as addToBackStack for the first fragment. It matters only if fram_container already
     * holds a fragment at that point, because an empty container always gets a plain add.
     */
    public boolean saveHistoryForFirstFragment() {
        return true;
    }
}
