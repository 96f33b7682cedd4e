// Stand-in for ExoPlayer's SimpleExoPlayer: decodes and draws nothing; it fetches the HLS playlist and keeps the position on a clock.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * prepare() fetches the playlist on a worker thread; on the main thread the listeners then hear
 * STATE_READY when it is one ("#EXTM3U..."), else onPlayerError. While ready and playing the
 * position runs with SystemClock.elapsedRealtime(); a playlist that ends (#EXT-X-ENDLIST) has the
 * length of its segments, and playing to it reports STATE_ENDED.
 */
public class SimpleExoPlayer implements Player {

    /** ExoPlayer's C.TIME_UNSET: the duration of a live stream. */
    private static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final DefaultLoadControl loadControl;
    private final Runnable endCheck = this::checkEnded;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private int repeatMode = REPEAT_MODE_OFF;
    /** Counts prepare/stop/release calls, so that a playlist arriving for an older one is dropped. */
    private int loadId;
    private long durationMs = TIME_UNSET;
    /** What the playlist lists, the most that can be buffered ahead. */
    private long playlistMs;
    /** The position when the clock last started or stopped, and that clock time. */
    private long positionMs;
    private long clockMs;

    SimpleExoPlayer(DefaultLoadControl loadControl) {
        this.loadControl = loadControl;
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    // Nothing is decoded, so there are no video events to report.
    public void setVideoDebugListener(VideoRendererEventListener listener) {
    }

    public void prepare(HlsMediaSource mediaSource) {
        final int id = ++loadId;
        handler.removeCallbacks(endCheck);
        state = STATE_IDLE;
        durationMs = TIME_UNSET;
        setPosition(0);
        new Thread(() -> {
            String playlist = null;
            IOException error = null;
            try {
                playlist = mediaSource.loadPlaylist();
            } catch (IOException e) {
                error = e;
            }
            String body = playlist;
            IOException failure = error;
            handler.post(() -> loaded(id, body, failure));
        }, "ExoPlayer stand-in").start();
    }

    private void loaded(int id, String playlist, IOException error) {
        if (id != loadId)
            return;
        if (playlist == null || !playlist.startsWith("#EXTM3U") || !readPlaylist(playlist)) {
            ExoPlaybackException e = new ExoPlaybackException(error != null ? error.getMessage() : "Not an HLS playlist", error);
            for (EventListener listener : listeners)
                listener.onPlayerError(e);
            return;
        }
        setPosition(0);
        state = STATE_READY;
        notifyState();
        scheduleEndCheck();
    }

    /** Sums the #EXTINF durations; false when one is not a number. */
    private boolean readPlaylist(String playlist) {
        long total = 0;
        // A master playlist's variant lines are not followed as ExoPlayer follows them, so it has
        // no #EXTINF and counts as live with 0 ms listed.
        for (String line : playlist.split("\n")) {
            if (!line.startsWith("#EXTINF:"))
                continue;
            try {
                total += (long) (Double.parseDouble(line.substring(8).split(",")[0].trim()) * 1000);
            } catch (NumberFormatException e) {
                return false;
            }
        }
        playlistMs = total;
        durationMs = playlist.contains("#EXT-X-ENDLIST") ? total : TIME_UNSET;
        return true;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady)
            return;
        setPosition(getCurrentPosition());
        this.playWhenReady = playWhenReady;
        if (state != STATE_IDLE)
            notifyState();
        scheduleEndCheck();
    }

    public void setRepeatMode(int repeatMode) {
        // Listeners hear no onRepeatModeChanged here, unlike ExoPlayer.
        this.repeatMode = repeatMode;
    }

    public void seekTo(long positionMs) {
        setPosition(Math.max(0, durationMs == TIME_UNSET ? positionMs : Math.min(positionMs, durationMs)));
        for (EventListener listener : listeners) {
            listener.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK);
            listener.onSeekProcessed();
        }
        if (state == STATE_ENDED && this.positionMs < durationMs) {
            state = STATE_READY;
            notifyState();
        }
        scheduleEndCheck();
    }

    public void stop() {
        loadId++;
        handler.removeCallbacks(endCheck);
        setPosition(getCurrentPosition());
        if (state == STATE_IDLE)
            return;
        state = STATE_IDLE;
        notifyState();
    }

    public void release() {
        listeners.clear();
        stop();
    }

    public long getCurrentPosition() {
        long position = positionMs + (playing() ? SystemClock.elapsedRealtime() - clockMs : 0);
        return durationMs == TIME_UNSET ? position : Math.min(position, durationMs);
    }

    /** TIME_UNSET (Long.MIN_VALUE + 1) for a live playlist or before one has loaded. */
    public long getDuration() {
        // ExoPlayer gives a live stream the length of its current window; here a live playlist has
        // no duration.
        return durationMs;
    }

    public long getBufferedPosition() {
        long position = getCurrentPosition();
        if (state == STATE_IDLE)
            return position;
        // Nothing is loaded ahead, so unlike ExoPlayer this is worked out, not measured: 30000 ms
        // played, a 50000 ms cap and a 12000 ms playlist give 42000 ms, cut to the duration when
        // known.
        long buffered = position + Math.min(loadControl.maxBufferMs, playlistMs);
        return durationMs == TIME_UNSET ? buffered : Math.min(buffered, durationMs);
    }

    private boolean playing() {
        return state == STATE_READY && playWhenReady;
    }

    private void setPosition(long positionMs) {
        this.positionMs = positionMs;
        clockMs = SystemClock.elapsedRealtime();
    }

    private void notifyState() {
        for (EventListener listener : listeners)
            listener.onPlayerStateChanged(playWhenReady, state);
    }

    private void scheduleEndCheck() {
        handler.removeCallbacks(endCheck);
        if (playing() && durationMs != TIME_UNSET)
            handler.postDelayed(endCheck, Math.max(0, durationMs - getCurrentPosition()));
    }

    private void checkEnded() {
        if (!playing() || getCurrentPosition() < durationMs) {
            scheduleEndCheck();
            return;
        }
        if (repeatMode != REPEAT_MODE_OFF) {
            // ExoPlayer reports a repeat as a period transition; this reports a seek.
            seekTo(0);
            return;
        }
        setPosition(durationMs);
        state = STATE_ENDED;
        notifyState();
    }
}
