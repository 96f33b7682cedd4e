// Stand-in for ExoPlayer's ExoPlaybackException: why the stand-in player could not play a playlist.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {

    /**
     * Carries no error type, unlike ExoPlayer's.
     */
    ExoPlaybackException(String message, Throwable cause) {
        super(message, cause);
    }
}
