/*
 * Wraps callbacks in the private Task and starts it on the shared thread pool. The string helpers
 * adapt an AsyncCallBack to AsyncCustom, so every path uses the same Task. Before the work, a Task
 * may take a share of one common spinner through acquireHud; after the work, or on cancel, it
 * hands the share back through releaseHud, which dismisses the spinner once no task holds it. A
 * RuntimeException in the background part is logged, and the result callback is then skipped
 * entirely. The static spinner state is touched only on the main thread.
 */
package israel14.androidradio.tools;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.Log;

import israel14.androidradio.views.ProgressHUD;

/**
 * Runs a callback's background part on a worker thread and delivers its result on the main
 * thread. Tasks run in parallel on AsyncTask's thread pool, so one slow call does not hold up the
 * others. A cancelled task delivers nothing.
 */
public class AsyncTools {

    private static final String TAG = "AsyncTools";

    public interface AsyncCallBack {
        String doInBackgroundCallback();

        void onPostExecute(String result);
    }

    public interface AsyncCustom<T> {
        T doInBackgroundCallback();

        void onPostExecute(T result);
    }

    // One spinner per activity for all tasks that asked for it; it goes when the last one ends.
    private static ProgressHUD sharedHud;
    /**
     * The number of tasks now holding sharedHud; it is reset to 0 whenever a new spinner replaces
     * the old one.
     */
    private static int hudUsers;

    public static AsyncTask<String, Void, String> async(AsyncCallBack callBack) {
        // With no context passed, these tasks never show a spinner.
        return apiAsyncProgressWith(null, false, callBack);
    }

    public static AsyncTask<String, Void, String> apiAsyncProgress(Context context, boolean showProgress, AsyncCallBack callBack) {
        return apiAsyncProgressWith(context, showProgress, callBack);
    }

    public static AsyncTask<String, Void, String> apiAsyncProgressWith(Context context, boolean showProgress, AsyncCallBack callBack) {
        return new Task<String>(context, showProgress, new AsyncCustom<String>() {
            @Override
            public String doInBackgroundCallback() {
                return callBack.doInBackgroundCallback();
            }

            @Override
            public void onPostExecute(String result) {
                callBack.onPostExecute(result);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static <T> AsyncTask<String, Void, T> asyncList(Context context, boolean showProgress, AsyncCustom<T> callBack) {
        return new Task<T>(context, showProgress, callBack).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class Task<T> extends AsyncTask<String, Void, T> {
        private final Context context;
        private final boolean showProgress;
        private final AsyncCustom<T> callBack;
        private ProgressHUD hud;
        /**
         * Marks a background exception so onPostExecute skips the callback; a legitimately null
         * result is still delivered.
         */
        private boolean failed;

        Task(Context context, boolean showProgress, AsyncCustom<T> callBack) {
            this.context = context;
            this.showProgress = showProgress;
            this.callBack = callBack;
        }

        @Override
        protected void onPreExecute() {
            // The spinner is a window, so only a task started on the main thread can show one.
            if (showProgress && context instanceof Activity && Looper.myLooper() == Looper.getMainLooper()) {
                hud = acquireHud((Activity) context);
            }
        }

        @Override
        protected T doInBackground(String... params) {
            try {
                return callBack.doInBackgroundCallback();
            } catch (RuntimeException e) {
                Log.e(TAG, "background part failed", e);
                failed = true;
                return null;
            }
        }

        @Override
        protected void onPostExecute(T result) {
            releaseHud(hud);
            if (!failed) {
                callBack.onPostExecute(result);
            }
        }

        @Override
        protected void onCancelled(T result) {
            releaseHud(hud);
        }
    }

    private static ProgressHUD acquireHud(Activity activity) {
        // A finishing or destroyed activity cannot host a new window, so the task runs without a
        // spinner, and releaseHud later ignores the null.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return null;
        }
        // A new spinner is made when none exists, when the current one belongs to another
        // activity, or when it is no longer showing. For example, if tasks start in activity A and
        // then in B, B's first task dismisses A's spinner and restarts the count at 0.
        if (sharedHud == null || sharedHud.getOwnerActivity() != activity || !sharedHud.isShowing()) {
            if (sharedHud != null) {
                sharedHud.dismissSafely();
            }
            sharedHud = new ProgressHUD(activity);
            hudUsers = 0;
            sharedHud.showSafely();
        }
        hudUsers++;
        return sharedHud;
    }

    private static void releaseHud(ProgressHUD hud) {
        // Tasks still holding a replaced spinner return here, so they cannot lower the count of
        // the current one.
        if (hud == null || hud != sharedHud) {
            return;
        }
        hudUsers--;
        // With two tasks sharing a spinner, the count goes from 2 to 1 to 0, and the spinner
        // closes only when the second task ends.
        if (hudUsers <= 0) {
            sharedHud.dismissSafely();
            sharedHud = null;
        }
    }
}
