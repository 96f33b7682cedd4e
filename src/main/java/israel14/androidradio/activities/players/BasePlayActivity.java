/*
 * Base for the on-demand players. A subclass's onCreate calls super, fills the info bar and calls
 * loadStream, and that answer must pass onStreamAnswer, which keeps the links. Only then may
 * playWithResume start play(), which builds an ExoPlayer on links[linkIndex]. The player listener
 * seeks to seekMs once the stream is ready. On an error it moves to the next link at the same
 * position, and at the end it saves the position, then releases the player and calls
 * onPlaybackEnded. onPause saves the position and frees the player, and onResume rebuilds it from
 * resumeMs, so at most one player exists at a time.
 */
package israel14.androidradio.activities.players;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import israel14.androidradio.R;
import israel14.androidradio.server.ServerApi;
import israel14.androidradio.server.model.request.FavoriteRequest;
import israel14.androidradio.tools.MyContextWrapper;
import israel14.androidradio.tools.SettingManager;
import israel14.androidradio.utils.Constant;
import israel14.androidradio.utils.ImageCacheUtil;
import israel14.androidradio.views.TimeDialog;

/**
 * What the movie, episode and record players share: the screen (play_media_activity), the stream
 * answer's error codes, the resume question, the player driven as LiveChannelsPlayActivity drives
 * it, play/pause, and the position handed to ContinueService when playback is left.
 */
public abstract class BasePlayActivity extends AppCompatActivity {
    /**
     * Five seconds of playback without a key press before the info bar hides.
     */
    private static final long OVERLAY_MS = 5000;

    protected String sid;
    private SharedPreferences logindetails;
    protected TextView tvTitle, tvSubtitle;
    private ImageView ivPicture;
    protected RatingBar ratingBar;
    protected Button btnFavorite;
    private ImageButton btnPlayPause;
    private View overlay, loading;
    private SimpleExoPlayerView playerView;
    private SimpleExoPlayer player;
    /**
     * Stream links from the last accepted answer; linkIndex points at the one playing and is
     * advanced only by onPlayerError.
     */
    private final List<String> links = new ArrayList<>();
    private int linkIndex;
    /** Where playback goes on after onPause released the player; -1 when nothing was playing. */
    private long resumeMs = -1;
    /** Where to go once the stream is ready. */
    private long seekMs;
    /**
     * Runs on the main thread, where hideOverlay touches the view.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable hideOverlay = () -> overlay.setVisibility(View.GONE);

    /** Asks the server for the stream; the answer goes to onStreamAnswer. */
    protected abstract void loadStream();

    /** Queues the position (seconds) of what plays to ContinueService. */
    protected abstract void savePosition(long seconds);

