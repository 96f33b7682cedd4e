// Stand-in for ExoPlayer's TrackSelectionArray: only a parameter type of Player.EventListener here.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
