/*
 * Between startWatch and stopWatch, registers one receiver for close-system-dialogs broadcasts and
 * reads each broadcast's reason extra. The home-key reason goes to onHomePressed and the
 * recent-apps reason to onHomeLongPressed. The watching flag makes start and stop idempotent, so
 * repeated calls never register twice and never unregister a receiver that is not registered. The
 * listener can be set or replaced at any time; while none is set, broadcasts are dropped.
 */
package israel14.androidradio.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells its listener when the Home key (or the recent-apps key, a long Home press on many
 * devices) is pressed, from the system's ACTION_CLOSE_SYSTEM_DIALOGS broadcast.
 */
public class HomeWatcher {

    private static final String KEY_REASON = "reason";
    private static final String REASON_HOME_KEY = "homekey";
    private static final String REASON_RECENT_APPS = "recentapps";

    public interface OnHomePressedListener {
        void onHomePressed();

        void onHomeLongPressed();
    }

    private final Context context;
    private OnHomePressedListener listener;
    private boolean watching;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra(KEY_REASON);
            // Broadcasts with no reason, and reasons other than the two known ones, make no call
            // at all.
            if (listener == null || reason == null) {
                return;
            }
            if (REASON_HOME_KEY.equals(reason)) {
                listener.onHomePressed();
            } else if (REASON_RECENT_APPS.equals(reason)) {
                listener.onHomeLongPressed();
            }
        }
    };

    public HomeWatcher(Context context) {
        this.context = context;
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        this.listener = listener;
    }

    public void startWatch() {
        if (!watching) {
            // Registers on the context given to the constructor, so stopWatch has to run on that
            // same object before it goes away.
            context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            watching = true;
        }
    }

    public void stopWatch() {
        if (watching) {
            context.unregisterReceiver(receiver);
            watching = false;
        }
    }
}
