/*
 * Queues playback positions in a static list and, on each tick of a CountDownTimer, sends every
 * queued entry to the server. An entry is dropped only when its request returns a result other
 * than "error", so failed entries are sent again on the next tick. The list and timer are static,
 * so callers can enqueue through addItem before the service exists. onCreate builds the timer only
 * when none exists, and onFinish stops the service.
 */
package israel14.androidradio.services;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.util.Log;

import com.google.gson.Gson;

import israel14.androidradio.models.ContinueObject;
import israel14.androidradio.server.ServerApi;

import java.util.ArrayList;
import java.util.List;

public class ContinueService extends Service {

    public static String TAG = "ContinueService";
    public static CountDownTimer timer;
    private static List<ContinueObject> continueObjects;
    private static ContinueService continueService;

    public static ContinueService getContinueService() {
        return continueService;
    }

    /**
     * Cancels and restarts the timer, so each call resets the countdown to its full length; does
     * nothing before onCreate has built the timer.
     */
    public static void start() {
        if (timer != null) {
            Log.i(TAG, "LogoutService start");
            timer.cancel();
            timer.start();
        }
    }

    /**
     * Stops the ticking but keeps the timer, so a later start resumes the updates.
     */
    public static void cancel() {
        if (timer != null) {
            Log.i(TAG, "LogoutService cancel");
            timer.cancel();
        }
    }


    public static void addItem(ContinueObject continueObject) {
        if (continueObjects == null) {
            continueObjects = new ArrayList<>();
        }
        continueObjects.add(continueObject);
    }

    public static void deleteItems() {
        if (continueObjects != null) {
            continueObjects.clear();
        }
    }

    /**
     * Returns the live shared list when one exists; the empty list returned otherwise is new and
     * not stored, so adding to it queues nothing.
     */
    public static List<ContinueObject> getItems() {
        if (continueObjects == null) {
            return new ArrayList<>();
        } else {
            return continueObjects;
        }
    }

    /**
     * Stores the caller's list itself as the queue, so later changes through either reference
     * affect both.
     */
    public static void setItems(List<ContinueObject> list) {
        continueObjects = list;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate");
        continueService = this;

        // Keeps any queue built through addItem before the service was created.
        if (continueObjects == null)
            continueObjects = new ArrayList<>();

        if (timer == null) {
            // Every minute, push pending playback positions to the server
            timer = new CountDownTimer(216000000, 1000 * 60) {
                public void onTick(long millisUntilFinished) {

                    Log.i(TAG, "ContinueService: list size: " + continueObjects.size());

                    Gson gson = new Gson();
                    for (ContinueObject continueObject : continueObjects) {
                        Log.i(TAG, "Continue object: " + gson.toJson(continueObject));
                        // Record entries also send rdatetime; other entries go through setVodTime
                        // with only sid, vodId and curTime.
                        if (continueObject.isRecord) {
                            ServerApi.Reminder.setRecordTime(ContinueService.this, continueObject.sid, continueObject.vodId, continueObject.rdatetime, continueObject.curTime, result -> {
                                if (!result.equals("error")) {
                                    continueObjects.remove(continueObject);
                                }
                            });
                        } else {
                            ServerApi.Reminder.setVodTime(ContinueService.this, continueObject.sid, continueObject.vodId, continueObject.curTime, result -> {
                                if (!result.equals("error")) {
                                    continueObjects.remove(continueObject);
                                }
                            });
                        }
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


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
