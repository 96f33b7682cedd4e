/*
 * Robolectric tests that drive LiveChannelsPlayActivity the way a remote control does, by
 * launching it with channel extras and dispatching key events, then checking its overlay, channel
 * wheel, popups, favourites and the ExoPlayer it holds against what ApiServer answers. The
 * activity keeps its playback state in static fields, so each test first resets them and logs in.
 * play() marks the account paid, opens the player and waits until both the schedule overlay and
 * playback are up. open() alone leaves payment untouched, so the refusal popups can be reached.
 * Playback counts as running when the static played-channel id matches and the player has buffered
 * past its position.
 */
package israel14.androidradio.player;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.SimpleExoPlayer;

import israel14.androidradio.AppTestCase;
import israel14.androidradio.R;
import israel14.androidradio.activities.HomeActivity;
import israel14.androidradio.activities.players.LiveChannelsPlayActivity;
import israel14.androidradio.fragments.AllChannelsFragment;
import israel14.androidradio.tools.SettingManager;
import israel14.androidradio.utils.Constant;
import israel14.androidradio.utils.Wheel.WheelVerticalView;
import israel14.androidradio.views.MenuDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import stub.api.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Key handling is asynchronous, so the tests advance the main looper with after() or poll with
 * waitFor() before asserting.
 */
public class LivePlayerTest extends AppTestCase {

    /**
     * Runs before every test because the statics below outlive a single activity and would
     * otherwise carry the previous test's channel and position into the next one.
     */
    @Before
    public void resetPlayerState() {
        // Cleared so that playing() cannot match a channel played by an earlier test.
        LiveChannelsPlayActivity.flag_channle_id_played = "";
        LiveChannelsPlayActivity.selected_channel_position_default = 0;
        LiveChannelsPlayActivity.right_pressed = 1;
        AllChannelsFragment.is_radio = "0";
        // Every test acts as this account; ApiServer calls below use the same name to set its
        // payment, errors and favourites.
        logIn("david");
    }

    /** Opens the player as the live tab does. */
    private LiveChannelsPlayActivity open(String id, String chid) {
        // CHANNEL_ID is the stream id (such as "101") and MAIN_CH_ID the number the viewer types
        // (such as "1"); the icon path is built from the id, so "101" gives "/ch/101.png".
        Intent intent = new Intent(app, LiveChannelsPlayActivity.class)
                .putExtra(LiveChannelsPlayActivity.CHANNEL_ID, id)
                .putExtra(LiveChannelsPlayActivity.MAIN_CH_ID, chid)
                .putExtra(LiveChannelsPlayActivity.CH_ICON, "/ch/" + id + ".png");
        return launch(LiveChannelsPlayActivity.class, intent);
    }

    private LiveChannelsPlayActivity play(String id, String chid) {
        // Paying first keeps the stream from being refused with the expired-package popup that the
        // unpaid test expects.
        ApiServer.setPaid("david", true);
        LiveChannelsPlayActivity a = open(id, chid);
        // The start time is filled only once the schedule has answered, so this wait also orders
        // the overlay before the playback check.
        waitFor("the overlay", () -> !text(a, R.id.start_time).isEmpty());
        waitFor("playback", () -> playing(a, id));
        return a;
    }

