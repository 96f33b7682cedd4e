/*
 * Renders recording groups as rows, each with an optional header and a nested right-to-left grid
 * backed by AllChannelRecordingAdapter. There is no radio branch or guide button, so every row
 * follows one path. Focus changes in any nested grid update the shared currentPos, previousPos,
 * childPos and fullChilds fields and move the snap helper, so setSnapHelper must be called before
 * the first focus change.
 */
package israel14.androidradio;

import android.content.Context;
import android.content.SharedPreferences;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import israel14.androidradio.activities.HomeActivity;
import israel14.androidradio.adapters.AllChannelRecordingAdapter;
import israel14.androidradio.callBacks.OnChangedFocus;
import israel14.androidradio.models.SetgetAllChannels;
import israel14.androidradio.tools.SnapHelperTools;
import israel14.androidradio.utils.CustomRecyclerView;
import israel14.androidradio.utils.RtlGridLayoutManager;
import israel14.androidradio.views.ControllableSnapHelper;

import java.util.ArrayList;

public class RecordAdapter extends RecyclerView.Adapter<RecordAdapter.MyViewHolder> {
    private int mSpanCnt;
    private Context context;
    private SharedPreferences logindetails;
    public int currentPos = 0;
    private ControllableSnapHelper snapHelper;

    public TextView textView;
    public TextView titleText;

    private ArrayList<SetgetAllChannels> list;
    HomeActivity home = null;
    boolean firstTime = true;
    private int channelRecordAdapterId = 0;
    private int mSpaceSize = 0;
    /**
     * Set once at construction and never changed.
     */
    private final boolean isRecord;
    private int previousPos = 0;
    private int childPos = 0;
    private int fullChilds = 0;

    /**
     * The span count starts at 2; setData can change it later.
     */
    public RecordAdapter(Context applicationContext, ArrayList<SetgetAllChannels> list, boolean isRecord) {
        this.list = list;
        this.context = applicationContext;
        mSpanCnt = 2;
        this.isRecord = isRecord;
        logindetails = applicationContext.getSharedPreferences("logindetails", Context.MODE_PRIVATE);

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The HomeActivity cast uses the parent view's context, not the context passed to the
        // constructor, and throws if the host is another activity type.
        if (home == null) {
            home = (HomeActivity) parent.getContext();
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.record_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // Only the first row of a group shows the group name; other rows collapse the header
        // container with GONE.
        if (list.get(position).first) {
            holder.textView.setText(list.get(position).getGname(context));
            holder.showAdditiionalContainer.setVisibility(View.VISIBLE);
        } else {
            holder.showAdditiionalContainer.setVisibility(View.GONE);
        }

        // A new manager and nested adapter on each bind keep a recycled holder from carrying an
        // old grid or an old focus callback.
        final RtlGridLayoutManager manager = new RtlGridLayoutManager(context, mSpanCnt);
        holder.recyclerView.setLayoutManager(manager);
        holder.recyclerView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        holder.recyclerView.setLayoutManager(manager);

        final AllChannelRecordingAdapter adapter = new AllChannelRecordingAdapter(list.get(position).getSubchannelsList(), context,position);
        holder.recyclerView.setAdapter(adapter);
        adapter.setChangedFocus(new OnChangedFocus() {
            @Override
            public void onChangedFocus(int pos, int childPos, int fullChilds) {
                previousPos = currentPos;
                currentPos = pos;
                RecordAdapter.this.childPos = childPos;
                RecordAdapter.this.fullChilds = fullChilds;
                // Example: focus moves from row 1 to row 2, so adapterProcessingTop gets
                // (snapHelper, 1, 2). A move back to row 0 calls doUpdate(0) instead.
                if (pos != 0) {
                    SnapHelperTools.adapterProcessingTop(snapHelper, previousPos, currentPos);
                } else {
                    snapHelper.doUpdate(0);
                }

                Log.i("devoloTest", "onFocusChange: " + pos);
            }
        });

        // Requests focus on row 0's first recording only on its first bind; later rebinds of row 0
        // leave focus alone.
        if (position == 0 && firstTime) {
            firstTime = false;
            adapter.requestFocusFirstItem();
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Rebinds every row so the new span count reaches freshly built grid managers. firstTime stays
     * false, so no new initial focus request is made.
     */
    public void setData(ArrayList<SetgetAllChannels> list, int mSpanCnt, int mSpaceSize) {
        this.list = list;
        this.mSpanCnt = mSpanCnt;
        this.mSpaceSize = mSpaceSize;
        notifyDataSetChanged();
    }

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
     * Child count from the latest focus callback in any row.
     */
    public int getFullChilds() {
        return fullChilds;
    }

    public int getChildPos() {
        return childPos;
    }

    public void setSnapHelper(ControllableSnapHelper snapHelper) {
        this.snapHelper = snapHelper;
    }

    /**
     * True only when the last two focus callbacks reported different row positions.
     */
    public boolean isNotSame() {
        return currentPos != previousPos;
    }

}
