// Stand-in for ExoPlayer's DecoderCounters: only a parameter type of VideoRendererEventListener here.
package com.google.android.exoplayer2.decoder;

public final class DecoderCounters {
}
