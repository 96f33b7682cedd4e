// Stand-in for ExoPlayer's DefaultTrackSelector: the stand-in player has no tracks to choose between.
package com.google.android.exoplayer2.trackselection;

public final class DefaultTrackSelector {

    /**
     * The factory is ignored.
     */
    public DefaultTrackSelector(AdaptiveTrackSelection.Factory trackSelectionFactory) {
    }
}
