// Stand-in for ExoPlayer's Timeline: only a parameter type of Player.EventListener here.
package com.google.android.exoplayer2;

public final class Timeline {
}
