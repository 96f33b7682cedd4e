/*
 * Prints a debug line at the main stages of each call, each line starting with the milliseconds
 * since callStart and ending with the request url. Start times live in a concurrent map keyed by
 * Call, because calls run on several threads at once. The end and failure events remove the entry,
 * so finished calls do not stay in the map.
 */
package israel14.androidradio.tools;

import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Protocol;
import okhttp3.Response;

/**
 * Logs the stages of each call with the milliseconds since it started. A client built with
 * eventListener(...) shares one instance among its calls, so the start time is kept per call.
 */
public class OkHttpEventListener extends EventListener {

    private static final String TAG = "OkHttpEvent";

    private final Map<Call, Long> starts = new ConcurrentHashMap<>();

    private void log(Call call, String event) {
        Long start = starts.get(call);
        // An event with no recorded start logs 0 ms. Otherwise, a start at 1000 and headers at
        // 1250 log "250 ms".
        long elapsed = start == null ? 0 : SystemClock.elapsedRealtime() - start;
        Log.d(TAG, elapsed + " ms " + event + " " + call.request().url());
    }

    @Override
    public void callStart(Call call) {
        starts.put(call, SystemClock.elapsedRealtime());
        log(call, "callStart");
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        log(call, "dnsEnd " + inetAddressList);
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        log(call, "connectEnd " + protocol);
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        log(call, "responseHeadersEnd " + response.code());
    }

    @Override
    public void callEnd(Call call) {
        log(call, "callEnd");
        // Removing the entry at the end stops the map from growing with every call the client
        // makes.
        starts.remove(call);
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        log(call, "callFailed " + ioe);
        starts.remove(call);
    }
}
