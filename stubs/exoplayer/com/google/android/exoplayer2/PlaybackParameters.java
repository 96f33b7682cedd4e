// Stand-in for ExoPlayer's PlaybackParameters: only a parameter type of Player.EventListener here.
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}
