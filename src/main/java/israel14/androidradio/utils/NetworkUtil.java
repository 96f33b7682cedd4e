/*
 * Connectivity checks in rising cost. checkNetworkAvailable asks the system only for a connected
 * network and is the first gate of both other methods. hasActiveInternetConnection then tries a
 * TCP connect to the API host through Constant. isServer401 makes a real HTTP request to a stream
 * URL. The last two block on the network.
 */
package israel14.androidradio.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtil {

    /**
     * Whether the device has a connected network (says nothing of the internet beyond it).
     */
    public static boolean checkNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // getActiveNetworkInfo gives null when there is no default network, which counts as no
        // connection.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * A connected network from which the API server answers. Blocks: call it off the main thread.
     */
    public static boolean hasActiveInternetConnection(Context context) {
        return checkNetworkAvailable(context) && Constant.isInternetAvailable();
    }

    /**
     * Whether the stream at url refuses with HTTP 401 (its access expired). Blocks for up to a few
     * seconds; no answer counts as no.
     */
    public static boolean isServer401(Context context, String url) {
        if (url == null || !checkNetworkAvailable(context)) {
            return false;
        }
        HttpURLConnection connection = null;
        try {
            // A URL whose scheme is not http or https fails this cast; the ClassCastException is
            // caught as a RuntimeException and gives false.
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            // getResponseCode sends the request, a GET by default; with both timeouts the wait can
            // reach about 6 s before it counts as no answer.
            return connection.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED;
        } catch (IOException | RuntimeException e) {
            Log.w("NetworkUtil", "isServer401: " + e);
            return false;
        } finally {
            if (connection != null) {
                // Runs on every path, including after an exception, so the connection is always
                // released.
                connection.disconnect();
            }
        }
    }
}
