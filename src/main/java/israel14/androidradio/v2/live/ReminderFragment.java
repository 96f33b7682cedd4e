/*
 * Shows the reminders from ReminderService in a list driven by focus, and lets the user delete one
 * through a confirmation dialog. onCreateView builds a ReminderAdapter over
 * ReminderService.getItems() and wires the back button, item click, selection and focus listeners.
 * After a confirmed delete, the server is called. Its callback removes the item through
 * ReminderService, refreshes the adapter and moves the selection. The selection and focus
 * listeners share viewLastSelectedGuide, and updateChildUi switches a row between a bright look
 * and a dimmed look. settings is created in onCreate, and the click dialog reads it later.
 */
package israel14.androidradio.v2.live;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import israel14.androidradio.R;
import israel14.androidradio.models.ReminderObject;
import israel14.androidradio.server.ServerApi;
import israel14.androidradio.services.ReminderService;
import israel14.androidradio.tools.SettingManager;
import israel14.androidradio.utils.Constant;
import israel14.androidradio.utils.ImageCacheUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ReminderFragment extends Fragment {
    ListView listViewGuides;
    ReminderAdapter reminderAdapter;
    /**
     * This is the row currently drawn as highlighted. It lets the next selection dim the old row,
     * and it is reset to null when the list loses focus.
     */
    View viewLastSelectedGuide = null;
    private SettingManager settings;
    private SharedPreferences loginDetails;
    private View backTvShow;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = new SettingManager(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.reminder_fragmet, container, false);

        listViewGuides = (ListView) view.findViewById(R.id.reminder_list);
        listViewGuides.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        // The "sid" value is only read when a delete is confirmed, and it falls back to an empty
        // string if it was never stored.
        loginDetails = getActivity().getSharedPreferences("logindetails", Context.MODE_PRIVATE);
        backTvShow = view.findViewById(R.id.back_tv_show);
        reminderAdapter = new ReminderAdapter(getActivity(), ReminderService.getItems(), R.layout.item_listview_guidepage_guide);

        listViewGuides.setAdapter(reminderAdapter);

        // The back button grows to 105% while focused and returns to normal size when focus
        // leaves, each over 200 ms.
        backTvShow.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                v.animate().scaleX(1.05f).scaleY(1.05f).setDuration(200);
            } else {
                v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(200);
            }
        });

        backTvShow.setOnClickListener((v) -> {
            getActivity().onBackPressed();
        });

        // Re-checking the service list at click time ignores positions that no longer exist; with
        // 3 items left, a click at position 3 fails the check 3 > 3 and does nothing.
        listViewGuides.setOnItemClickListener((parent, view1, position, id) -> {
            if (ReminderService.getItems() != null && ReminderService.getItems().size() > position) {
                ReminderObject object = ReminderService.getItems().get(position);
                AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.AlertDialogCustom));
                builder.setTitle(getString(R.string.delete_reminder));
                builder.setIcon(android.R.drawable.ic_menu_delete);
                builder.setMessage(getString(R.string.sure_delete_reminder));
                builder.setPositiveButton(R.string.ok, (dialog, whichButton) -> {
                    // The server delete sends the session id, the channel and rdatetime, all as
                    // strings. The local list and the adapter change only inside the
                    // OnFinishedListener callback.
                    ServerApi.Reminder.deleteReminder(getContext(), true,
                            loginDetails.getString("sid", ""),
                            String.valueOf(object.channel),
                            String.valueOf(object.rdatetime),
                            new ServerApi.OnFinishedListener<String>() {
                                @Override
                                public void onFinishedListener(String result) {
                                    ReminderService.deleteItem(String.valueOf(object.channel), object.rdatetime);
                                    reminderAdapter.notifyDataSetChanged();
                                    listViewGuides.requestFocus();
                                    // After removal, a selection on the first row moves down by
                                    // one and any other moves up by one, clamped at 0; selected 4
                                    // becomes 3, selected 0 becomes 1, and -1 becomes 0.
                                    if (listViewGuides.getSelectedItemPosition() == 0) {
                                        listViewGuides.setSelection(Math.max(listViewGuides.getSelectedItemPosition() + 1, 0));
                                    } else {
                                        listViewGuides.setSelection(Math.max(listViewGuides.getSelectedItemPosition() - 1, 0));
                                    }
                                }
                            });
                });
                builder.setNegativeButton(R.string.cancel, null);
                AlertDialog dialog = builder.create();
                // Layout direction is set on the dialog's decor view before show(). It is
                // right-to-left when settings.isHeb() is true and left-to-right otherwise.
                if (settings.isHeb()) {
                    dialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                } else {
                    dialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                }
                dialog.show();
            }
        });

        listViewGuides.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Checked state from single-choice mode is cleared on every selection, and the
                // highlight comes from scaling and updateChildUi instead.
                listViewGuides.clearChoices();
                // Only the width grows to 105%; the height stays at 1.0.
                view.animate().scaleX(1.05f).scaleY(1.0f).setDuration(200);
                // The old row is reset only when it is a different view object, so selecting the
                // same view again leaves it highlighted.
                if (viewLastSelectedGuide != null && viewLastSelectedGuide != view) {
                    viewLastSelectedGuide.animate().scaleY(1.0f).scaleX(1.0f).setDuration(200);
                    updateChildUi(viewLastSelectedGuide, false);
                }
                viewLastSelectedGuide = view;
                updateChildUi(viewLastSelectedGuide, true);

                // With a 600 px list and a 100 px row, the offset is 600/2 - 100/2 = 250, which
                // puts the row's top at 250 px and its middle at 300 px.
                int listViewHeight = listViewGuides.getHeight();
                int heightOfListView = view.getHeight();

                // keep the selected row centred in the list
                listViewGuides.setSelectionFromTop(position, listViewHeight / 2 - heightOfListView / 2);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // On focus loss the highlighted row is dimmed and forgotten. On focus gain the list's
        // selected view, if there is one, is highlighted again, so the highlight only appears
        // while the list has focus.
        listViewGuides.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                listViewGuides.clearChoices();
                if (viewLastSelectedGuide != null) {
                    viewLastSelectedGuide.animate().scaleX(1.0f).scaleY(1.0f).setDuration(200);
                    updateChildUi(viewLastSelectedGuide, false);
                    viewLastSelectedGuide = null;
                }
            } else {
                if (listViewGuides.getSelectedView() != null) {
                    listViewGuides.getSelectedView().animate().scaleX(1.05f).scaleY(1.0f).setDuration(200);
                    viewLastSelectedGuide = listViewGuides.getSelectedView();
                    updateChildUi(viewLastSelectedGuide, true);
                }
            }
        });

        listViewGuides.clearChoices();

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Focus moves to the list on every resume, which also makes the focus listener highlight
        // the selected row.
        listViewGuides.requestFocus();
    }


    /**
     * The adapter wraps the list it is given, and count and items are read straight from it on
     * each call. The item id is simply the position.
     */
    class ReminderAdapter extends BaseAdapter {

        /**
         * The holder caches the row's child views. It is stored as the row's tag so recycled rows
         * skip findViewById.
         */
        public class ViewHolder {
            public TextView txtGuideTime;
            public TextView channelName;
            public TextView showName;
            public TextView showDescription;
            public RelativeLayout itemContainerLayout;
            public ImageView clockIcon;
            private ImageView roundedImage;

            public ViewHolder(View view) {
                txtGuideTime = view.findViewById(R.id.guidepage_guidelist_item_text_guide_time);
                channelName = view.findViewById(R.id.channel_name);
                showName = view.findViewById(R.id.show_name);
                showDescription = view.findViewById(R.id.show_description);
                itemContainerLayout = view.findViewById(R.id.guidepage_guidelist_item_layout_frame_container);
                clockIcon = view.findViewById(R.id.clock_icon);
                roundedImage = view.findViewById(R.id.rounded_image);
            }
        }

        private List<ReminderObject> reminderObjects;
        private Context context;
        private int childLayoutId;
        private final SimpleDateFormat formatter;

        public ReminderAdapter(Context context, List<ReminderObject> reminderObjects,
                               int childLayoutId) {
            this.context = context;
            this.reminderObjects = reminderObjects;
            this.childLayoutId = childLayoutId;
            // One "HH:mm" formatter is reused for every row and formats in the device's default
            // time zone, for example 20:30.
            formatter = new SimpleDateFormat("HH:mm");
        }

        public int getCount() {
            return reminderObjects.size();
        }

        public Object getItem(int position) {
            return reminderObjects.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            ReminderAdapter.ViewHolder viewHolder;
            // A row is inflated only when there is no view to recycle; otherwise the holder is
            // taken back from the tag.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.reminder_item, parent, false);
                viewHolder = new ReminderAdapter.ViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ReminderAdapter.ViewHolder) view.getTag();
            }


            ReminderObject object = reminderObjects.get(position);
            // rdatetime is treated as seconds. The 1000L factor makes the product a long, so
            // 1,700,000,000 s becomes 1,700,000,000,000 ms without int overflow.
            long time = new Date(object.rdatetime * 1000L).getTime();

            // With show data the time reads as start, " - ", then the value
            // Constant.getTimeByAdding1 builds from lengthtime and the formatted start, for
            // example "20:30 - " followed by that end text.
            if (object.show != null) {
                viewHolder.showName.setText(object.show.name);
                viewHolder.showDescription.setText(object.show.description);

                String guideTime = formatter.format(time) + " - " +
                        Constant.getTimeByAdding1(object.show.lengthtime, formatter.format(time));
                viewHolder.txtGuideTime.setText(guideTime);
            } else {
                // Without show data both texts show the no_info string, and only the start time is
                // displayed.
                viewHolder.showName.setText(getContext().getString(R.string.no_info));
                viewHolder.showDescription.setText(getContext().getString(R.string.no_info));

                String guideTime = formatter.format(time);
                viewHolder.txtGuideTime.setText(guideTime);
            }

            // The channel logo URL is the fixed media base followed by the channel's image path,
            // with a placeholder shown until it loads. Without channel data only the placeholder
            // image is set.
            if (object.channelObject != null) {
                viewHolder.channelName.setText(object.channelObject.getChannelName(getContext()));
                ImageCacheUtil.with(getContext()).load("http://media.example" + object.channelObject.image)
                        .placeholder(R.drawable.channel_placeholder).into(viewHolder.roundedImage);

            } else {
                viewHolder.roundedImage.setImageResource(R.drawable.channel_placeholder);
            }

            // Every bound row starts dimmed, with the darkest background, half alpha and a white
            // clock icon. The selection and focus listeners then brighten the current row through
            // updateChildUi.
            viewHolder.itemContainerLayout.setBackgroundColor(context.getResources().getColor(R.color.lb_basic_card_info_bg_color_darkest));
            view.setAlpha(0.5f);
            viewHolder.clockIcon.setColorFilter(ContextCompat.getColor(getContext(), android.R.color.white));

            return view;
        }
    }


    /**
     * A null view is ignored. Otherwise the row must contain the frame container. Selected rows
     * get the lighter card colour at full alpha, and others return to the same dimmed look getView
     * applies.
     */
    private void updateChildUi(View view, boolean isItemSelected) {
        if (view != null) {
            View frameContainer = view.findViewById(R.id.guidepage_guidelist_item_layout_frame_container);
            if (isItemSelected) {
                frameContainer.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.lb_basic_card_info_bg_color));
                view.setAlpha(1.0f);
            } else {
                frameContainer.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.lb_basic_card_info_bg_color_darkest));
                view.setAlpha(0.5f);
            }
        }
    }
}
