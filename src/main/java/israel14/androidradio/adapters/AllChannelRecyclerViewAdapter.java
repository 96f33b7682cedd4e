/*
 * Specialises the shared channel card row for TV: every card click goes through playChannel with
 * the TV flag "0", while binding, focus reporting and card sizing all stay in the base adapter.
 */
package israel14.androidradio.adapters;

import android.content.Context;

import israel14.androidradio.models.SetgetSubchannels;

import java.util.ArrayList;

/**
 * A row of TV channel cards; OK plays the channel.
 */
public class AllChannelRecyclerViewAdapter extends ChannelCardRowAdapter {

    public AllChannelRecyclerViewAdapter(ArrayList<SetgetSubchannels> list, Context context, int rowPosition) {
        super(list, context, rowPosition);
    }

    @Override
    protected void onChannelClick(SetgetSubchannels channel) {
        playChannel(channel, "0");
    }
}
