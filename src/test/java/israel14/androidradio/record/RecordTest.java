/*
 * Robolectric tests of the record flow, run against the ApiServer the app talks to and logged in
 * as "david". Home's record tab builds one row per channel group with a card per channel. OK on a
 * card opens LoadRecordListActivity with that channel's past programmes from ApiServer.schedule.
 * Key presses pick a row and start RecordsPlayActivity, which asks whether to resume when a
 * position was saved with ServerApi.Reminder.setRecordTime. Positions the player leaves are queued
 * in ContinueService and later sent to the server, so a test must create the service and advance
 * the clock to see them arrive.
 */
package israel14.androidradio.record;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewRootImpl;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import israel14.androidradio.AppTestCase;
import israel14.androidradio.R;
import israel14.androidradio.activities.HomeActivity;
import israel14.androidradio.activities.players.LiveChannelsPlayActivity;
import israel14.androidradio.activities.players.RecordsPlayActivity;
import israel14.androidradio.fragments.AllChannelsFragment;
import israel14.androidradio.fragments.record.LoadRecordListFragment;
import israel14.androidradio.server.ServerApi;
import israel14.androidradio.services.ContinueService;
import israel14.androidradio.utils.Constant;
import israel14.androidradio.v2.model.Card;
import israel14.androidradio.v2.record.LoadRecordListActivity;
import israel14.androidradio.v2.record.NewRecordFragment;
import israel14.androidradio.views.TimeDialog;
import stub.api.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RecordTest extends AppTestCase {

    /**
     * Session id returned by logIn in reset; savePosition needs it to store a position on the
     * server for this user.
     */
    private String sid;

    @Before
    public void reset() {
        // These are static fields the app shares between screens, so without clearing them a value
        // left by one test would be seen by the next.
        Constant.ALL_CHANNELS.clear();
        LoadRecordListFragment.LoadScheduleRecordsList = new ArrayList<>();
        AllChannelsFragment.channel_name = "";
        // ContinueService keeps its timer and queued positions statically, so they are cancelled
        // and emptied here; the tests later read getItems().get(0) and expect this test's
        // position.
        ContinueService.cancel();
        ContinueService.timer = null;
        ContinueService.deleteItems();
        // Logging in comes last, after all shared state is cleared.
        sid = logIn("david");
    }

    private static void press(Activity activity, int key) {
        // A full down and up pair, as a remote sends it; some handlers act only on one of the two.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        // The condition is already true; the call is there so whatever the key posted is handled
        // before the caller checks the result.
        waitFor("the key", () -> true);
    }

    private static void pressOk(Activity activity, View view) {
        // DPAD_CENTER acts on the focused view, so focus must be on the card before the press.
        view.requestFocus();
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
    }

    private NewRecordFragment recordTab() {
        // The "click" extra makes Home open straight on its record tab.
        HomeActivity home = launch(HomeActivity.class, new Intent().putExtra("click", "layout_Record"));
        NewRecordFragment tab = (NewRecordFragment) home.getSupportFragmentManager().findFragmentById(R.id.fram_container);
        // The channel rows arrive after a server reply, so the tab is empty until then.
        waitFor("the channel rows", () -> tab.getAdapter().size() > 0);
        return tab;
    }

    private static List<String> cards(NewRecordFragment tab, int row) {
        List<String> titles = new ArrayList<>();
        ListRow listRow = (ListRow) tab.getAdapter().get(row);
        // Titles are taken in adapter order, which is the order the cards are shown.
        for (int i = 0; i < listRow.getAdapter().size(); i++)
            titles.add(((Card) listRow.getAdapter().get(i)).getTitle());
        return titles;
    }

    /** The record list of the tab's first row's second channel (102), opened with OK on its card. */
    private LoadRecordListActivity channelRecords() throws Exception {
        NewRecordFragment tab = recordTab();
        ListRowPresenter.ViewHolder row = (ListRowPresenter.ViewHolder) tab.getRowsSupportFragment().findRowViewHolderByPosition(0);
        pressOk(tab.getActivity(), row.getGridView().findViewHolderForAdapterPosition(1).itemView);
        // follow turns the intent the card started into the running list activity.
        LoadRecordListActivity list = follow(nextStartedActivity());
        ListView rows = list.findViewById(R.id.record_list);
        // The programmes load asynchronously, so the list is empty at first.
        waitFor("the records", () -> rows.getCount() > 0);
        return list;
    }

    /** Enters the list with Down, goes down to the row and presses OK on it: the player it starts. */
    private ActivityController<RecordsPlayActivity> watch(LoadRecordListActivity list, int index) {
        ListView rows = list.findViewById(R.id.record_list);
        // The first Down only moves focus from the menu into the list, selecting row 0; each
        // further Down moves the selection one row.
        if (!rows.hasFocus())
            press(list, KeyEvent.KEYCODE_DPAD_DOWN);
        while (rows.getSelectedItemPosition() < index)
            press(list, KeyEvent.KEYCODE_DPAD_DOWN);
        press(list, KeyEvent.KEYCODE_DPAD_CENTER);
        // setup runs create, start and resume; the controller is returned so tests can later drive
        // pause, stop and destroy themselves.
        return Robolectric.buildActivity(RecordsPlayActivity.class, nextStartedActivity()).setup();
    }

    private TimeDialog resumeQuestion() {
        // Both checks are needed because a TimeDialog from an earlier step may still be the latest
        // dialog after being dismissed.
        waitFor("the resume question", () -> ShadowDialog.getLatestDialog() instanceof TimeDialog && ShadowDialog.getLatestDialog().isShowing());
        return (TimeDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The stand-in player reported the stream ready (the loading wheel goes) and nothing failed. */
    private static void waitForPlayback(Activity p) {
        ImageButton button = p.findViewById(R.id.player_play_pause);
        // The pause icon on the play button means the player is in the playing state.
        waitFor("playback", () -> !shown(p.findViewById(R.id.player_loading))
                && shadowOf(button.getDrawable()).getCreatedFromResId() == R.drawable.pause_icon_player);
        // Playback problems are reported as toasts, so no toast means nothing failed.
        assertNull(ShadowToast.getLatestToast());
    }

    private String rdatetime(int index) {
        // The list shows programmes in this same order, as
        // okOnAChannelListsItsPastProgrammesNewestFirst asserts row by row.
        return (String) ApiServer.schedule("102", true).get(index).get("rdatetime");
    }

    private void savePosition(String rdatetime, String seconds) {
        // A one-element array lets the callback lambda hand back its reply, since a local it
        // captures must be effectively final.
        String[] answer = new String[1];
        ServerApi.Reminder.setRecordTime(app, sid, "102", rdatetime, seconds, s -> answer[0] = s);
        // The save is asynchronous; waiting on the reply ensures the position exists before the
        // list or player asks for it.
        waitFor("the saved position", () -> answer[0] != null);
    }

    @Test
    public void recordTabShowsARowPerTvGroupWithACardPerChannel() {
        NewRecordFragment tab = recordTab();
        // Two groups in the server's channel list give two rows.
        assertEquals(2, tab.getAdapter().size());
        assertEquals("ערוצים ראשיים", ((ListRow) tab.getAdapter().get(0)).getHeaderItem().getName());
        assertEquals(List.of("חדשות 1", "בידור 2", "ספורט 3", "ילדים 4"), cards(tab, 0));
        assertEquals("סרטים ותעודה", ((ListRow) tab.getAdapter().get(1)).getHeaderItem().getName());
        assertEquals(List.of("סרטים 11", "טבע 12", "היסטוריה 13"), cards(tab, 1));
    }

    @Test
    public void aGroupWithoutAnOrderComesFirst() {
        // Group "א" has odid 2 and group "ב" has none, so "ב" is expected in row 0 and "א",
        // holding "ערוץ 1", in row 1.
        ApiServer.setReply("channels.php", "{\"results\":[{\"gname\":\"א\",\"odid\":\"2\",\"channels\":[{\"id\":\"101\",\"name\":\"ערוץ 1\",\"chid\":\"1\"}]},"
                + "{\"gname\":\"ב\",\"channels\":[{\"id\":\"102\",\"name\":\"ערוץ 2\",\"chid\":\"2\"}]}]}");
        NewRecordFragment tab = recordTab();
        assertEquals("ב", ((ListRow) tab.getAdapter().get(0)).getHeaderItem().getName());
        assertEquals(List.of("ערוץ 1"), cards(tab, 1));
    }

    @Test
    public void okOnAChannelListsItsPastProgrammesNewestFirst() throws Exception {
        // A saved position on programme 1 is what makes row 1, and only row 1, show the eye icon
        // checked at the end of the loop.
        savePosition(rdatetime(1), "300");
        LoadRecordListActivity list = channelRecords();
        assertEquals("102", AllChannelsFragment.channel_id);
        assertEquals("בידור 2", text(list, R.id.record_channel_name));
        List<Map<String, Object>> expected = ApiServer.schedule("102", true);
        ListView rows = list.findViewById(R.id.record_list);
        assertEquals(expected.size(), rows.getCount());
        assertEquals(expected.size(), LoadRecordListFragment.LoadScheduleRecordsList.size());
        for (int i = 0; i < 2; i++) {
            Map<String, Object> p = expected.get(i);
            View row = rows.getAdapter().getView(i, null, rows);
            assertEquals(p.get("rdatetime"), LoadRecordListFragment.LoadScheduleRecordsList.get(i).getRdatetime());
            assertEquals(p.get("name") + " (" + p.get("year") + ")", text(row, R.id.tv_schedule_epg_title_child_load_recordlist));
            // The end time is the start time plus lengthtime minutes, computed with the app's own
            // helper so the assertion follows its format.
            assertEquals(p.get("time") + " - " + Constant.getTimeByAdding(Integer.parseInt((String) p.get("lengthtime")), (String) p.get("time")),
                    text(row, R.id.tv_schedule_epg_time_child_load_recordlist));
            assertTrue(text(row, R.id.tv_schedule_epg_duration_child_load_recordlist).endsWith(Constant.hour_min_format(Integer.parseInt((String) p.get("lengthtime")))));
            assertEquals(p.get("description"), text(row, R.id.tv_schedule_epg_description_child_load_recordlist));
            assertTrue(text(row, R.id.tv_schedule_epg_gener_child_load_recordlist).endsWith((String) p.get("genre")));
            assertEquals(Float.parseFloat((String) p.get("star")), ((RatingBar) row.findViewById(R.id.ratingBar_child_load_recordlist)).getRating(), 0.01);
            assertEquals(i == 1, row.findViewById(R.id.eye_image).getVisibility() == View.VISIBLE);
        }
        // Down from the menu, delivered as the system delivers a remote's key to the front window.
        ViewRootImpl window = list.getWindow().getDecorView().getViewRootImpl();
        ((ShadowViewRootImpl) Shadow.extract(window)).callWindowFocusChanged(true);
        // tv_record is the menu item above the list, the starting point of the Down presses.
        list.findViewById(R.id.tv_record).requestFocus();
        for (int selected = 0; selected < 2; selected++) {
            window.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
            window.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
            waitFor("the key", () -> true);
            assertTrue(rows.hasFocus());
            // The first Down enters the list at row 0, the second moves to row 1.
            assertEquals(selected, rows.getSelectedItemPosition());
        }
    }

    @Test
    public void okOnAProgrammePlaysItsRecord() throws Exception {
        // Marking the account paid keeps the expired-package popup away.
        ApiServer.setPaid("david", true);
        RecordsPlayActivity player = watch(channelRecords(), 1).get();
        Map<String, Object> p = ApiServer.schedule("102", true).get(1);
        assertEquals(p.get("rdatetime"), RecordsPlayActivity.rdatetime);
        assertEquals(p.get("name") + " (" + p.get("year") + ")", text(player, R.id.player_title));
        assertTrue(text(player, R.id.player_subtitle).startsWith("בידור 2"));
        assertEquals(Float.parseFloat((String) p.get("star")), ((RatingBar) player.findViewById(R.id.player_rating)).getRating(), 0.01);
        assertTrue(shown(player.findViewById(R.id.player_picture)));
        waitForPlayback(player);
        // No position was saved for this programme, so no resume question is shown.
        assertFalse(ShadowDialog.getLatestDialog() instanceof TimeDialog);
    }

    @Test
    public void anUnpaidAccountGetsTheExpiredPackagePopup() throws Exception {
        // No setPaid here, so the account counts as unpaid.
        RecordsPlayActivity player = watch(channelRecords(), 0).get();
        waitFor("the popup", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(player.getString(R.string.popup_expire_package), shadowOf(popup).getMessage().toString());
        popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // OK on the popup closes the player.
        waitFor("the player to close", player::isFinishing);
    }

    @Test
    public void aSavedPositionIsOfferedAndLeavingSendsTheNewOne() throws Exception {
        ApiServer.setPaid("david", true);
        String rdatetime = rdatetime(0);
        // A saved position of 600 seconds makes the player ask whether to resume.
        savePosition(rdatetime, "600");
        // The service must exist for the queued position to be sent.
        Robolectric.buildService(ContinueService.class).create();
        ActivityController<RecordsPlayActivity> player = watch(channelRecords(), 0);
        resumeQuestion().findViewById(R.id.continue_watch).performClick();
        waitForPlayback(player.get());
        // Two minutes of playback from 600 seconds puts the position at 600 + 120 = 720.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertFalse(player.get().isFinishing());
        press(player.get(), KeyEvent.KEYCODE_BACK);
        assertTrue(player.get().isFinishing());
        // Tearing the player down is what queues its position.
        player.pause().stop().destroy();
        assertEquals("720", ContinueService.getItems().get(0).curTime);
        // Another minute on the clock lets the service send what it queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // The server keeps the position under "schedule/102/" followed by the programme's
        // rdatetime.
        waitFor("the position sent", () -> Long.valueOf(720).equals(ApiServer.position("david", "schedule/102/" + rdatetime)));
        waitFor("the queue emptied", () -> ContinueService.getItems().isEmpty());
    }

    @Test
    public void theResumeQuestionCanStartAgainOrLeave() throws Exception {
        ApiServer.setPaid("david", true);
        savePosition(rdatetime(0), "600");
        LoadRecordListActivity list = channelRecords();
        ActivityController<RecordsPlayActivity> player = watch(list, 0);
        // Starting over makes the position 0, which is what pause queues.
        resumeQuestion().findViewById(R.id.play_from_begin).performClick();
        waitForPlayback(player.get());
        player.pause();
        assertEquals("0", ContinueService.getItems().get(0).curTime);
        player.stop().destroy();
        // The same list starts the same programme again, and the resume question appears again.
        player = watch(list, 0);
        TimeDialog question = resumeQuestion();
        // Back on the question closes the player instead of playing.
        question.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        question.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        waitFor("the player to close", player.get()::isFinishing);
    }

    @Test
    public void theLivePlayersRecordsButtonOpensThatChannelsRecords() throws Exception {
        // A name left from another channel, to check that the list still shows channel 102's own
        // name.
        AllChannelsFragment.channel_name = "חדשות 1"; // as a record opened from search leaves it
        LiveChannelsPlayActivity live = launch(LiveChannelsPlayActivity.class, new Intent(app, LiveChannelsPlayActivity.class)
                .putExtra(LiveChannelsPlayActivity.CHANNEL_ID, "102").putExtra(LiveChannelsPlayActivity.MAIN_CH_ID, "2")
                .putExtra(LiveChannelsPlayActivity.CH_ICON, "/ch/102.png"));
        live.findViewById(R.id.epg_move_to_record_mode).performClick();
        Intent home = nextStartedActivity();
        // The records button may start other activities first; only Home's intent matters here.
        while (!HomeActivity.class.getName().equals(home.getComponent().getClassName()))
            home = nextStartedActivity();
        // Home only created: as on a device, the list opens before Home's record tab has its channels.
        Robolectric.buildActivity(HomeActivity.class, home).create();
        LoadRecordListActivity list = follow(nextStartedActivity());
        ListView rows = list.findViewById(R.id.record_list);
        waitFor("the records", () -> rows.getCount() > 0);
        assertEquals(ApiServer.schedule("102", true).get(0).get("rdatetime"), LoadRecordListFragment.LoadScheduleRecordsList.get(0).getRdatetime());
        assertEquals("/ch/102.png", AllChannelsFragment.channel_icon);
        // The channel name is filled in after the list has its rows, so it is waited for
        // separately.
        waitFor("the channel's name", () -> "בידור 2".equals(text(list, R.id.record_channel_name)));
    }
}
