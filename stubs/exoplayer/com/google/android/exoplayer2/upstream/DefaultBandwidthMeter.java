// Stand-in for ExoPlayer's DefaultBandwidthMeter: the stand-in player measures nothing.
package com.google.android.exoplayer2.upstream;

/**
 * Implements neither BandwidthMeter nor TransferListener, unlike ExoPlayer's class.
 */
public final class DefaultBandwidthMeter {
}
