/*
 * Measures download speed once per view. onViewCreated starts a background task that fetches one
 * URL with the application's shared OkHttpClient and counts every body byte. The task then turns
 * the count into megabits per second as a formatted string, or null on any failure, and
 * onPostExecute shows it. The task is kept so that onDestroyView can cancel it.
 */
package israel14.androidradio.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.io.InputStream;
import java.util.Locale;

import israel14.androidradio.R;
import israel14.androidradio.others.IsraelTvApplication;
import israel14.androidradio.server.ServerConstants;
import israel14.androidradio.tools.AsyncTools;
import israel14.androidradio.utils.Constant;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The profile's speed test: times a download of the app-update file (Constant.m_sUrl, else the
 * update answer itself) from the API server over the app's HTTP client and shows the speed. Opened
 * on the back stack, so Back returns to the profile.
 */
public class SpeedTestFragment extends Fragment {
    /**
     * The running measurement, held only so that onDestroyView can cancel it.
     */
    private AsyncTask<String, Void, String> task;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_speed_test, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View progress = view.findViewById(R.id.speed_test_progress);
        TextView result = view.findViewById(R.id.speed_test_result);
        result.setText(R.string.speed_test_running);
        IsraelTvApplication application = (IsraelTvApplication) getActivity().getApplicationContext();
        // An unset or empty update-file URL falls back to the update check address, so the test
        // always has something to fetch.
        String url = Constant.m_sUrl != null && !Constant.m_sUrl.isEmpty() ? Constant.m_sUrl : ServerConstants.CHECK_UPDATE_VERSION;
        task = AsyncTools.async(new AsyncTools.AsyncCallBack() {
            @Override
            public String doInBackgroundCallback() {
                OkHttpClient client = application.getHttpClient();
                long start = System.nanoTime();
                long bytes = 0;
                byte[] buffer = new byte[16384];
                // try-with-resources closes the response and its body on every path, including the
                // early return on a failed status.
                try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                    if (!response.isSuccessful())
                        return null;
                    InputStream in = response.body().byteStream();
                    // The clock starts before the call, so connection setup and headers count in
                    // the time along with the body bytes.
                    for (int n; (n = in.read(buffer)) != -1; )
                        bytes += n;
                } catch (Exception e) {
                    return null;
                }
                // Clamped to at least 1 ns so the division below can never be by zero.
                double seconds = Math.max(System.nanoTime() - start, 1) / 1e9;
                // Bytes times 8 give bits, divided by seconds and then 1e6; e.g. 5000000 bytes in
                // 2 s gives 20.00. Locale.US keeps a dot as the decimal point whatever the device
                // language.
                return String.format(Locale.US, "%.2f", bytes * 8 / seconds / 1e6);
            }

            @Override
            public void onPostExecute(String mbps) {
                progress.setVisibility(View.GONE);
                // null covers a failed status, a network error and a failure while reading, all
                // shown as one message.
                if (mbps == null)
                    result.setText(R.string.speed_test_failed);
                else
                    result.setText(getString(R.string.speed_test_result, mbps));
            }
        });
    }

    @Override
    public void onDestroyView() {
        if (task != null)
            task.cancel(true);
        super.onDestroyView();
    }
}
