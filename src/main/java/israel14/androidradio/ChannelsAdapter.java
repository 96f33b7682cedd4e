/*
 * Renders a vertical list of channel groups, each row showing an optional group header above a
 * nested right-to-left grid of that group's subchannels. A group whose getIsradio value is "1"
 * gets an AllRadioRecyclerviewAdapter grid; any other group gets an AllChannelRecyclerViewAdapter
 * grid. Each nested adapter reports focus changes back through OnChangedFocus. The callback
 * records the focused row position, child position and child count in fields shared by all rows,
 * then moves the snap helper, so setSnapHelper must come before any focus change. For a non-radio
 * group, row 0 also holds the system-message views and a guide button that opens
 * LiveChannelGuideFragment.
 */
package israel14.androidradio;

import android.content.Context;
import android.content.SharedPreferences;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import israel14.androidradio.activities.HomeActivity;
import israel14.androidradio.adapters.AllChannelRecyclerViewAdapter;
import israel14.androidradio.adapters.AllRadioRecyclerviewAdapter;
import israel14.androidradio.callBacks.OnChangedFocus;
import israel14.androidradio.fragments.LiveChannelGuideFragment;
import israel14.androidradio.models.SetgetAllChannels;
import israel14.androidradio.tools.SnapHelperTools;
import israel14.androidradio.utils.CustomRecyclerView;
import israel14.androidradio.utils.RtlGridLayoutManager;
import israel14.androidradio.views.ControllableSnapHelper;

import java.util.ArrayList;

public class ChannelsAdapter extends RecyclerView.Adapter<ChannelsAdapter.MyViewHolder> {
    private int mSpanCnt;
    private Context context;
    private SharedPreferences logindetails;
    /**
     * Row position of the most recently focused nested item; previousPos keeps the value it had
     * before the latest focus change.
     */
    public int currentPos = 0;
    private ControllableSnapHelper snapHelper;

    /**
     * Both point at row 0's system-message views once row 0 is bound with a non-radio group, and
     * stay null until then.
     */
    public TextView textView;
    public TextView titleText;

    private ArrayList<SetgetAllChannels> list;
    /**
     * Filled from the parent's context on the first onCreateViewHolder; the cast throws if the
     * list is not hosted in a HomeActivity.
     */
    HomeActivity home = null;
    /**
     * One-shot flag, so the first item of row 0 is asked for focus only on its first bind, not
     * every time row 0 is rebound.
     */
    boolean firstTime = true;
    private int channelRecordAdapterId = 0;
    private int mSpaceSize = 0;
    private final LinearLayoutManager layout;
    private int previousPos = 0;
    private int childPos = 0;
    private int fullChilds = 0;

