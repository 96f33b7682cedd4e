/*
 * Runs one download as an AsyncTask. onPreExecute shows the spinner, doInBackground streams the
 * body into destPath plus ".part" and then renames that over destPath, and onPostExecute hides the
 * spinner, shows a toast on failure and passes the result to the listener. Every failure path
 * returns false instead of throwing. A cancelled task goes to onCancelled, which only hides the
 * spinner, so the listener never hears about a cancelled download.
 */
package israel14.androidradio.tools;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import israel14.androidradio.R;
import israel14.androidradio.views.ProgressHUD;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads url into the file at destPath with a spinner showing, then reports on the main thread
 * whether the whole file arrived. The body goes to a temporary file first, so a failed download
 * never leaves a partial file at destPath.
 */
public class AsyncDownloader extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "AsyncDownloader";

    public interface OnDownloadListener {
        void onDownloaded(boolean success);
    }

    private final Context context;
    private final String destPath;
    private final String url;
    private final OnDownloadListener listener;
    private ProgressHUD hud;

    public AsyncDownloader(Context context, String destPath, String url, OnDownloadListener listener) {
        this.context = context;
        this.destPath = destPath;
        this.url = url;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        hud = new ProgressHUD(context);
        hud.showSafely();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        if (url == null || url.isEmpty()) {
            return false;
        }
        File dest = new File(destPath);
        // The temporary file sits beside the target, so "/x/show.mp4" downloads into
        // "/x/show.mp4.part" and the rename stays within one directory.
        File part = new File(destPath + ".part");
        // A client of its own: the app's client logs whole bodies, which would hold the file in
        // memory.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(40, TimeUnit.SECONDS)
                .build();
        // The try-with-resources closes the response on every path. A malformed url makes
        // Request.Builder throw IllegalArgumentException, which the catch below turns into false
        // just like an IOException.
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                Log.w(TAG, "download answered " + response.code());
                return false;
            }
            File dir = dest.getParentFile();
            // Creates any missing parent folders. A parent that already exists as a directory
            // passes, and a failed mkdirs ends the download as a failure.
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                return false;
            }
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[16384];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    // Checked once per 16 KB chunk, so cancel() stops the copy within one buffer;
                    // the finally block then removes the partial file.
                    if (isCancelled()) {
                        return false;
                    }
                    out.write(buffer, 0, read);
                }
            }
            // Any older file at destPath is removed first, because renameTo may fail when the
            // target exists.
            if (dest.exists() && !dest.delete()) {
                return false;
            }
            return part.renameTo(dest);
        } catch (IOException | IllegalArgumentException e) {
            Log.w(TAG, "download failed", e);
            return false;
        } finally {
            // Runs on every exit. After a successful rename, part no longer exists, so only
            // leftovers of failed or cancelled runs are deleted.
            if (part.exists()) {
                part.delete();
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (hud != null) {
            hud.dismissSafely();
        }
        if (!success) {
            Toast.makeText(context, R.string.download_failed, Toast.LENGTH_LONG).show();
        }
        // Called for success and failure alike, after any toast.
        listener.onDownloaded(success);
    }

    @Override
    protected void onCancelled(Boolean result) {
        if (hud != null) {
            hud.dismissSafely();
        }
    }
}
