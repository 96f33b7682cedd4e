/*
 * Receives connectivity broadcasts and forwards only CONNECTIVITY_ACTION to the single listener
 * held in the static field. Other actions, and any broadcast that arrives while no listener is
 * set, are ignored.
 */
package israel14.androidradio.others;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import israel14.androidradio.callBacks.ConnectionChange;

/**
 * Passes network changes on to the screen that is listening; the live player sets itself as
 * mcontext while it is in the foreground and clears it on pause.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    /**
     * Holds at most one listener; assigning another replaces the earlier one.
     */
    public static ConnectionChange mcontext;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) && mcontext != null) {
            mcontext.OnNetworkChange();
        }
    }
}
