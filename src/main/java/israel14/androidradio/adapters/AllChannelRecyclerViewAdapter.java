package israel14.androidradio.adapters;

import android.content.Context;
import android.content.Intent;

import israel14.androidradio.activities.players.LiveChannelsPlayActivity;
import israel14.androidradio.fragments.AllChannelsFragment;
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
        AllChannelsFragment.is_radio = "0";
        AllChannelsFragment.channel_id = channel.getSub_channelsid();
        Intent intent = new Intent(context, LiveChannelsPlayActivity.class);
        intent.putExtra(LiveChannelsPlayActivity.CHANNEL_ID, channel.getSub_channelsid());
        intent.putExtra(LiveChannelsPlayActivity.MAIN_CH_ID, channel.getChid());
        intent.putExtra(LiveChannelsPlayActivity.CH_ICON, channel.getImage());
        startScreen(intent);
    }
}
