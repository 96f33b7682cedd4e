// Stand-in for ExoPlayer's Format: only a parameter type of VideoRendererEventListener here.
package com.google.android.exoplayer2;

public final class Format {
}