    /**
     * The span count starts at 2 until setData supplies another one.
     */
    public ChannelsAdapter(Context context, ArrayList<SetgetAllChannels> list, LinearLayoutManager layout) {
        this.list = list;
        this.context = context;
        mSpanCnt = 2;
        // Read later for the "name" key when row 0 is bound.
        logindetails = context.getSharedPreferences("logindetails", Context.MODE_PRIVATE);
        this.layout = layout;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (home == null) {
            home = (HomeActivity) parent.getContext();
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.record_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

            // Only the exact string "1" selects the radio grid; any other value, including an
            // empty one, falls to the channel branch.
            if (list.get(position).getIsradio().equals("1")) {
          // Radio rows hide the guide button because a holder recycled from row 0 may still show
          // it.
          holder.txtShowGuide.setVisibility(View.GONE);
                // Only the first row of a group shows the header text; other rows collapse the
                // header container with GONE, so it takes no space.
                if (list.get(position).first) {
                    holder.textView.setText(context.getString(R.string.radio_defic)+ " " + list.get(position).getGname(context));
                    holder.showAdditiionalContainer.setVisibility(View.VISIBLE);
                } else {
                    holder.showAdditiionalContainer.setVisibility(View.GONE);
                }
                // A new layout manager and nested adapter are built on every bind, so a recycled
                // holder never keeps the previous row's grid or focus callback.
                final RtlGridLayoutManager manager = new RtlGridLayoutManager(context, mSpanCnt);
                holder.recyclerView.setLayoutManager(manager);
                holder.recyclerView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                holder.recyclerView.setLayoutManager(manager);
                final AllRadioRecyclerviewAdapter adapter = new AllRadioRecyclerviewAdapter(list.get(position).getSubchannelsList(), context, position);
                holder.recyclerView.setAdapter(adapter);
                adapter.setChangedFocus(new OnChangedFocus() {
                    @Override
                    public void onChangedFocus(int pos, int childPos, int fullChilds) {
                        // Callbacks from every row write the same fields, so the getters reflect
                        // the last focused item in any row. setSnapHelper must have been called
                        // before the first focus change. As in TV rows, focus at pos 0 snaps
                        // straight to 0.
                        previousPos = currentPos;
                        currentPos = pos;
                        ChannelsAdapter.this.fullChilds = fullChilds;
                        ChannelsAdapter.this.childPos = childPos;
                        if (pos != 0) {
                            SnapHelperTools.adapterProcessingTop(snapHelper, previousPos, currentPos);
                        } else {
                            snapHelper.doUpdate(0);
                        }


                        Log.i("devoloTest", "onFocusChange: " + pos);

                    }
                });
            } else {

            // The channel branch uses the same header rule and grid setup as the radio branch. The
            // header here is the group name alone, without the radio prefix string.
            final RtlGridLayoutManager manager = new RtlGridLayoutManager(context, mSpanCnt);
            if (list.get(position).first) {
                holder.textView.setText(list.get(position).getGname(context));
                holder.showAdditiionalContainer.setVisibility(View.VISIBLE);
            } else {
                holder.showAdditiionalContainer.setVisibility(View.GONE);
            }

                holder.recyclerView.setLayoutManager(manager);
                holder.recyclerView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                holder.recyclerView.setLayoutManager(manager);

                final AllChannelRecyclerViewAdapter adapter = new AllChannelRecyclerViewAdapter(list.get(position).getSubchannelsList(), context,position);
                holder.recyclerView.setAdapter(adapter);
                adapter.setChangedFocus(new OnChangedFocus() {
                    @Override
                    public void onChangedFocus(int pos, int childPos, int fullChilds) {
                        previousPos = currentPos;
                        currentPos = pos;
                        ChannelsAdapter.this.childPos = childPos;
                        ChannelsAdapter.this.fullChilds = fullChilds;
                        // Example: focus moves from a child in row 2 to one in row 3. previousPos
                        // becomes 2, currentPos becomes 3, and adapterProcessingTop gets
                        // (snapHelper, 2, 3).
                        if (pos != 0) {
                            SnapHelperTools.adapterProcessingTop(snapHelper, previousPos, currentPos);
                        } else {
                            snapHelper.doUpdate(0);
                        }

                        Log.i("devoloTest", "onFocusChange: " + pos);
                    }
                });

                // Runs for row 0 only, and only in the channel branch, so a radio group at row 0
                // gets no initial focus request.
                if (position == 0 && firstTime) {
                    firstTime = false;
                    adapter.requestFocusFirstItem();
                }

            // Only row 0 carries the system message and the guide button; every other channel row
            // hides the button with GONE.
            if (position == 0) {
                // These public fields are reassigned whenever row 0 is rebound, so they always
                // point at the holder most recently bound at position 0.
                textView = holder.systemMsgTextView;
                titleText = holder.systemMsgTitleView;
                // A missing "name" key defaults to "", which shows the button. INVISIBLE hides the
                // button but keeps its layout space.
                if (logindetails.getString("name", "").equals("tester")) {
                    holder.txtShowGuide.setVisibility(View.INVISIBLE);
                } else {
                    holder.txtShowGuide.setVisibility(View.VISIBLE);
                }

                // The button grows to 1.15x in 200 ms on gaining focus and returns to 1.0x on
                // losing it.
                holder.txtShowGuide.setOnFocusChangeListener((v, hasFocus) -> {
                    if (!hasFocus) {
                        v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(200);
                    } else {
                        Log.i("devoloTest", "onFocusChange:txtShowGuide " + hasFocus);

                        // commit writes synchronously, so "isLiveChannel" is stored before the
                        // snap helper is moved to position 0 through doUpdateIgnore.
                        SharedPreferences.Editor editor = context.getSharedPreferences("remember", Context.MODE_PRIVATE).edit();
                        editor.putString("isLiveChannel", "Button");
                        editor.commit();
                        v.animate().scaleX(1.15f).scaleY(1.15f).setDuration(200);

                        snapHelper.doUpdateIgnore(0);
                    }
                });
                holder.txtShowGuide.setOnClickListener(v -> {

                    // "Where" and "SubWhere" are committed synchronously before the fragment
                    // transaction starts.
                    SharedPreferences.Editor editor = context.getSharedPreferences("remember", Context.MODE_PRIVATE).edit();
                    editor.putString("Where", "LiveChannelGuideFragment");
                    editor.putString("SubWhere", "AllChannelFragment");
                    editor.commit();
                    LiveChannelGuideFragment liveChannelTvGuideFragment = new LiveChannelGuideFragment();
                    // The adapter's context must be a FragmentActivity here, or the cast throws.
                    FragmentTransaction ft = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
                    // add, not replace, keeps this list under the guide. Because the transaction
                    // is on the back stack, Back removes the guide and shows this list again.
                    ft.add(R.id.fram_container, liveChannelTvGuideFragment, "layout_livechannel_guide");
                    ft.addToBackStack(null);
                    ft.commit();
                });
            } else {
                holder.txtShowGuide.setVisibility(View.GONE);
            }
            }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * notifyDataSetChanged rebinds every row, so each grid picks up the new span count through the
     * managers built in onBindViewHolder. firstTime is not reset, so no new initial focus request
     * is made.
     */
    public void setData(ArrayList<SetgetAllChannels> list, int mSpanCnt, int mSpaceSize) {
        this.list = list;
        this.mSpanCnt = mSpanCnt;
        this.mSpaceSize = mSpaceSize;
        notifyDataSetChanged();
    }

    /**
     * Both branches bind the same record_item layout. The system-message and guide views exist in
     * every row but are used only at position 0.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public CustomRecyclerView recyclerView;
        TextView textView;
        View showAdditiionalContainer;
        public LinearLayout llaySystemMsg;
        public TextView systemMsgTitleView;
        public TextView systemMsgTextView;
        public TextView txtShowGuide;

        public MyViewHolder(View view) {
            super(view);
            recyclerView = view.findViewById(R.id.recycler_view);
            textView = view.findViewById(R.id.text_view);
            showAdditiionalContainer = view.findViewById(R.id.show_additiional_container);
            llaySystemMsg = view.findViewById(R.id.llay_system_msg);
            systemMsgTitleView = view.findViewById(R.id.system_msg_title);
            systemMsgTextView = view.findViewById(R.id.system_msg_text);
            txtShowGuide = view.findViewById(R.id.text_show_guide);
        }

    }

    /**
     * The guide button's focus listener also calls this helper.
     */
    public void setSnapHelper(ControllableSnapHelper snapHelper) {
        this.snapHelper = snapHelper;
    }

    /**
     * True when the latest focus change landed in a different row. For example, a move from row 3
     * to row 3 gives false, and a move from row 3 to row 4 gives true.
     */
    public boolean isNotSame() {
        return currentPos != previousPos;
    }

    public int getCurrentPos() {
        return currentPos;
        
    }

    /**
     * Child count that the last focus callback reported, whichever row it came from.
     */
    public int getFullChilds() {
        return fullChilds;
    } 
    /**
     * Position within its row of the last focused child.
     */
    public int getChildPos() {
        return childPos;
    }
}
