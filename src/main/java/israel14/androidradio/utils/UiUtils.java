/*
 * Two helpers for activities: muting the system sound stream, and logging out. Logout clears the
 * logindetails preferences and restarts the task at LoginActivity, hopping to the main thread
 * first when it is called from elsewhere.
 */
package israel14.androidradio.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import israel14.androidradio.activities.LoginActivity;

public class UiUtils {

    /**
     * Mutes or unmutes the system sounds, such as the key clicks of the remote.
     */
    public static void setStreamMute(Context context, boolean mute) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return;
        }
        try {
            // From Android M the mute goes through adjustStreamVolume with ADJUST_MUTE or
            // ADJUST_UNMUTE; older versions use setStreamMute. Flags of 0 mean no volume UI is
            // shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                audioManager.adjustStreamVolume(AudioManager.STREAM_SYSTEM,
                        mute ? AudioManager.ADJUST_MUTE : AudioManager.ADJUST_UNMUTE, 0);
            } else {
                audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, mute);
            }
        } catch (SecurityException e) {
            // Refused while Do Not Disturb is on.
            Log.w("UiUtils", "setStreamMute: " + e);
        }
    }

    /**
     * Ends the session: clears logindetails and opens the login screen as the only activity of the
     * task. Safe from any thread; the work runs on the main thread.
     */
    public static void logout(Activity activity) {
        if (activity == null) {
            return;
        }
        Runnable end = () -> {
            SharedPreferences logindetails = activity.getSharedPreferences("logindetails", Context.MODE_PRIVATE);
            // Checked before the clear, because afterwards the key is gone on every call.
            boolean hadSession = logindetails.contains("sid");
            // commit writes synchronously, so the login screen started below finds the session
            // already cleared.
            logindetails.edit().clear().commit();
            // A second call for the same ended session (several replies refused at once) opens
            // nothing more.
            if (!hadSession && activity.isFinishing()) {
                return;
            }
            Intent intent = new Intent(activity, LoginActivity.class);
            // NEW_TASK with CLEAR_TASK removes every activity of the task, so Back cannot return
            // to a screen of the ended session.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
            activity.finish();
        };
        // On the main thread the logout runs at once; from any other thread it is posted, so it
        // runs after the current main-thread work.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            end.run();
        } else {
            new Handler(Looper.getMainLooper()).post(end);
        }
    }
}
