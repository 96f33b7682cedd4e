/*
 * Binds one horizontal row of square channel cards from the list it keeps. Each bind sets a click
 * listener that defers to the subclass's onChannelClick, and a focus listener that scales the card
 * and reports its row, position and the row's count. requestFocusFirstItem arms a one-shot flag
 * that the next bind of position 0 consumes. playChannel writes the channel into
 * AllChannelsFragment's static fields before starting the live player, so other screens read those
 * fields as shared state.
 */
package israel14.androidradio.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import israel14.androidradio.R;
import israel14.androidradio.activities.players.LiveChannelsPlayActivity;
import israel14.androidradio.callBacks.OnChangedFocus;
import israel14.androidradio.fragments.AllChannelsFragment;
import israel14.androidradio.models.SetgetSubchannels;
import israel14.androidradio.utils.Constant;
import israel14.androidradio.utils.ImageCacheUtil;

import java.util.ArrayList;

/**
 * One row of channel cards of a group (logo, name, programme on air when known). Focus on a card
 * reports (row, card, card count) to the OnChangedFocus; OK is left to the subclass.
 */
public abstract class ChannelCardRowAdapter extends RecyclerView.Adapter<ChannelCardRowAdapter.CardHolder> {

    private final ArrayList<SetgetSubchannels> list;
    protected final Context context;
    /**
     * Index of this row among its siblings, passed unchanged as the first argument of every focus
     * report so the listener can tell the rows apart.
     */
    private final int rowPosition;
    /**
     * Optional; while it is null, focus changes still scale the cards but report nothing.
     */
    private OnChangedFocus changedFocus;
    /**
     * One-shot flag: set by requestFocusFirstItem and cleared only by the bind of position 0 that
     * acts on it.
     */
    private boolean focusFirstItem;

    ChannelCardRowAdapter(ArrayList<SetgetSubchannels> list, Context context, int rowPosition) {
        this.list = list != null ? list : new ArrayList<>();
        this.context = context;
        this.rowPosition = rowPosition;
    }

    protected abstract void onChannelClick(SetgetSubchannels channel);

    public void setChangedFocus(OnChangedFocus changedFocus) {
        this.changedFocus = changedFocus;
    }

    /**
     * The first card takes the focus when it is next bound.
     */
    public void requestFocusFirstItem() {
        focusFirstItem = true;
        // Rebinding position 0 is what delivers the focus; with an empty list no item 0 is bound,
        // so the flag stays set until a first item is.
        notifyItemChanged(0);
    }

    @Override
    public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channel_card, parent, false);
        int size = Constant.getChannelItemWidth(context);
        // Width and height both take the same value, so every card is square whatever the layout
        // file sets.
        view.getLayoutParams().width = size;
        view.getLayoutParams().height = size;
        return new CardHolder(view);
    }

    @Override
    public void onBindViewHolder(final CardHolder holder, int position) {
        final SetgetSubchannels channel = list.get(position);
        holder.name.setText(channel.getName(context));
        String show = showText(channel);
        holder.show.setText(show);
        // GONE rather than INVISIBLE, so a card with no programme text keeps no space for it.
        holder.show.setVisibility(show.isEmpty() ? View.GONE : View.VISIBLE);
        ImageCacheUtil.with(context).load(Constant.BASE_URL_IMAGE + channel.getImage())
                .placeholder(R.drawable.channel_placeholder).into(holder.image);

        holder.itemView.setOnClickListener(v -> onChannelClick(channel));
        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            float scale = hasFocus ? 1.1f : 1.0f;
            v.animate().scaleX(scale).scaleY(scale).setDuration(200);
            if (hasFocus && changedFocus != null) {
                // Reads the holder's current position at focus time rather than the bound one,
                // which stays right if items move without a rebind.
                changedFocus.onChangedFocus(rowPosition, holder.getAdapterPosition(), getItemCount());
            }
        });
        if (position == 0 && focusFirstItem) {
            focusFirstItem = false;
            // Posted so the request runs after the view is attached and laid out; requesting focus
            // during the bind could hit a view not yet in the window.
            holder.itemView.post(holder.itemView::requestFocus);
        }
    }

    /**
     * Builds the programme line: empty when nothing on air is known, only the name when there is
     * no start time, else the name plus a second line of start and end, the end coming from
     * getTimeByAdding; e.g. "News", "20:00" and an end of "20:30" give "News\n20:00 - 20:30".
     */
    private String showText(SetgetSubchannels channel) {
        String name = channel.getRunning_epg_name(context);
        if (name == null || name.isEmpty()) {
            return "";
        }
        String time = channel.getEpg_time();
        if (time == null || time.isEmpty()) {
            return name;
        }
        return name + "\n" + time + " - " + Constant.getTimeByAdding(Constant.parseInt(channel.getEpg_length()), time);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /** Plays the channel in the live player, as a TV ("0") or radio ("1") channel. */
    protected void playChannel(SetgetSubchannels channel, String isRadio) {
        // The statics are written before the activity starts, so screens that read
        // AllChannelsFragment.channel_id or is_radio, such as the guide, treat this channel as the
        // one last played.
        AllChannelsFragment.is_radio = isRadio;
        AllChannelsFragment.channel_id = channel.getSub_channelsid();
        Intent intent = new Intent(context, LiveChannelsPlayActivity.class);
        intent.putExtra(LiveChannelsPlayActivity.CHANNEL_ID, channel.getSub_channelsid());
        intent.putExtra(LiveChannelsPlayActivity.MAIN_CH_ID, channel.getChid());
        intent.putExtra(LiveChannelsPlayActivity.CH_ICON, channel.getImage());
        startScreen(intent);
    }

    protected void startScreen(Intent intent) {
        // An activity started from a non-Activity context such as the application needs
        // FLAG_ACTIVITY_NEW_TASK, or Android refuses the start.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Looks the three card views up once per inflated view, so rebinding a recycled card does not
     * repeat findViewById.
     */
    public static class CardHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;
        final TextView show;

        CardHolder(View view) {
            super(view);
            image = view.findViewById(R.id.channel_card_image);
            name = view.findViewById(R.id.channel_card_name);
            show = view.findViewById(R.id.channel_card_show);
        }
    }
}
