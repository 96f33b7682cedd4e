/*
 * Fetches the channel groups from the server, splits each group's channels into rows that fit the
 * screen width, and shows those rows in a vertical RecyclerView whose adapter is filled by
 * setupUI. onCreate starts the request through callApi, and the response callback parses the JSON
 * into allChannelsArrayList and the shared Constant.ALL_CHANNELS list. It then sorts the rows and
 * pushes them to the adapter. onCreateView supplies the screen width that the row split divides
 * by. The host activity forwards D-pad key releases to onKeyUp, which keeps the snap helper in
 * line with the adapter's current position.
 */
package israel14.androidradio.fragments.record;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import israel14.androidradio.R;
import israel14.androidradio.RecordAdapter;
import israel14.androidradio.activities.HomeActivity;
import israel14.androidradio.adapters.AllChannelRecordingAdapter;
import israel14.androidradio.models.SetgetAllChannels;
import israel14.androidradio.models.SetgetSubchannels;
import israel14.androidradio.server.ServerApi;
import israel14.androidradio.server.model.request.GetAllChannelsRequest;
import israel14.androidradio.tools.SettingManager;
import israel14.androidradio.tools.SnapHelperTools;
import israel14.androidradio.tools.Tools;
import israel14.androidradio.utils.Constant;
import israel14.androidradio.utils.CustomRecyclerView;
import israel14.androidradio.utils.NetworkUtil;
import israel14.androidradio.views.ControllableSnapHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllRecordFragment extends Fragment implements AllChannelRecordingAdapter.ScrollTopinterface {

    Handler handler;
    private Activity activity;
    private SharedPreferences logindetails;
    /**
     * One entry per row rather than per group, so a group with more channels than mSpanCnt yields
     * several entries sharing the same group fields; replaced on every response.
     */
    private ArrayList<SetgetAllChannels> allChannelsArrayList;
    private ProgressDialog pDialog;

    /**
     * Read by the refresh and restore paths, which only touch indexes below its size.
     */
    private ArrayList<CustomRecyclerView> arrChannelRecyclerViews;
    private ArrayList<TextView> arrChannelTextViews;
    public LinearLayout livetv_container;
    public static String channel_id = "";
    public static String channel_icon = "";
    public static String channel_name = "";
    public static String is_infav = "";
    private SettingManager settingManager;

    /**
     * Screen width in pixels from onCreateView; mSpanCnt is items per row and mSpaceSize the
     * leftover pixels shared out per item, both derived from it on each response.
     */
    private int mWidth = 0;
    private int mSpanCnt = 0;
    private int mSpaceSize = 0;

    private RecyclerView recyclerView;
    private RecordAdapter adapter;
    private ControllableSnapHelper recordSnap;


    Runnable runnable = new Runnable() {

        @Override
        public void run() {

        }
    };

    /**
     * When fragment is attached this function will call
     * @param activity context the fragment is attached to
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);


        // Kept as an Activity because later code needs activity services and casts it to
        // HomeActivity; a non-Activity context would fail this cast.
        this.activity = (Activity) activity;


    }

    /**
     * When fragment is created this function will call
     * @param savedInstanceState - collecting data from saved instance
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        // Holds the session id "sid" sent with every channel request.
        logindetails = activity.getSharedPreferences("logindetails", Context.MODE_PRIVATE);

        allChannelsArrayList = new ArrayList<>();
        // The request starts before any view exists; its callback ends in setupUI, which uses the
        // adapter created in onCreateView.
        callApi();




        arrChannelRecyclerViews = new ArrayList<>();
        arrChannelTextViews = new ArrayList<>();


        super.onCreate(savedInstanceState);

        settingManager = new SettingManager(activity);

    }

    /**
     * When fragment view is created this function will call
     * @param savedInstanceState - collecting data from saved instance
     * @return the fragment's root view
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent so the root is not attached here; the framework attaches the
        // returned view.
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View contentView = layoutInflater.inflate(R.layout.activity_allchannels, null);


        livetv_container = contentView.findViewById(R.id.livetv_container);

        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        mWidth = metrics.widthPixels;

        recyclerView = contentView.findViewById(R.id.recycler_view);

        // Counts how many item-sized rows fit vertically, using the item width as row height; e.g.
        // 1080 / 300 = 3 rows, which enables snapping below.
        int rowCount = metrics.heightPixels / Constant.getChannelItemWidth(activity);
        // The snap callback ignores positions; the helper is driven instead from onKeyUp through
        // doUpdate.
        recordSnap = new ControllableSnapHelper(pos -> {
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        adapter = new RecordAdapter(getActivity(), new ArrayList<>(), true);
        recyclerView.setAdapter(adapter);

        // Snapping only when at least three rows fit on screen
        if (rowCount >= 3) {

            recordSnap.attachToRecyclerView(recyclerView);
            adapter.setSnapHelper(recordSnap);
        }

        // Shows whatever rows exist now, which is an empty list unless the response already
        // arrived.
        setupUI();
        return contentView;

    }


    @Override
    public void onResume() {
        ((HomeActivity) activity).requestTabFocus(4);
        super.onResume();
    }

    /**
     * Requests the non-radio list ("0"); when offline the retry dialog appears only while the
     * fragment still has a context.
     */
    public void callApi() {
        if (NetworkUtil.checkNetworkAvailable(activity))
            GetAllChannelsList("0");
        else
        if (getContext() != null)
            ShowErrorAlert(getContext(), "Please check your network connection..");
    }

    /**
     * Modal alert whose "Try again" re-enters callApi, so while offline each retry shows a fresh
     * dialog until the network returns or the user cancels.
     */
    public void ShowErrorAlert(Context context, String msg) {
        android.view.ContextThemeWrapper wrapper = new android.view.ContextThemeWrapper(context, R.style.Theme_Sphinx);

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(wrapper);
        builder.setTitle("Alert!");
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton("Try again", new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {

                callApi();
            }
        });
        builder.setNegativeButton("Cancel", new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        android.app.AlertDialog dialog = builder.create();
        // Together with setCancelable(false), only the two buttons can close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * A missing stored sid is sent as an empty string; a response that is not valid JSON is logged
     * and dropped, leaving the current rows on screen.
     */
    void GetAllChannelsList(String getisradio) {


        GetAllChannelsRequest request = new GetAllChannelsRequest();
        request.sid = logindetails.getString("sid", "");
        request.isradio = getisradio;
        ServerApi.General.getAllChannel(activity, request, response -> {
            try {
                getAllChennelsProcessing(new JSONObject(response));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    private void getAllChennelsProcessing(JSONObject response) {
        // Both lists are rebuilt from scratch so a refresh never appends duplicates.
        allChannelsArrayList = new ArrayList<>();
        Constant.ALL_CHANNELS.clear();

        int itemWidth = Constant.getChannelItemWidth(activity);
        // Example: width 1920 and item width 300 give 6 per row and (1920 - 1800) / 6 = 20 pixels
        // of extra space per item.
        mSpanCnt = mWidth / itemWidth;
        mSpaceSize = (mWidth - (itemWidth * mSpanCnt)) / mSpanCnt;

        System.out.println("Response for All channel list --------------------" + response.toString());

        try {
            //getting json array from response
            JSONArray jsonarray = response.getJSONArray("results");
            // looping through All Items
            for (int i = 0; i < jsonarray.length(); i++) {
                ArrayList<SetgetSubchannels> arrayList = new ArrayList<>();
                JSONArray jsonarray_subchannel = null;
                try {
                    // A group without a "channels" array is skipped entirely and produces no rows.
                    jsonarray_subchannel = jsonarray.getJSONObject(i).getJSONArray("channels");
                } catch (JSONException e) {
                    e.printStackTrace();
                    continue;
                }

                for (int j = 0; j < jsonarray_subchannel.length(); j++) {

                    try {

                        // Only a non-object entry throws here and is skipped; missing keys become
                        // empty strings or the given "0" defaults through optString.
                        JSONObject explrObject = jsonarray_subchannel.getJSONObject(j);
                        SetgetSubchannels home_model = new SetgetSubchannels();
                        home_model.setSub_channelsid(explrObject.optString("id"));
                        home_model.setName(explrObject.optString("name"));
                        home_model.setEname(explrObject.optString("ename"));
                        home_model.setImage(explrObject.optString("image"));
                        home_model.setExtra(explrObject.optString("extra"));
                        home_model.setOdid(explrObject.optString("odid"));
                        home_model.setGid(explrObject.optString("gid"));
                        home_model.setIfshow(explrObject.optString("ifshow"));
                        home_model.setIshd(explrObject.optString("ishd"));
                        home_model.setIsradio(explrObject.optString("isradio"));
                        home_model.setTohdchannel(explrObject.optString("tohdchannel"));
                        home_model.setIsinfav(explrObject.optString("isinfav","0"));
                        home_model.setChid(explrObject.optString("chid","0"));
                        arrayList.add(home_model);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                // Channels are ordered by numeric chid, so "9" comes before "10". An empty or
                // non-numeric chid counts as 0.
                Collections.sort(arrayList, new SubChannelComparator());
                // Cleared once per response above, so after the loop it holds the channels of
                // every group that had a channels array.
                Constant.ALL_CHANNELS.addAll(arrayList);

                // Split the group's channels into rows of mSpanCnt items
                List<List<SetgetSubchannels>> chunks = Tools.chopped(arrayList, mSpanCnt);
                // Only the first row of each group is flagged, marking where a new group begins in
                // the flat row list.
                boolean first = true;
                for (List<SetgetSubchannels> list : chunks) {
                    SetgetAllChannels home_model = new SetgetAllChannels();

                    if (first) {
                        home_model.first = true;
                        first = false;
                    }

                    try {
                        // Every row of the group re-reads the same group object, so all its rows
                        // carry identical id, names, odid and isradio.
                        JSONObject jsonObject = jsonarray.getJSONObject(i);
                        home_model.setChannelsid(jsonObject.optString("id"));
                        home_model.setGname(jsonObject.optString("gname"));
                        home_model.setEgname(jsonObject.optString("egname"));
                        home_model.setOdid(jsonObject.optString("odid"));
                        home_model.setIsradio(jsonObject.optString("isradio"));
                    } catch (JSONException e) {
                    }

                    // The row takes the chunk itself as its channel list, so each row holds at
                    // most mSpanCnt channels.
                    home_model.setSubchannelsList((ArrayList<SetgetSubchannels>) list);
                    allChannelsArrayList.add(home_model);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Collections.sort is stable, so rows of one group stay in chunk order and groups with
        // equal odid keep their response order.
        Collections.sort(allChannelsArrayList, new DateComparator());
        setupUI();

        // After a forced restart, the remembered adapter id and row position from "remember" are
        // handed back to HomeActivity; the flag is cleared so this runs once.
        if (HomeActivity.isForceDead) {
            SharedPreferences preferences = activity.getSharedPreferences("remember", Context.MODE_PRIVATE);
            ((HomeActivity) activity).setAvialableAdapterId(preferences.getInt("AllRecordAdapterId", 0));
            ((HomeActivity) activity).setSelectedPosition(HomeActivity.AllchannelRecording, preferences.getInt("AllRecordAdapterPosition", 0));

            // Only a row present in the list is refreshed.
            if (preferences.getInt("AllRecordAdapterPosition", 0) < arrChannelRecyclerViews.size())
                ((AllChannelRecordingAdapter) arrChannelRecyclerViews.get(preferences.getInt("AllRecordAdapterPosition", 0)).getAdapter()).notifyAllData();
            HomeActivity.isForceDead = false;
        }

    }


    /**
     * Load and update UI
     */
    private void setupUI() {
        // Passes the rows together with the span and spacing computed from the latest response.
        adapter.setData(allChannelsArrayList, mSpanCnt, mSpaceSize);
    }

    @Override
    public void onScrollTop() {

    }

    /**
     * Called when another screen covers this one; blocking descendant focus keeps D-pad focus out
     * of the hidden rows.
     */
    public void onFragmentBackState() {

        View rootView = getView();
        if (rootView != null) {
            LinearLayout mainlayout = rootView.findViewById(R.id.layout_root_allchannels);
            mainlayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        }
    }

    /**
     * Undoes the focus block, refreshes row adapters that exist, then refetches the list so the
     * rows are rebuilt.
     */
    public void onFragmentTopFromBackState() {


        View rootView = getView();
        if (rootView != null) {
            LinearLayout mainlayout = rootView.findViewById(R.id.layout_root_allchannels);
            mainlayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

            for (int i = 0; i < allChannelsArrayList.size(); i++)
                if (i < arrChannelRecyclerViews.size())
                    ((AllChannelRecordingAdapter) arrChannelRecyclerViews.get(i).getAdapter()).notifyAllData();
            callApi();

        }
    }


    /**
     * Override key events for individual fragment
     * when key up events run this function
     *
     * @param keyCode - Button key code
     * @param event - Keypad key event
     */
    public void onKeyUp(int keyCode, KeyEvent event) {

        // Left and right both resync the snap helper to the adapter's current position once the
        // key is released; other keys only go through the conditional top-snap handling.
        Log.i("DevoloTest", "keyCode: " + keyCode);
        if (adapter.isNotSame())
            SnapHelperTools.keyPressedTop(settingManager, keyCode, recyclerView, recordSnap);

        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            recordSnap.doUpdate(adapter.currentPos);
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            recordSnap.doUpdate(adapter.currentPos);

        }
    }

    public void onKeyDown(int keyCode, KeyEvent event) {
    }



    /**
     * Orders rows by their group odid, not by any date; equal values return 0 so the stable sort
     * leaves such rows in place.
     */
    public class DateComparator implements Comparator<SetgetAllChannels> {
        @Override
        public int compare(SetgetAllChannels channels1, SetgetAllChannels channels2) {
            // Values are compared numerically. A missing or non-numeric odid counts as 0; this
            // sort runs outside any try.
            Double left = Double.valueOf(Constant.parseFloat(channels1.getOdid()));
            Double right = Double.valueOf(Constant.parseFloat(channels2.getOdid()));
            if (left.compareTo(right) < 0) {
                return -1;
            } else if (left.compareTo(right) > 0) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Same numeric ordering applied to channel chid, which defaults to "0" when the response omits
     * it.
     */
    public class SubChannelComparator implements Comparator<SetgetSubchannels> {
        @Override
        public int compare(SetgetSubchannels channels, SetgetSubchannels channels1) {
            Double left = Double.valueOf(Constant.parseFloat(channels.getChid()));
            Double right = Double.valueOf(Constant.parseFloat(channels1.getChid()));
            if (left.compareTo(right) < 0) {
                return -1;
            } else if (left.compareTo(right) > 0) {
                return 1;
            } else {
                return 0;
            }
        }
    }
}
