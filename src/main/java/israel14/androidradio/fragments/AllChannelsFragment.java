/*
 * Shows TV channel groups and then radio channel groups as rows of fixed-width tiles in a vertical
 * RecyclerView, using the session id from the stored login preferences. Each resume calls
 * Call_api, which fetches the system message and starts the TV request. The TV handler builds rows
 * and then fires the radio request. The radio handler appends radio rows, hands everything to
 * ChannelsAdapter with the row width and spacing, and asks HomeActivity for updates. A user named
 * "tester" skips the TV request and sees radio rows only. Separately, each new view fetches a flat
 * channel list and stores its non-radio channels, sorted by chid, in the shared
 * Constant.ALL_CHANNELS.
 */
package israel14.androidradio.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import israel14.androidradio.ChannelsAdapter;
import israel14.androidradio.R;
import israel14.androidradio.activities.HomeActivity;
import israel14.androidradio.adapters.AllChannelRecyclerViewAdapter;
import israel14.androidradio.adapters.AllRadioRecyclerviewAdapter;
import israel14.androidradio.models.SetgetAllChannels;
import israel14.androidradio.models.SetgetSubchannels;
import israel14.androidradio.server.ServerApi;
import israel14.androidradio.server.model.request.GetAllChannelsRequest;
import israel14.androidradio.tools.AsyncTools;
import israel14.androidradio.tools.SettingManager;
import israel14.androidradio.tools.SnapHelperTools;
import israel14.androidradio.tools.Tools;
import israel14.androidradio.utils.Constant;
import israel14.androidradio.utils.CustomDateComparator;
import israel14.androidradio.utils.ImageCacheUtil;
import israel14.androidradio.utils.NetworkUtil;
import israel14.androidradio.views.ControllableSnapHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllChannelsFragment extends Fragment {
    private LinearLayoutManager layoutManager;
    private SharedPreferences logindetails;
    private AllChannelRecyclerViewAdapter channel_adapter;
    private AllRadioRecyclerviewAdapter radio_adapter;
    private Activity activity;
    private ArrayList<SetgetAllChannels> allChannelsArrayList;
    private ArrayList<SetgetAllChannels> allRadioArrayList;
    private int recordAdapterId = 0;
    private ChannelsAdapter adapter;
    private ControllableSnapHelper snapHelper;
    private RecyclerView recyclerView;
    /**
     * Hold the last parsed system message; they persist between calls, so a reply with an empty
     * array leaves the previous message in place.
     */
    private String system_msg_text = "";
    private String system_msg_title = "";
    /**
     * Static, so one value lives on the class, is shared by every instance and outlives any single
     * fragment.
     */
    public static String channel_name = "";
    public static String channel_id = "";
    public static String channel_icon = "";
    public static String is_radio = "0";

    /**
     * Screen width in pixels, set in onCreateView; both list handlers divide it by the tile width,
     * so it must be set before any list reply is processed.
     */
    private int mWidth = 0;
    /**
     * Channels per row, set from the screen width while parsing the lists; 0 until then.
     */
    private int mSpanCnt = 0;
    private boolean bFragmentCreated = false;
    private boolean bFromActivity = false;
    public static int flag_back = 0;
    /**
     * Created lazily by ShowErrorAlert and then reused for every later network error.
     */
    private AlertDialog tryAgainDialog = null;

    public static int itemPosition = -1;
    /**
     * Pixel gap per tile left over after filling a row; only the TV pass computes it.
     */
    private int mSpaceSize = 0;
    SettingManager settingManager;

    /**
     * Keeps the host activity; onCreate reads preferences through it, which works because onAttach
     * runs before onCreate in the fragment lifecycle.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        // The network probe runs in the background and its result is only logged; onPostExecute
        // does nothing, so no other step waits on it.
        AsyncTools.async(new AsyncTools.AsyncCallBack() {
            @Override
            public String doInBackgroundCallback() {
                Log.i("DevoloINET", "hasActiveInternetConnection: " + NetworkUtil.hasActiveInternetConnection(AllChannelsFragment.this.getActivity()));
                return null;
            }

            @Override
            public void onPostExecute(String result) {

            }
        });
        // Every request in this class takes its sid, and every tester check takes its name, from
        // this private preferences file.
        logindetails = activity.getSharedPreferences("logindetails", Context.MODE_PRIVATE);

        // The lists start empty, so onResume on first show finds no rows and hands focus to the
        // tab.
        allChannelsArrayList = new ArrayList<SetgetAllChannels>();
        allRadioArrayList = new ArrayList<SetgetAllChannels>();
        channel_adapter = null;
        radio_adapter = null;

        super.onCreate(bundle);

        settingManager = new SettingManager(activity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        itemPosition = -1;

        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View childView = layoutInflater.inflate(R.layout.activity_allchannels, null);
        flag_back = 0;
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        mWidth = outMetrics.widthPixels;
        // Counts how many tiles fit down the screen, using the tile width as the row height; for
        // example, 1080 px high with 300 px tiles gives 3, which is enough for snapping.
        final int numOfHeight = outMetrics.heightPixels / Constant.getChannelItemWidth(activity);

        // The snap callback is empty; snapping still happens once the helper is attached below.
        snapHelper = new ControllableSnapHelper(position -> {
        });
        recyclerView = childView.findViewById(R.id.recycler_view);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts with no rows; radioProcessing fills it through setData at the end of
        // each load.
        adapter = new ChannelsAdapter(getActivity(), new ArrayList<>(), layoutManager);
        recyclerView.setAdapter(adapter);

        // snapping is only used when at least three rows fit on the screen
        if (numOfHeight >= 3) {
            snapHelper.attachToRecyclerView(recyclerView);
            adapter.setSnapHelper(snapHelper);
        }

        // Set here and cleared in onDestroyView and onFragmentBackState, so the flag is true only
        // while this view exists and is uncovered.
        HomeActivity.isLiveChannels = true;
        // Runs once per created view, unlike the row lists, which onResume reloads on every
        // resume.
        LoadAllChannel();

        return childView;
    }

    @Override
    public void onResume() {
        recordAdapterId = 0;

        // With no rows loaded yet, focus goes to HomeActivity's tab 5 instead of the list.
        if (allChannelsArrayList.isEmpty()) {
            ((HomeActivity)activity).requestTabFocus(5);
        }

        // A retry dialog left over from an earlier failure is closed before the fresh attempt,
        // which may show it again.
        if (tryAgainDialog != null) if (tryAgainDialog.isShowing()) tryAgainDialog.dismiss();

        // Reloads the rows on every resume, so returning to this fragment refreshes them.
        Call_api();

        super.onResume();
    }

    @Override
    public void onDestroyView() {
        HomeActivity.isLiveChannels = false;
        super.onDestroyView();
    }


    /**
     * Only sid and isradio are set. The reply goes to getALlChennelsProcessing; a reply that is
     * not a JSON object is logged and dropped, so the radio pass never starts.
     */
    void GetAllChannelsList(String isradio) {
        GetAllChannelsRequest request = new GetAllChannelsRequest();
        request.sid = logindetails.getString("sid", "");
        request.isradio = isradio;
        ServerApi.General.getAllChannel(activity, request, jsonStr -> {
                    try {
                        getALlChennelsProcessing(new JSONObject(jsonStr));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
        );
    }

    private void getALlChennelsProcessing(JSONObject jObj) {
        // Assigned a fresh list on each pass, so rows from an earlier load are discarded and the
        // radio rows are appended to this new list.
        allChannelsArrayList = new ArrayList<SetgetAllChannels>();
        System.out.println("Response for All channel list --------------------" + jObj.toString());
        try {
            JSONArray jsonarray = jObj.getJSONArray("results");
            for (int i = 0; i < jsonarray.length(); i++) {
                ArrayList tempSubChannelAL = new ArrayList<SetgetSubchannels>();

                JSONArray eachChannelArray;
                // A group whose entry is not an object, or that has no channels array, is skipped
                // whole.
                try {
                    JSONObject object1 = jsonarray.getJSONObject(i);
                    eachChannelArray = object1.getJSONArray("channels");
                }
                catch (JSONException e){
                    e.printStackTrace();
                    continue;
                }

                for (int j = 0; j < eachChannelArray.length(); j++) {
                    try {
                        JSONObject object = eachChannelArray.getJSONObject(j);
                        SetgetSubchannels subchannels = new SetgetSubchannels();
                        subchannels.setSub_channelsid(object.optString("id"));
                        subchannels.setName(object.optString("name"));
                        subchannels.setEname(object.optString("ename"));
                        subchannels.setImage(object.optString("image"));
                        subchannels.setExtra(object.optString("extra"));
                        subchannels.setOdid(object.optString("odid"));
                        subchannels.setGid(object.optString("gid"));
                        subchannels.setIfshow(object.optString("ifshow"));
                        subchannels.setIshd(object.optString("ishd"));
                        subchannels.setIsradio(object.optString("isradio"));
                        subchannels.setTohdchannel(object.optString("tohdchannel"));
                        subchannels.setIsinfav(object.optString("isinfav", "0"));
                        subchannels.setChid(object.optString("chid", "0"));

                        // getJSONObject throws when show is missing or is not an object, so such a
                        // channel is left out of the TV rows; the radio pass reads no show block.
                        JSONObject programObj = object.getJSONObject("show");
                        subchannels.setRunning_epg_name(programObj.optString("name"));
                        subchannels.setRunning_epg_ename(programObj.optString("ename"));
                        subchannels.setEpg_time(programObj.optString("time"));
                        subchannels.setEpg_length(programObj.optString("lengthtime"));
                        subchannels.setYear(programObj.optString("year", ""));
                        tempSubChannelAL.add(subchannels);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Sorting before chunking means each row holds consecutive channel numbers from
                // its group.
                Collections.sort(tempSubChannelAL, new DateComparator());

                int width = Constant.getChannelItemWidth(activity);
                // Example: a 1920 px width with 300 px tiles gives 6 tiles per row and (1920 -
                // 1800) / 6 = 20 px of spacing.
                mSpanCnt = mWidth / width;
                mSpaceSize = (mWidth - (width * mSpanCnt)) / mSpanCnt;

                // split the group into rows of mSpanCnt channels
                List<List<SetgetSubchannels>> groupList = Tools.chopped(tempSubChannelAL, mSpanCnt);

                // Only the group's first row is flagged first; the group's later rows keep the
                // default.
                boolean bFirst = true;
                for (List<SetgetSubchannels> subList: groupList) {
                    SetgetAllChannels setgetAllChannels = new SetgetAllChannels();
                    if (bFirst) {
                        setgetAllChannels.first = true;
                        bFirst = false;
                    }

                    // The group's fields are copied onto every row of that group; if this throws,
                    // the row is still added without them.
                    try {
                        JSONObject objec1 = jsonarray.getJSONObject(i);
                        setgetAllChannels.setChannelsid(objec1.optString("id"));
                        setgetAllChannels.setGname(objec1.optString("gname"));
                        setgetAllChannels.setEgname(objec1.optString("egname"));
                        setgetAllChannels.setOdid(objec1.optString("odid"));
                        setgetAllChannels.setIsradio(objec1.optString("isradio"));
                    } catch (JSONException e) {

                    }
                    setgetAllChannels.setSubchannelsList((ArrayList<SetgetSubchannels>) subList);
                    allChannelsArrayList.add(setgetAllChannels);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Collections.sort is stable, so rows that compare equal keep the order in which they were
        // built.
        Collections.sort(allChannelsArrayList, new CustomDateComparator.AllChannelsDateComparator());

        // The radio fetch is chained after the TV pass, so radio rows follow the TV rows.
        GetAllRadioList("1");
    }

    /**
     * Despite its name, this compares the numeric value of chid, so "10" sorts after "9". A chid
     * that does not parse as a number (empty, or "null" for a JSON null) counts as 0.
     */
    public class DateComparator implements Comparator<SetgetSubchannels> {
        @Override
        public int compare(SetgetSubchannels subchannels, SetgetSubchannels t1) {
            // The result is only ever -1, 0 or 1; equal chids return 0, so a stable sort keeps
            // their server order.
            Double obj1 = (double) Constant.parseFloat(subchannels.getChid());
            Double obj2 = (double) Constant.parseFloat(t1.getChid());

            if (obj1.compareTo(obj2) < 0) {
                return -1;
            }

            if (obj1.compareTo(obj2) > 0) {
                return 1;
            }

            return 0;
        }
    }

    /**
     * Same request shape as the TV pass. This handler is the one that calls setData, so when its
     * reply fails to parse, the adapter gets nothing for this load.
     */
    void GetAllRadioList(String isradio) {
        GetAllChannelsRequest request = new GetAllChannelsRequest();
        request.sid = logindetails.getString("sid", "");
        request.isradio = isradio;
        ServerApi.General.getAllChannel(activity, request, jsonStr -> {
                    try {
                        radioProcessing(new JSONObject(jsonStr));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
        );
    }

    private void radioProcessing(JSONObject jObj) {
        System.out.println("Response for All channel list --------------------" + jObj.toString());
        // Unlike the TV list, the radio list is reused and cleared in place. The tester's load has
        // no TV pass, which starts the shown list anew, so it starts here.
        allRadioArrayList.clear();
        if (logindetails.getString("name", "").equals("tester"))
            allChannelsArrayList = new ArrayList<SetgetAllChannels>();

        try {
            JSONArray jsonarray = jObj.getJSONArray("results");
            for (int i = 0; i < jsonarray.length(); i++) {
                ArrayList tempSubChannelAL = new ArrayList<SetgetSubchannels>();

                JSONArray eachChannelArray;
                try {
                    JSONObject object1 = jsonarray.getJSONObject(i);

                    eachChannelArray = object1.getJSONArray("channels");
                } catch (JSONException e) {
                    e.printStackTrace();
                    continue;
                }

                // Reads the same fields as the TV pass except the show block, so no radio channel
                // is dropped for lacking programme data, and none carry programme fields. Radio
                // channels are not sorted, so they keep server order.
                for (int j = 0; j < eachChannelArray.length(); j++) {
                    try {
                        JSONObject object = eachChannelArray.getJSONObject(j);
                        SetgetSubchannels subchannels = new SetgetSubchannels();
                        subchannels.setSub_channelsid(object.optString("id"));
                        subchannels.setName(object.optString("name"));
                        subchannels.setEname(object.optString("ename"));
                        subchannels.setImage(object.optString("image"));
                        subchannels.setExtra(object.optString("extra"));
                        subchannels.setOdid(object.optString("odid"));
                        subchannels.setGid(object.optString("gid"));
                        subchannels.setIfshow(object.optString("ifshow"));
                        subchannels.setIshd(object.optString("ishd"));
                        subchannels.setIsradio(object.optString("isradio"));
                        subchannels.setTohdchannel(object.optString("tohdchannel"));
                        subchannels.setIsinfav(object.optString("isinfav", "0"));
                        subchannels.setChid(object.optString("chid", "0"));
                        tempSubChannelAL.add(subchannels);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


                // Rows are as wide as the TV pass makes them; the tester's radio-only load skips
                // that pass, so the count is worked out here too.
                mSpanCnt = mWidth / Constant.getChannelItemWidth(activity);
                // mSpaceSize is not recomputed here; it keeps the TV pass value, or 0 if that pass
                // has never run, as on the tester's load.
                List<List<SetgetSubchannels>> groupList = Tools.chopped(tempSubChannelAL, mSpanCnt);

                boolean bFirst = true;
                for (List<SetgetSubchannels> subList : groupList) {
                    SetgetAllChannels setgetAllChannels = new SetgetAllChannels();
                    if (bFirst) {
                        setgetAllChannels.first = true;
                        bFirst = false;
                    }

                    try {
                        JSONObject objec1 = jsonarray.getJSONObject(i);
                        setgetAllChannels.setChannelsid(objec1.optString("id"));
                        setgetAllChannels.setGname(objec1.optString("gname"));
                        setgetAllChannels.setEgname(objec1.optString("egname"));
                        // Unlike the TV pass, odid is not copied onto radio rows.
                        setgetAllChannels.setIsradio(objec1.optString("isradio"));
                    } catch (JSONException e) {

                    }
                    setgetAllChannels.setSubchannelsList((ArrayList<SetgetSubchannels>) subList);
                    allRadioArrayList.add(setgetAllChannels);
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Collected before the radio rows are appended, so only TV tile images are preloaded; on
        // the tester's load the list was just emptied, so nothing is preloaded.
        List<String> images = new ArrayList<>();
        for (SetgetAllChannels obj : allChannelsArrayList) {
            for (SetgetSubchannels pobj : obj.getSubchannelsList()) {
                images.add(Constant.BASE_URL_IMAGE + pobj.getImage());
            }
        }

        ImageCacheUtil cacheUtil = new ImageCacheUtil(getActivity());
        cacheUtil.preload(images);

        // Appending here fixes the final order: all TV rows first, then all radio rows.
        allChannelsArrayList.addAll(allRadioArrayList);
        // The row width and spacing go with the rows, so the adapter lays out tiles in the same
        // groups used for chunking.
        adapter.setData(allChannelsArrayList, mSpanCnt, mSpaceSize);

        // Runs only after a load has reached setData.
        checkForUpdate();
    }

    /**
     * Tester accounts never trigger HomeActivity's update fetch.
     */
    private void checkForUpdate() {
        if (!logindetails.getString("name", "").equals("tester")) {
            ((HomeActivity) activity).GetUpdateDatas();
        }
    }

    /**
     * The reply must be a JSON array; otherwise it is logged and the message views stay as they
     * were.
     */
    void GetSystemMsg() {
        ServerApi.General.getSystemMsg(activity, jsonStr -> {
                    try {
                        systemMsgProcessing(new JSONArray(jsonStr));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
        );
    }

    private void systemMsgProcessing(JSONArray result) {
        try {
            // Each entry overwrites the previous one, so only the last message is kept; for
            // example, two entries show the second.
            for (int i = 0; i < result.length(); i++) {


                JSONObject object = result.getJSONObject(i);

                system_msg_text = object.optString("contents");
                system_msg_title = object.optString("title");

            }
        } catch (JSONException e) {
            // A bad entry returns before the views are touched, although earlier entries may
            // already have overwritten the fields.
            e.printStackTrace();
            return;
        }

        if (!system_msg_text.equalsIgnoreCase("")) {
            // If the adapter has not created these views yet, the message is stored but nothing is
            // shown or hidden.
            if (adapter.textView != null && adapter.titleText != null) {
                adapter.textView.setVisibility(View.VISIBLE);
                adapter.titleText.setVisibility(View.VISIBLE);
                adapter.titleText.setText(system_msg_title);
                // fromHtml turns markup into plain text, and replace works in a single pass, so
                // four newlines become two, not one.
                String msg = String.valueOf(Html.fromHtml(system_msg_text)).replace("\n\n", "\n");
                adapter.textView.setText(msg);
            }

        } else {
            if (adapter.textView != null && adapter.titleText != null) {
                adapter.textView.setVisibility(View.GONE);
                adapter.titleText.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Sets allchannel "1" and leaves isradio unset; this reply is parsed as a flat array of
     * channels, not as an object holding grouped results.
     */
    void LoadAllChannel() {
        GetAllChannelsRequest request = new GetAllChannelsRequest();
        request.sid = logindetails.getString("sid", "");
        request.allchannel = "1";
        ServerApi.General.getAllChannel(activity, request, jsonStr -> {
                    try {
                        processingAllChannels(new JSONArray(jsonStr));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
        );
    }

    private void processingAllChannels(JSONArray jsonArray) {
        System.out.println("Response for load all channel --------------------" + jsonArray.toString());
        ArrayList<SetgetSubchannels> allChannels = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject object = jsonArray.getJSONObject(i);
                // Radio channels are excluded; a missing isradio yields "" and the channel is
                // kept.
                if (!object.optString("isradio").equals("1")) {
                    SetgetSubchannels subchannels = new SetgetSubchannels();
                    subchannels.setSub_channelsid(object.optString("id"));
                    subchannels.setName(object.optString("name"));
                    subchannels.setEname(object.optString("ename"));
                    subchannels.setImage(object.optString("image"));
                    subchannels.setExtra(object.optString("extra"));
                    subchannels.setOdid(object.optString("odid"));
                    subchannels.setGid(object.optString("gid"));
                    subchannels.setIfshow(object.optString("ifshow"));
                    subchannels.setIshd(object.optString("ishd"));
                    subchannels.setIsradio(object.optString("isradio"));
                    subchannels.setTohdchannel(object.optString("tohdchannel"));
                    subchannels.setIsinfav(object.optString("isinfav", "0"));
                    subchannels.setChid(object.optString("chid", "0"));
                    subchannels.setYear(object.optString("year", ""));
                    // optString's "0" default only covers an absent key; a chid that is present
                    // but empty is forced to "0" here.
                    if (subchannels.getChid().equals("")) subchannels.setChid("0");

                    allChannels.add(subchannels);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Collections.sort(allChannels, new DateComparator());

        // The shared static list is refilled in place, so every holder of that list sees the new
        // contents.
        Constant.ALL_CHANNELS.clear();
        Constant.ALL_CHANNELS.addAll(allChannels);
    }


    /**
     * The network is checked once per call; when it is unavailable, no request is sent and the
     * retry dialog appears instead.
     */
    public void Call_api() {
        if (NetworkUtil.checkNetworkAvailable(activity)) {
            GetSystemMsg();
            if (logindetails.getString("name", "").equals("tester")) {
                GetAllRadioList("1");
            } else
                GetAllChannelsList("0");
        } else {
            ShowErrorAlert(activity, "Please check your network connection..");
        }
    }

    /**
     * Builds the dialog once and reuses it; later calls only swap the message, so the context
     * argument matters only on the first call.
     */
    public void ShowErrorAlert(Context context, String messg) {
        if (tryAgainDialog == null) {
            Context theme = new ContextThemeWrapper(context, R.style.Theme_Sphinx);
            // Back and outside touches cannot close it, so the user must choose a button; Try
            // again reruns Call_api, which shows the dialog again if the network is still down.
            tryAgainDialog = new AlertDialog.Builder(theme)
                    .setTitle("Alert!")
                    .setMessage(messg)
                    .setCancelable(false)
                    .setPositiveButton("Try again", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Call_api();
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create();
            tryAgainDialog.setCanceledOnTouchOutside(false);
        }
        tryAgainDialog.setMessage(messg);
        tryAgainDialog.show();
    }

    /**
     * While another fragment covers this one, blocking descendant focus keeps the tiles from
     * taking focus; nothing happens if no view exists.
     */
    public void onFragmentBackState() {
        View view = getView();
        if (view != null) {
            Log.i("trytrytry", "allChannel onFragmentBackState");
            LinearLayout layout = view.findViewById(R.id.layout_root_allchannels);
            layout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            HomeActivity.isLiveChannels = false;
        }
    }

    /**
     * Reverses onFragmentBackState: tiles can take focus again, the root requests focus and the
     * live flag is set again.
     */
    public void onFragmentTopFromBackState() {
        View view = getView();
        if (view != null) {
            Log.i("trytrytry", "allChannel onFragmentTopFromBackState");
            LinearLayout layout = view.findViewById(R.id.layout_root_allchannels);
            layout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            layout.requestFocus();
            HomeActivity.isLiveChannels = true;
        }
    }

    /**
     * The top-key handling runs first, and only when adapter.isNotSame() is true; left and right
     * then both resync the snap helper to the adapter's current position.
     */
    public void onKeyUp(int keyCode, KeyEvent event) {
        if (adapter.isNotSame()) {
            SnapHelperTools.keyPressedTop(settingManager, keyCode, recyclerView, snapHelper);
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            snapHelper.doUpdate(adapter.currentPos);

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            snapHelper.doUpdate(adapter.currentPos);
        }
    }

    public void onKeyDown(int keyCode, KeyEvent event) {

    }

}
