// Stand-in for ExoPlayer's HlsMediaSource: the playlist's address, which the stand-in player fetches.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class HlsMediaSource {

    private final Uri manifestUri;
    private final DefaultDataSourceFactory dataSourceFactory;
    private final int minLoadableRetryCount;

    /** No events are sent, so the handler and listener (any type) are not kept. */
    public HlsMediaSource(Uri manifestUri, DefaultDataSourceFactory dataSourceFactory, int minLoadableRetryCount, Handler eventHandler, Object eventListener) {
        this.manifestUri = manifestUri;
        this.dataSourceFactory = dataSourceFactory;
        this.minLoadableRetryCount = minLoadableRetryCount;
    }

    /** GETs the playlist (blocking; tried again minLoadableRetryCount times on failure) and returns its text. */
    public String loadPlaylist() throws IOException {
        for (int attempt = 0; ; attempt++) {
            try {
                return load();
            } catch (IOException e) {
                // Retries at once, where ExoPlayer waits longer after each failure.
                if (attempt >= minLoadableRetryCount)
                    throw e;
            }
        }
    }

    private String load() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(manifestUri.toString()).openConnection();
        // Only the factory's user agent is used; ExoPlayer reads through a data source the factory
        // makes.
        connection.setRequestProperty("User-Agent", dataSourceFactory.getUserAgent());
        connection.setConnectTimeout(8000);
        connection.setReadTimeout(8000);
        try {
            if (connection.getResponseCode() >= 400)
                throw new IOException("Response code: " + connection.getResponseCode());
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; )
                    body.write(buffer, 0, n);
            }
            return new String(body.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }
}
