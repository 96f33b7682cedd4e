// Stand-in for ExoPlayer's DefaultDataSourceFactory: holds the user agent the stand-in player fetches playlists with.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory {

    private final String userAgent;

    /**
     * Ignores context and listener; ExoPlayer's uses both.
     */
    public DefaultDataSourceFactory(Context context, String userAgent, DefaultBandwidthMeter listener) {
        this.userAgent = userAgent;
    }

    public String getUserAgent() {
        return userAgent;
    }
}