    /**
     * Reads a private field by reflection; a missing or renamed field becomes an AssertionError so
     * the test fails with the cause instead of declaring checked exceptions.
     */
    private static Object field(LiveChannelsPlayActivity a, String name) {
        try {
            java.lang.reflect.Field f = LiveChannelsPlayActivity.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(a);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static SimpleExoPlayer player(LiveChannelsPlayActivity a) {
        // Stays null until a stream has been accepted, which the popup tests assert.
        return (SimpleExoPlayer) field(a, "player");
    }

    /** The channel's stream answered and the stand-in player is READY (it buffers ahead only then). */
    private static boolean playing(LiveChannelsPlayActivity a, String id) {
        SimpleExoPlayer p = player(a);
        // Both conditions are needed: the id alone is set when the stream answers, even if nothing
        // is buffering yet.
        return id.equals(LiveChannelsPlayActivity.flag_channle_id_played) && p != null
                && p.getBufferedPosition() > p.getCurrentPosition();
    }

    private static String text(LiveChannelsPlayActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void press(LiveChannelsPlayActivity a, int key) {
        // Down and up are both sent, as a real key press would be; handlers that act on release
        // would otherwise never fire.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        waitFor("the key", () -> true);
    }

    private static void after(long ms) {
        // Moves the paused main looper's clock forward, running every delayed task that falls due,
        // such as the channel-number timer and the OK-press delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String title(Map<String, Object> show) {
        String year = (String) show.get("year");
        // Mirrors how the overlay titles a show: a name "N" with year "Y" gives "N (Y)", and an
        // empty year gives just "N".
        return show.get("name") + (year.isEmpty() ? "" : " (" + year + ")");
    }

    private static String popupMessage() {
        // Throws if no alert has been shown yet, so callers wait for the dialog first.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void watchingAChannelShowsItAndTheProgrammeOnAir() {
        LiveChannelsPlayActivity a = play("101", "1");
        // The first schedule entry is the programme on air when the channel opens.
        Map<String, Object> onAir = ApiServer.schedule("101", false).get(0);
        String start = (String) onAir.get("time");
        int length = Integer.parseInt((String) onAir.get("lengthtime"));
        assertEquals("חדשות 1", text(a, R.id.tv_channel_name));
        assertEquals("1", text(a, R.id.tv_no_of_channel_remote));
        assertTrue(((ImageView) a.findViewById(R.id.Iv_channel_played)).getDrawable() != null);
        assertEquals(title(onAir), text(a, R.id.tv_title_of_show));
        assertEquals(start, text(a, R.id.start_time));
        // The end time is the start plus lengthtime, computed with the same helper the app uses.
        assertEquals(Constant.getTimeByAdding(length, start), text(a, R.id.end_time));
        assertEquals(onAir.get("description"), text(a, R.id.tv_description_of_show));
        assertEquals(a.getString(R.string.genre) + " " + onAir.get("genre"), text(a, R.id.genre));
        SeekBar bar = a.findViewById(R.id.progress_state);
        assertTrue(shown(bar));
        // Text times compare as strings, so a show that runs past midnight has an end that sorts
        // before its start and skips the check; otherwise a length of 60 gives a maximum of 36000.
        if (start.compareTo(text(a, R.id.end_time)) < 0)
            assertEquals(length * 600, bar.getMax());
    }

    @Test
    public void withNoFreeDiskSpaceThePlayerClosesCleanly() throws Exception {
        // A cache directory that cannot exist has no usable space.
        Path cache = app.getCacheDir().toPath();
        // Sorting in reverse puts children before their parents, so each directory is empty when
        // it is deleted and the cache folder itself goes last.
        try (Stream<Path> files = Files.walk(cache)) {
            files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        }
        // The link can be created only because the folder is gone; its target does not exist, so
        // the cache path reports no usable space.
        Files.createSymbolicLink(cache, Paths.get("/nonexistent/disk"));
        try {
            Intent intent = new Intent(app, LiveChannelsPlayActivity.class).putExtra(LiveChannelsPlayActivity.CHANNEL_ID, "101");
            // Only create() runs, because the activity is expected to finish from within onCreate.
            ActivityController<LiveChannelsPlayActivity> player = Robolectric.buildActivity(LiveChannelsPlayActivity.class, intent).create();
            assertTrue(player.get().isFinishing());
            assertEquals(player.get().getString(R.string.low_disk_space), ShadowToast.getTextOfLatestToast());
            // Destroying the controller ends the finished activity before the next test starts.
            player.destroy();
        } finally {
            // In finally so the dangling link is removed even when an assertion fails.
            Files.delete(cache);
        }
    }

    @Test
    public void anUnpaidAccountGetsTheExpiredPopupAndNoPlaybackWhoseOkClosesThePlayer() {
        // open() rather than play(): the account is never marked paid here, so the stream request
        // is refused.
        LiveChannelsPlayActivity a = open("101", "1");
        waitFor("the popup", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(a.getString(R.string.popup_expire_package), popupMessage());
        assertNull(player(a));
        // The positive button is the popup's OK; the activity finishes after the dialog's handler
        // runs.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the player to close", a::isFinishing);
    }

    @Test
    public void theOtherStreamCodesEachShowTheirPopup() {
        // Each code is set as the account's stream error and must map to its own popup text,
        // checked in turn.
        String[] codes = {"101", "997", "998", "58403"};
        for (String code : codes) {
            // Clears the shadow's record so getLatestAlertDialog cannot return the popup from the
            // previous code.
            ShadowAlertDialog.reset();
            ApiServer.setStreamError("david", code);
            // Seven days (604800 seconds) from now, formatted as the app formats the freeze end,
            // taken just before opening so the two dates agree.
            String frozenUntil = Constant.getUnixDate(app, String.valueOf(System.currentTimeMillis() / 1000 + 7 * 86400L));
            LiveChannelsPlayActivity a = open("101", "1");
            waitFor("the popup", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
            String expected = code.equals("101") ? a.getString(R.string.popup_basic_package)
                    : code.equals("997") ? a.getString(R.string.popup_suspend_package)
                    : code.equals("998") ? a.getString(R.string.popup_freeze_package, frozenUntil)
                    : a.getString(R.string.popup_vpn_block);
            // The code is the assertion message, so a failure names which code showed the wrong
            // popup.
            assertEquals(code, expected, popupMessage());
            assertNull(code, player(a));
        }
    }

    @Test
    public void upAndDownMoveTheWheelAndOkPlaysTheHighlightedChannel() {
        LiveChannelsPlayActivity a = play("101", "1");
        WheelVerticalView wheel = a.findViewById(R.id.list_channel);
        // The wheel lists channels last to first, so channel 1 of the list sits at item 9.
        assertEquals(9, wheel.getCurrentItem());
        // The first UP only reveals the wheel; the highlighted number stays at 1.
        press(a, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(shown(wheel));
        assertEquals("1", text(a, R.id.tv_no_of_channel_remote));
        press(a, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("בידור 2", text(a, R.id.tv_channel_name));
        assertEquals("2", text(a, R.id.tv_no_of_channel_remote));
        assertEquals(8, wheel.getCurrentItem());
        // Moving the highlight does not switch the stream; only OK does.
        assertTrue(playing(a, "101"));
        press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor("channel 2 to play", () -> playing(a, "102"));
        assertEquals(ApiServer.schedule("102", false).get(0).get("time"), text(a, R.id.start_time));
    }

    @Test
    public void aChannelWithANullNumberCountsAsZero() {
        // Replaces the channel list with two entries, the second having a null number, to check
        // that the list still loads and orders.
        ApiServer.setReply("channels.php", "[{\"id\":\"101\",\"chid\":\"1\"},{\"id\":\"501\",\"chid\":null}]");
        LiveChannelsPlayActivity a = play("101", "1");
        // The wheel lists the channels last to first: 101 comes after 501 (0).
        assertEquals(0, ((WheelVerticalView) a.findViewById(R.id.list_channel)).getCurrentItem());
    }

    @Test
    public void downFromTheFirstChannelWrapsToTheLast() {
        LiveChannelsPlayActivity a = play("101", "1");
        // As with UP, the first press shows the wheel and the second moves it, here wrapping from
        // the first channel to the last.
        press(a, KeyEvent.KEYCODE_DPAD_DOWN);
        press(a, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("103", text(a, R.id.tv_no_of_channel_remote));
        assertEquals(0, ((WheelVerticalView) a.findViewById(R.id.list_channel)).getCurrentItem());
        // The highlighted channel's schedule is answered before the next test starts.
        waitFor("the schedule", () -> shown(a.findViewById(R.id.epg_live_time)));
    }

    @Test
    public void digitsJumpToThatChannelFourSecondsAfterTheLastOne() {
        LiveChannelsPlayActivity a = play("101", "1");
        // Digits gather into one number while each follows the last within four seconds: "1", then
        // "2" three seconds later, gives "12".
        press(a, KeyEvent.KEYCODE_1);
        after(3000);
        press(a, KeyEvent.KEYCODE_2);
        assertEquals("12", text(a, R.id.text_channel_number));
        // The timer restarts from the last digit, so 3900 ms after it the old channel still plays;
        // the switch comes at the full 4000 ms.
        after(3900);
        assertEquals("101", LiveChannelsPlayActivity.channelId);
        after(100);
        // Channel number 12 belongs to stream id 202 in ApiServer's channel list.
        waitFor("channel 12 to play", () -> playing(a, "202"));
        assertEquals("12", text(a, R.id.tv_no_of_channel_remote));
    }

    @Test
    public void aNumberNoChannelHasClears() {
        LiveChannelsPlayActivity a = play("101", "1");
        // No channel has the number 99, so after the timeout the entry is dropped and playback
        // stays on channel 101.
        press(a, KeyEvent.KEYCODE_9);
        press(a, KeyEvent.KEYCODE_9);
        after(4000);
        assertEquals("", text(a, R.id.text_channel_number));
        assertFalse(shown(a.findViewById(R.id.layout_channel_number)));
        assertTrue(playing(a, "101"));
    }

    @Test
    public void leftWalksTheScheduleInHebrewEndingWithNoMoreAndRightGoesBack() {
        // In the Hebrew layout the keys are mirrored: RIGHT steps back in time and LEFT forward.
        LiveChannelsPlayActivity a = play("101", "1");
        List<Map<String, Object>> schedule = ApiServer.schedule("101", false);
        // There is nothing before the show on air, so RIGHT keeps the title and shows the no-more
        // toast.
        press(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(title(schedule.get(0)), text(a, R.id.tv_title_of_show));
        assertEquals(a.getString(R.string.no_more_schedule_available), ShadowToast.getTextOfLatestToast());
        // Reset so the assertNull after the walk proves that no step inside the schedule raised
        // the toast.
        ShadowToast.reset();
        for (int i = 1; i < schedule.size(); i++) {
            press(a, KeyEvent.KEYCODE_DPAD_LEFT);
            assertEquals(title(schedule.get(i)), text(a, R.id.tv_title_of_show));
            assertEquals(schedule.get(i).get("time"), text(a, R.id.start_time));
        }
        assertNull(ShadowToast.getTextOfLatestToast());
        // One step past the last entry brings the toast back, and the following RIGHT returns to
        // the previous show.
        press(a, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(a.getString(R.string.no_more_schedule_available), ShadowToast.getTextOfLatestToast());
        press(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(title(schedule.get(schedule.size() - 2)), text(a, R.id.tv_title_of_show));
    }

    @Test
    public void inEnglishRightWalksForward() {
        // English layout: RIGHT now steps forward, to the second schedule entry.
        new SettingManager(app).setLanguage(SettingManager.Language.en);
        LiveChannelsPlayActivity a = play("101", "1");
        press(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(ApiServer.schedule("101", false).get(1).get("name"), text(a, R.id.tv_title_of_show));
    }

    @Test
    public void twoQuickOksOnTheShowOnAirAddThenRemoveTheFavourite() {
        LiveChannelsPlayActivity a = play("101", "1");
        assertEquals(a.getString(R.string.add_to_favorite), text(a, R.id.add_fav_text));
        // Two OKs close together on the show on air toggle the favourite instead of pausing;
        // after(1000) lets the wait for a second press run out.
        press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        after(1000);
        waitFor("the favourite", () -> a.getString(R.string.remove_from_favorite).equals(text(a, R.id.add_fav_text)));
        assertEquals(List.of("101"), ApiServer.favourites("david", "0"));
        // The double press must not leave playback paused.
        assertTrue(player(a).getPlayWhenReady());
        press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        after(1000);
        waitFor("the removal", () -> a.getString(R.string.add_to_favorite).equals(text(a, R.id.add_fav_text)));
        assertEquals(List.of(), ApiServer.favourites("david", "0"));
    }

    @Test
    public void onALaterShowTwoOksOpenTheMenuWhoseFavouriteRowAdds() {
        LiveChannelsPlayActivity a = play("101", "1");
        // One LEFT moves to a later show, where the same double OK opens the menu dialog instead
        // of toggling the favourite.
        press(a, KeyEvent.KEYCODE_DPAD_LEFT);
        press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu instanceof MenuDialog && menu.isShowing());
        menu.findViewById(R.id.menu_favorite_row).performClick();
        after(1000);
        waitFor("the favourite", () -> ApiServer.favourites("david", "0").contains("101"));
        // The dialog's own label switches to the remove text once the server accepts the
        // favourite.
        waitFor("the menu text", () -> a.getString(R.string.remove_from_favorite).equals(((MenuDialog) menu).addFavText.getText().toString()));
    }

    @Test
    public void oneOkOnThePlayingChannelPausesAndTheNextResumes() {
        LiveChannelsPlayActivity a = play("101", "1");
        // A single OK pauses once the double-press window has passed, and the play icon shows; the
        // next single OK resumes and shows the stop icon.
        press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        after(1000);
        assertFalse(player(a).getPlayWhenReady());
        assertTrue(shown(a.findViewById(R.id.playicon)));
        press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        after(1000);
        assertTrue(player(a).getPlayWhenReady());
        assertTrue(shown(a.findViewById(R.id.stopicon)));
        // Single presses never touch the favourites.
        assertEquals(List.of(), ApiServer.favourites("david", "0"));
    }

    @Test
    public void aFailingLinkMovesOnToTheNext() {
        // The first of channel 101's links fails; play() still returning shows the next link was
        // used.
        ApiServer.failLinks("101", 1);
        play("101", "1");
    }

    @Test
    public void aNewChannelTriesItsLinksFromTheFirst() {
        // Each channel's first link fails, so if the index were carried over from channel 101
        // (already 1) the new channel would start at 2; a result of 1 means it began again at 0.
        ApiServer.failLinks("101", 1);
        ApiServer.failLinks("102", 1);
        LiveChannelsPlayActivity a = play("101", "1");
        press(a, KeyEvent.KEYCODE_2);
        after(4000);
        waitFor("channel 2 to play", () -> playing(a, "102"));
        assertEquals(1, field(a, "linkIndex"));
    }

    @Test
    public void whenEveryLinkFailsAndTheFirstIsRefusedTheReconnectAlertShows() {
        ApiServer.setPaid("david", true);
        // All three links fail; making the account unpaid after the stream answered means the
        // retry of the first link is refused, which brings up the reconnect alert instead of an
        // expiry popup.
        ApiServer.failLinks("101", 3);
        LiveChannelsPlayActivity a = open("101", "1");
        waitFor("the stream answer", () -> "101".equals(LiveChannelsPlayActivity.flag_channle_id_played));
        ApiServer.setPaid("david", false);
        waitFor("the alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(a.getString(R.string.reconnect_continue_watching), popupMessage());
        // The negative button declines reconnecting and closes the player.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor("the player to close", a::isFinishing);
    }

    @Test
    public void backCancelsADigitThenHidesTheOverlayThenCloses() {
        LiveChannelsPlayActivity a = play("101", "1");
        // BACK while a digit is pending cancels it: after the four seconds the number shows the
        // current channel and no switch happens.
        press(a, KeyEvent.KEYCODE_2);
        press(a, KeyEvent.KEYCODE_BACK);
        after(4000);
        assertEquals("1", text(a, R.id.text_channel_number));
        assertEquals("101", LiveChannelsPlayActivity.channelId);
        assertTrue(shown(a.findViewById(R.id.container_modified_livechannels)));
        // With no digit pending, BACK hides the overlay first and only a further BACK finishes the
        // activity.
        press(a, KeyEvent.KEYCODE_BACK);
        assertFalse(shown(a.findViewById(R.id.container_modified_livechannels)));
        assertFalse(a.isFinishing());
        press(a, KeyEvent.KEYCODE_BACK);
        assertTrue(a.isFinishing());
    }

    @Test
    public void theRecordsButtonOpensHomeOnTheChannelsRecords() {
        LiveChannelsPlayActivity a = play("101", "1");
        a.findViewById(R.id.epg_move_to_record_mode).performClick();
        // nextStartedActivity returns the intent the button started; it is inspected without
        // launching Home.
        Intent next = nextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("record", next.getStringExtra("go_to"));
        assertEquals("101", next.getStringExtra("channel_id"));
    }

    @Test
    public void aNetworkChangeShowsTheConnectionNote() {
        LiveChannelsPlayActivity a = play("101", "1");
        // The original network is saved so it can be restored for the "on" half and for later
        // tests.
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = manager.getActiveNetworkInfo();
        TextView note = a.findViewById(R.id.text_connection_state);
        shadowOf(manager).setActiveNetworkInfo(null);
        // The activity reacts to the connectivity broadcast, reading the active network the shadow
        // now reports.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("the off note", () -> shown(note) && note.getText().toString().equals(a.getString(R.string.internet_connection_off_small_message)));
        shadowOf(manager).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("the on note", () -> shown(note) && note.getText().toString().equals(a.getString(R.string.internet_connection_on_small_message)));
    }
}
