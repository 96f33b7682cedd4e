/*
 * A row of channel cards on the record screen, built on ChannelCardRowAdapter. Choosing a card
 * writes the channel's id, name and image into AllChannelsFragment's static fields, then opens
 * LoadRecordListActivity through startScreen.
 */
package israel14.androidradio.adapters;

import android.content.Context;
import android.content.Intent;

import israel14.androidradio.fragments.AllChannelsFragment;
import israel14.androidradio.models.SetgetSubchannels;
import israel14.androidradio.v2.record.LoadRecordListActivity;

import java.util.ArrayList;

/**
 * A row of channel cards on the record screen; OK opens that channel's record list.
 */
public class AllChannelRecordingAdapter extends ChannelCardRowAdapter {

    public interface ScrollTopinterface {
        void onScrollTop();
    }

    public AllChannelRecordingAdapter(ArrayList<SetgetSubchannels> list, Context context, int rowPosition) {
        super(list, context, rowPosition);
    }

    /**
     * Redraws every card in the row.
     */
    public void notifyAllData() {
        notifyDataSetChanged();
    }

    @Override
    protected void onChannelClick(SetgetSubchannels channel) {
        // The fields are filled before the screen starts, as HomeActivity does for go_to=record.
        AllChannelsFragment.channel_id = channel.getSub_channelsid();
        AllChannelsFragment.channel_name = channel.getName(context);
        AllChannelsFragment.channel_icon = channel.getImage();
        startScreen(new Intent(context, LoadRecordListActivity.class));
    }
}
