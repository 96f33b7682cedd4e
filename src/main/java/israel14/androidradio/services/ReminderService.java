/*
 * Holds reminders in a static list and, on a one-minute CountDownTimer lasting 60 hours, posts
 * every reminder that is due or past as one List on the default EventBus. Posting does not remove
 * an entry, so it is posted again each minute until deleteItem or deleteItems takes it out. exist
 * and deleteItem identify a reminder by its channel as text plus its rdatetime.
 * preloadChannelsInfo fills in missing channelObject values, reusing one already held by another
 * reminder of the same channel and fetching the rest in a single request.
 */
package israel14.androidradio.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.util.Log;

import israel14.androidradio.models.ReminderObject;
import israel14.androidradio.models.response.ChannelResponse;
import israel14.androidradio.server.ServerApi;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ReminderService extends Service {

    public static String TAG = "DevoloLogoutService";

    public static CountDownTimer timer;
    private static List<ReminderObject> reminderObjects;
    private static ReminderService reminderService;
    private SimpleDateFormat formatter;

    public static ReminderService getReminderService() {
        return reminderService;
    }

    /**
     * Restarts the countdown from its full length; does nothing until onCreate has built the
     * timer.
     */
    public static void start() {
        if (timer != null) {
            Log.i(TAG, "LogoutService start");
            timer.cancel();
            timer.start();
        }
    }

    public static void cancel() {
        if (timer != null) {
            Log.i(TAG, "LogoutService cancel");
            timer.cancel();
        }
    }


    public static void addItem(ReminderObject reminderObject) {
        if (reminderObjects == null) {
            reminderObjects = new ArrayList<>();
        }
        reminderObjects.add(reminderObject);
    }

    public static void deleteItems() {
        if (reminderObjects != null) {
            reminderObjects.clear();
        }
    }

    /**
     * Returns the live shared list, or a new, unstored empty list when none exists.
     */
    public static List<ReminderObject> getItems() {
        if (reminderObjects == null) {
            return new ArrayList<>();
        } else {
            return reminderObjects;
        }
    }

    public static void setItems(List<ReminderObject> list) {
        reminderObjects = list;
    }

    /**
     * channel is turned into text with String.valueOf, so a null channel matches only the string
     * "null"; rdatetime must be exactly equal.
     */
    public static boolean exist(String chid, long rdatetime) {
        if (reminderObjects == null) {
            return false;
        }
        for (ReminderObject reminderItem : reminderObjects) {
            if (String.valueOf(reminderItem.channel).equals(chid)
                    && reminderItem.rdatetime == rdatetime) {
                return true;
            }
        }

        return false;
    }

    /**
     * Keeps the last match found by the loop and removes at most one entry per call, so duplicates
     * need repeated calls.
     */
    public static void deleteItem(String chid, long rdatetime) {
        if (reminderObjects == null) {
            return;
        }

        ReminderObject reminderItemDelete = null;

        for (ReminderObject reminderItem : reminderObjects) {
            if (String.valueOf(reminderItem.channel).equals(chid)
                    && reminderItem.rdatetime == rdatetime) {
                reminderItemDelete = reminderItem;
            }
        }

        if (reminderItemDelete != null) {
            reminderObjects.remove(reminderItemDelete);
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate");
        reminderService = this;

        // Keeps any reminders added before the service was created.
        if (reminderObjects == null)
            reminderObjects = new ArrayList<>();
        formatter = new SimpleDateFormat("dd-MM-yyyy hh:mm");

        if (timer == null) {
            timer = new CountDownTimer(216000000, 1000 * 60) {
                public void onTick(long millisUntilFinished) {

                    Log.i(TAG, "reminderObjects size: " + reminderObjects.size());

                    List<ReminderObject> remindersToSend = new ArrayList<>();
                    for (ReminderObject reminderObject : reminderObjects) {
                        long checkTime = new Date().getTime();
                        // Reminders fire three minutes before the show starts
                        long itemTime = new Date(reminderObject.rdatetime * 1000).getTime() - (1000 * 60 * 3);

                        Log.i("devoloTest", "checkTime: " + formatter.format(checkTime) + "  itemTime: " + formatter.format(itemTime));

                        if (itemTime < checkTime) {
                            remindersToSend.add(reminderObject);
                        }
                    }

                    // On ticks where no reminder is due nothing is posted, so subscribers never
                    // receive an empty list.
                    if (remindersToSend.size() > 0) {
                        EventBus.getDefault().post(remindersToSend);
                    }

                }

                public void onFinish() {

                    stopSelf();

                }
            };

            start();
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer ticks for this instance: the next creation makes a new one.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Example: A (channel 5, no object), B (5, object), C (7, none) and D (7, none). A copies B's
     * object through getFromOther, and C adds "7". D is skipped because "7" is already listed.
     * After the reply, C and D are both filled from the result whose id equals 7.
     */
    public void preloadChannelsInfo() {
        SharedPreferences shared = getApplicationContext().getSharedPreferences("logindetails", Context.MODE_PRIVATE);

        String sid = shared.getString("sid", "");

        List<String> oids = new ArrayList<>();

        for (ReminderObject reminderObject : reminderObjects) {
            // The contains test runs first, so getFromOther is not called for a channel already
            // queued for the request.
            if (!oids.contains(String.valueOf(reminderObject.channel)) && reminderObject.channelObject == null && !getFromOther(reminderObject)) {
                oids.add(String.valueOf(reminderObject.channel));
            }
        }

        if (oids.size() > 0) {
            ServerApi.General.getChannelsInfo(getBaseContext(), sid, oids, result -> {
                if (result != null) {
                    // Only reminders still lacking a channelObject are filled, each from the first
                    // result whose id equals its channel; a null result leaves every reminder
                    // unchanged.
                    for (ReminderObject reminderObject : reminderObjects) {
                        if (reminderObject.channelObject == null) {
                            for (ChannelResponse channelResponse : result) {
                                if (reminderObject.channel.equals(channelResponse.result.id)) {
                                    reminderObject.channelObject = channelResponse.result;
                                    break;
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Copies the first channelObject held by a reminder with the same channel and reports whether
     * one was found. The reminder passed in cannot match itself, because the caller only passes
     * reminders that have none.
     */
    private boolean getFromOther(ReminderObject reminderObject) {
        for (ReminderObject reminderObject1 : reminderObjects) {
            if (reminderObject.channel.equals(reminderObject1.channel) && reminderObject1.channelObject != null) {
                reminderObject.channelObject = reminderObject1.channelObject;
                return true;
            }
        }

        return false;
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
