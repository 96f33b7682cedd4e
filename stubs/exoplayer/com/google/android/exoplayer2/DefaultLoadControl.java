// Stand-in for ExoPlayer's DefaultLoadControl: the stand-in player buffers nothing, so only the cap on what counts as buffered is kept.
package com.google.android.exoplayer2;

public final class DefaultLoadControl {

    final int maxBufferMs;

    private DefaultLoadControl(int maxBufferMs) {
        this.maxBufferMs = maxBufferMs;
    }

    public static final class Builder {

        private int maxBufferMs = 50000;

        /**
         * Keeps only maxBufferMs, where ExoPlayer uses and checks all four.
         */
        public Builder setBufferDurationsMs(int minBufferMs, int maxBufferMs, int bufferForPlaybackMs, int bufferForPlaybackAfterRebufferMs) {
            this.maxBufferMs = maxBufferMs;
            return this;
        }

        public DefaultLoadControl createDefaultLoadControl() {
            return new DefaultLoadControl(maxBufferMs);
        }
    }
}