    /** Called once playback has reached its end; the player is already released. */
    protected void onPlaybackEnded() {
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(MyContextWrapper.wrap(newBase, new SettingManager(newBase).getLanguage().toLowerCase()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_media_activity);
        logindetails = getSharedPreferences("logindetails", MODE_PRIVATE);
        sid = logindetails.getString("sid", "");
        playerView = findViewById(R.id.player_view);
        // The built-in controller is off; the overlay and dispatchKeyEvent take its place.
        playerView.setUseController(false);
        playerView.setFocusable(false);
        overlay = findViewById(R.id.player_overlay);
        loading = findViewById(R.id.player_loading);
        tvTitle = findViewById(R.id.player_title);
        tvSubtitle = findViewById(R.id.player_subtitle);
        ivPicture = findViewById(R.id.player_picture);
        ratingBar = findViewById(R.id.player_rating);
        btnFavorite = findViewById(R.id.player_favorite);
        btnPlayPause = findViewById(R.id.player_play_pause);
        btnPlayPause.setOnClickListener(v -> togglePlay());
        // With focus on play/pause, the first OK press toggles playback.
        btnPlayPause.requestFocus();
        updatePlayIcon();
    }

    /** Shows a protocol-relative picture path, or hides the picture when there is none. */
    protected void showPicture(String pic) {
        boolean has = pic != null && !pic.isEmpty() && !pic.equals("null");
        ivPicture.setVisibility(has ? View.VISIBLE : View.GONE);
        if (has)
            ImageCacheUtil.with(this).load("http:" + pic).resize(200, 200)
                    .placeholder(R.drawable.channel_placeholder).into(ivPicture);
    }

    /**
     * Reads a loadvod2.php / loadrecord.php answer. An account that may not watch gets the
     * live player's popups and nothing plays; otherwise the links are kept and true is returned.
     */
    protected boolean onStreamAnswer(String s) {
        // An answer that comes in after the screen began finishing is ignored.
        if (isFinishing())
            return false;
        JSONObject o;
        try {
            o = new JSONObject(s);
        } catch (Exception e) {
            Toast.makeText(this, R.string.stream_not_available, Toast.LENGTH_LONG).show();
            return false;
        }
        // Each of these codes shows its popup and returns before the kept links are touched.
        switch (o.optString("error")) {
            case "101": Constant.showPopup_Error_basic_package(this); return false;
            case "999": Constant.showPopup_Error_expire_package(this); return false;
            case "58403": Constant.showPopup_VPN_Block(this); return false;
            // The freeze popup gets the answer's endtime, converted by Constant.getUnixDate.
            case "998": Constant.showPopup_Error_freeze_package(this, Constant.getUnixDate(this, o.optString("endtime"))); return false;
            case "997": Constant.showPopup_Error_suspend_package(this); return false;
        }
        // Cleared and rewound so a new answer, such as the next movie's, starts at its first link.
        links.clear();
        linkIndex = 0;
        JSONObject results = o.optJSONObject("results");
        JSONArray array = results == null ? null : results.optJSONArray("fulllinks");
        // A missing "results" or "fulllinks" leaves the list empty, and that is reported below.
        for (int i = 0; array != null && i < array.length(); i++)
            links.add(array.optString(i));
        if (links.isEmpty()) {
            Toast.makeText(this, R.string.stream_not_available, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Plays the links kept by onStreamAnswer; with a saved position TimeDialog first asks whether
     * to go on from there, start again or leave (Back on the dialog leaves too).
     */
    protected void playWithResume(int savedSeconds, int lengthSeconds) {
        if (isFinishing())
            return;
        // Zero or a negative position plays from the start without asking.
        if (savedSeconds <= 0) {
            play(0);
            return;
        }
        TimeDialog dialog = new TimeDialog(this, new TimeDialog.OnTimeDialog() {
            @Override
            public void continuePlay() {
                // Seconds become milliseconds in long arithmetic, so large values do not overflow
                // int; 90 s gives 90000 ms.
                play(savedSeconds * 1000L);
            }

            @Override
            public void playFromBegin() {
                play(0);
            }

            @Override
            public void exitFromPlayer() {
                finish();
            }
        }, Math.max(lengthSeconds, savedSeconds), savedSeconds);
        // Cancelling the dialog with Back leaves the player, just as exitFromPlayer does.
        dialog.setOnCancelListener(d -> finish());
        dialog.show();
    }

    private void play(long startMs) {
        // The previous player is freed first, so a retry or a resume never leaves two players
        // running.
        releasePlayer();
        loading.setVisibility(View.VISIBLE);
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        // The buffer holds between 300000 ms (five minutes) and 600000 ms (ten minutes). Playback
        // starts after the user's configured amount, and after a rebuffer it restarts after 5000
        // ms.
        player = ExoPlayerFactory.newSimpleInstance(this, new DefaultTrackSelector(new AdaptiveTrackSelection.Factory(bandwidthMeter)),
                new DefaultLoadControl.Builder()
                        .setBufferDurationsMs(300000, 600000, Constant.getEXOPlaybackBufferMS(logindetails), 5000)
                        .createDefaultLoadControl());
        player.addListener(playerEventListener);
        playerView.setPlayer(player);
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "IsraelTV"), bandwidthMeter);
        // The HLS source is built on the current link, with 1 as its minimum load retry count and
        // no event handler.
        player.prepare(new HlsMediaSource(Uri.parse(links.get(linkIndex)), dataSourceFactory, 1, null, null));
        // The seek waits for STATE_READY in the listener; until then position() reports this
        // target.
        seekMs = startMs;
        player.setPlayWhenReady(true);
        updatePlayIcon();
        showOverlay();
    }

    /** The playing position, or the one it is about to go to (ms). */
    private long position() {
        // A pending seek counts as the position. With seekMs 120000 and the player still at 0, the
        // result is 120000. After READY, seekMs is 0 and the real position is used.
        return player == null ? 0 : Math.max(player.getCurrentPosition(), seekMs);
    }

    private void releasePlayer() {
        if (player != null) {
            // The listener is removed before stop, so the state changes of a player being released
            // reach no handler.
            player.removeListener(playerEventListener);
            player.stop();
            player.release();
            player = null;
        }
    }

    private void togglePlay() {
        // Without a player, for example after every link failed, only the bar is shown.
        if (player != null) {
            player.setPlayWhenReady(!player.getPlayWhenReady());
            updatePlayIcon();
        }
        showOverlay();
    }

    private void updatePlayIcon() {
        btnPlayPause.setImageResource(player != null && player.getPlayWhenReady() ? R.drawable.pause_icon_player : R.drawable.play_icon_player);
    }

    /** Shows the info bar; it hides itself after OVERLAY_MS while playing. */
    private void showOverlay() {
        overlay.setVisibility(View.VISIBLE);
        handler.removeCallbacks(hideOverlay);
        // While paused, no hide is scheduled, so the bar stays up.
        if (player != null && player.getPlayWhenReady())
            handler.postDelayed(hideOverlay, OVERLAY_MS);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int key = event.getKeyCode();
        // Back and every key-up go straight to super, so leaving the screen is never held back.
        if (event.getAction() == KeyEvent.ACTION_DOWN && key != KeyEvent.KEYCODE_BACK) {
            // Play/pause works even while the bar is hidden.
            if (key == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                togglePlay();
                return true;
            }
            // The first key on a hidden bar only brings the bar back.
            boolean hidden = overlay.getVisibility() != View.VISIBLE;
            showOverlay();
            if (hidden) {
                // Focus returns to play/pause, so the next OK toggles playback.
                btnPlayPause.requestFocus();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds only after onPause released a player, and only when links are still kept.
        if (resumeMs >= 0 && player == null && !links.isEmpty())
            play(resumeMs);
        // Reset so a later resume that had no matching pause does not replay.
        resumeMs = -1;
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(hideOverlay);
        if (player != null) {
            // Read before releasePlayer, which sets player to null; resumeMs also marks that
            // playback should come back.
            resumeMs = position();
            // Integer division drops the remainder; 95999 ms is saved as 95 s.
            savePosition(resumeMs / 1000);
            releasePlayer();
        }
    }

    private final Player.EventListener playerEventListener = new Player.DefaultEventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // The spinner shows only while buffering and hides in every other state.
            loading.setVisibility(playbackState == Player.STATE_BUFFERING ? View.VISIBLE : View.GONE);
            if (playbackState == Player.STATE_READY) {
                // The saved position applies once the stream is ready.
                if (seekMs > 0)
                    player.seekTo(seekMs);
                // Cleared so later READY transitions, after a rebuffer, do not jump back to the
                // saved spot.
                seekMs = 0;
                updatePlayIcon();
                showOverlay();
            } else if (playbackState == Player.STATE_ENDED && player != null) {
                // The position is read before the release below, which sets player to null.
                savePosition(player.getCurrentPosition() / 1000);
                releasePlayer();
                onPlaybackEnded();
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // The next link takes over from the same position, as the live player falls back.
            if (++linkIndex < links.size()) {
                // position() is evaluated as the argument before play() releases the failing
                // player.
                play(position());
            } else {
                releasePlayer();
                loading.setVisibility(View.GONE);
                showOverlay();
                Toast.makeText(BasePlayActivity.this, R.string.stream_not_available, Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Adds (act 1) or removes (act 11) a VOD item of kind stfor (2 movie, 3 TV show) from the
     * favourites; done runs with the new state once the server answered "error":"0".
     */
    public static void toggleFavorite(Activity activity, String stfor, String vodid, boolean isFav, FavoriteDone done) {
        FavoriteRequest request = new FavoriteRequest();
        request.sid = activity.getSharedPreferences("logindetails", MODE_PRIVATE).getString("sid", "");
        request.stfor = stfor;
        // act 11 removes an item already in the favourites, and act 1 adds one.
        request.act = isFav ? "11" : "1";
        // Channel and time stay empty because a VOD item is identified by vodid alone.
        request.ch = "";
        request.dateTime = "";
        request.vodid = vodid;
        ServerApi.General.favoriteCall(activity, request, s -> {
            try {
                // Any answer other than "error":"0", or one that fails to parse, ends silently: no
                // toast and no callback.
                if (!"0".equals(new JSONObject(s).optString("error")))
                    return;
            } catch (Exception e) {
                return;
            }
            Toast.makeText(activity, isFav ? R.string.successfully_removed_favorites : R.string.successfully_added_favorites, Toast.LENGTH_SHORT).show();
            // The callback receives the state after the change, the opposite of isFav.
            done.onDone(!isFav);
        });
    }

    public interface FavoriteDone {
        void onDone(boolean isFav);
    }
}
