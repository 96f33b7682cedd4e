/*
 * Specialises the shared channel card row for radio: a card click goes through playChannel with
 * the flag "1", which ends up in AllChannelsFragment.is_radio before the live player starts.
 */
package israel14.androidradio.adapters;

import android.content.Context;

import israel14.androidradio.models.SetgetSubchannels;

import java.util.ArrayList;

/**
 * A row of radio channel cards; OK plays the station, the player in its radio layout.
 */
public class AllRadioRecyclerviewAdapter extends ChannelCardRowAdapter {

    public AllRadioRecyclerviewAdapter(ArrayList<SetgetSubchannels> list, Context context, int rowPosition) {
        super(list, context, rowPosition);
    }

    @Override
    protected void onChannelClick(SetgetSubchannels channel) {
        playChannel(channel, "1");
    }
}
