/*
 * Binds a list of SetgetLoadScheduleRecord entries to Android list rows, showing each record's
 * title with an optional year, its start and end time, duration, description, star rating, genre,
 * a thumbnail and a seen marker. getView inflates the row layout only when no recycled view is
 * offered and caches the looked-up child views in a ViewHolder stored as the row's tag. Every call
 * then refills all shown fields from the record at the given position. getCount reads the same
 * list object the caller passed in, so later changes to that list change the row count.
 */
package israel14.androidradio.adapters;

import android.content.Context;
import androidx.core.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import israel14.androidradio.R;
import israel14.androidradio.models.SetgetLoadScheduleRecord;
import israel14.androidradio.utils.Constant;
import israel14.androidradio.utils.ImageCacheUtil;

import java.util.ArrayList;

public class LoadRecordListAdapter extends ArrayAdapter {
    Context mContext;
    int resourceID;

    ArrayList<SetgetLoadScheduleRecord> list;


    public LoadRecordListAdapter(Context mContext, int resourceID, ArrayList<SetgetLoadScheduleRecord> list) {
        super(mContext, resourceID, list);
        this.mContext = mContext;
        this.resourceID = resourceID;
        this.list = list;
    }

    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer rather than the record, so code that needs the
        // record must index the list itself.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        ViewHolder holder = null;
        // A null convertView means there is no row to recycle, so the layout is inflated and its
        // children are looked up once here.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(resourceID, null);

            holder = new ViewHolder();

            holder.eyeImage = (ImageView) row.findViewById(R.id.eye_image);
            holder.tvScheduleEpgTimeChildLoadRecordList = (TextView) row.findViewById(R.id.tv_schedule_epg_time_child_load_recordlist);
            holder.tvScheduleEpgTitleChildLoadRecordlist = (TextView) row.findViewById(R.id.tv_schedule_epg_title_child_load_recordlist);
            holder.tvScheduleEpgDurationChildLoadRecordList = (TextView) row.findViewById(R.id.tv_schedule_epg_duration_child_load_recordlist);
            holder.tvScheduleEpgDescriptionChildLoadRecordList = (TextView) row.findViewById(R.id.tv_schedule_epg_description_child_load_recordlist);
            holder.thumbnailImageChildLoadRecordList = (ImageView) row.findViewById(R.id.thumbnail_image_child_load_recordlist);
            holder.ratingBarChildLoadRecordList = (RatingBar) row.findViewById(R.id.ratingBar_child_load_recordlist);
            holder.totalviewChildLoadRecordList = (LinearLayout) row.findViewById(R.id.totalview_child_load_recordlist);
            holder.textPlayChildLoadRecordList = (TextView) row.findViewById(R.id.text_play_child_load_recordlist);
            holder.tvScheduleEpgGenreChildLoadRecordList = (TextView) row.findViewById(R.id.tv_schedule_epg_gener_child_load_recordlist);
            holder.playButtonChildLoadRecordList = (ImageView) row.findViewById(R.id.play_button_child_load_recordlist);
            holder.infoField = row.findViewById(R.id.info_field);

            // Storing the holder as the tag lets a recycled row reach its children through getTag
            // below without repeating the findViewById lookups.
            row.setTag(holder);
        }
        else {
            holder = (ViewHolder) row.getTag();
        }

        // The year is added in parentheses only when it is non-empty, so a name "News " with year
        // "90" shows "News (90)", while an empty year shows just "News".
        if (!list.get(position).getYear().isEmpty()) {
            holder.tvScheduleEpgTitleChildLoadRecordlist.setText(list.get(position).getName(mContext).trim() + " (" + list.get(position).getYear() + ")");
        } else {
            holder.tvScheduleEpgTitleChildLoadRecordlist.setText(list.get(position).getName(mContext).trim());
        }

        // The length string is parsed with Constant.parseInt and formatted by hour_min_format
        // after the localized label.
        holder.tvScheduleEpgDurationChildLoadRecordList.setText(mContext.getString(R.string.time_double_point) + " "  + Constant.hour_min_format(Constant.parseInt(list.get(position).getLengthtime())));
        holder.tvScheduleEpgDescriptionChildLoadRecordList.setText(list.get(position).getDescription());
        holder.ratingBarChildLoadRecordList.setRating(Constant.parseFloat(list.get(position).getStar()));

        // The end time comes from adding the parsed length to the start time string, and the row
        // then shows "start - end".
        String end_time = Constant.getTimeByAdding(Constant.parseInt(list.get(position).getLengthtime()), list.get(position).getTime());

        holder.tvScheduleEpgTimeChildLoadRecordList.setText(list.get(position).getTime() + " - " + end_time);

        // An empty genre shows the localized not-available text after the genre label instead of a
        // blank.
        if (list.get(position).getGenre().equalsIgnoreCase(""))
            holder.tvScheduleEpgGenreChildLoadRecordList.setText(mContext.getString(R.string.genre) + " " + mContext.getString(R.string.info_not_available));
        else
            holder.tvScheduleEpgGenreChildLoadRecordList.setText(mContext.getString(R.string.genre) + " " + list.get(position).getGenre());

        // The background, alpha and padding are set on every bind, because a recycled row is
        // refilled on each call.
        holder.infoField.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.lb_basic_card_info_bg_color_darkest));

        row.setAlpha((float) .5);

        // The stored picture value is joined after "http:", so it needs to start with "//" to form
        // a full URL.
        ImageCacheUtil.with(mContext)
                .load("http:" +list.get(position).getShowpic())
                .resize(200, 200)
                .cacheUsage(false, true)
                .placeholder(R.drawable.channel_placeholder)
                .into(holder.thumbnailImageChildLoadRecordList);

        // setPadding takes pixel values in the order left, top, right, bottom.
        row.setPadding(40, 10, 40, 10);

        // Both branches set the visibility so that a recycled row never keeps the eye icon from an
        // earlier record.
        if (list.get(position).isAlreadySeen())
            holder.eyeImage.setVisibility(View.VISIBLE);
        else
            holder.eyeImage.setVisibility(View.GONE);

        return row;
    }

    /**
     * Holds the child views found once per inflated row; getView keeps it as the row's tag.
     */
    public static class ViewHolder {
        public ImageView playButtonChildLoadRecordList;
        public TextView textPlayChildLoadRecordList;
        public LinearLayout totalviewChildLoadRecordList;
        public RatingBar ratingBarChildLoadRecordList;
        public ImageView thumbnailImageChildLoadRecordList;
        public TextView tvScheduleEpgDescriptionChildLoadRecordList;
        public TextView tvScheduleEpgDurationChildLoadRecordList;
        public TextView tvScheduleEpgTitleChildLoadRecordlist;
        public TextView tvScheduleEpgTimeChildLoadRecordList;
        public TextView tvScheduleEpgGenreChildLoadRecordList;
        View infoField;
        ImageView eyeImage;
    }

}
