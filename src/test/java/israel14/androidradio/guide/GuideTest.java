/*
 * Robolectric tests of the live programme guide, which Home opens from the live tab's title
 * button. Each test logs in, opens the guide and waits for the programme list to fill. It then
 * clicks rows or sends D-pad keys and checks four things: the started activity, ReminderService's
 * items, the clock icon on the row and ApiServer's reminder list. openGuide sets the guide,
 * channels and programmes fields, so it must run before row, ok, start, laterThan or channelId.
 * Programme times are epoch seconds from rdatetime, compared with System.currentTimeMillis() /
 * 1000.
 */
package israel14.androidradio.guide;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import israel14.androidradio.AppTestCase;
import israel14.androidradio.R;
import israel14.androidradio.activities.HomeActivity;
import israel14.androidradio.activities.players.LiveChannelsPlayActivity;
import israel14.androidradio.fragments.AllChannelsFragment;
import israel14.androidradio.models.SetgetLoadScheduleRecord;
import israel14.androidradio.models.SetgetSubchannels;
import israel14.androidradio.services.ReminderService;
import israel14.androidradio.v2.live.LiveProgramActivity;
import israel14.androidradio.views.ProgressHUD;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stub.api.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class GuideTest extends AppTestCase {

    /**
     * Set by openGuide and shared by every helper; null until openGuide has run.
     */
    private LiveProgramActivity guide;
    private ListView channels;
    private ListView programmes;

    @Before
    public void setUp() {
        logIn("david");
        // ReminderService keeps its items in static state, so they are emptied to keep one test's
        // reminders out of the next.
        ReminderService.setItems(new ArrayList<>());
        // A static selection; it is reset so the guide opens with its first channel, which the
        // tests expect to be 101.
        AllChannelsFragment.channel_id = "";
        // Robolectric only records a started service and does not create it, so the test creates
        // ReminderService itself.
        Robolectric.buildService(ReminderService.class).create();
    }

    /**
     * Takes started activities off the queue until one matches the type, and drops any others
     * started meanwhile, such as Home's service-driven screens.
     */
    private Intent next(Class<?> type) {
        Intent next = nextStartedActivity();
        while (!type.getName().equals(next.getComponent().getClassName()))
            next = nextStartedActivity();
        return next;
    }

    /** Home's live tab, then its title button: the guide, with the first channel's programmes shown. */
    private void openGuide() throws Exception {
        HomeActivity home = launch(HomeActivity.class, new Intent());
        // The live tab's title button, which opens the guide.
        home.findViewById(R.id.edit_favorites).performClick();
        guide = follow(next(LiveProgramActivity.class));
        channels = guide.findViewById(R.id.guide_channel_list);
        programmes = guide.findViewById(R.id.guide_program_list);
        // Both counts are needed: the adapter may hold rows before the ListView has laid out any
        // child views, and row() reads child views.
        waitFor("the programmes", () -> programmes.getCount() > 0 && programmes.getChildCount() > 0);
    }

    private String channelId() {
        return ((SetgetSubchannels) channels.getSelectedItem()).getSub_channelsid();
    }

    /**
     * A ListView keeps views only for visible rows, so the child index is the position minus the
     * first visible position. For example, position 5 with position 3 at the top is child 2.
     * setSelection scrolls the row into view first.
     */
    private View row(int position) {
        programmes.setSelection(position);
        waitFor("row " + position, () -> programmes.getChildAt(position - programmes.getFirstVisiblePosition()) != null);
        return programmes.getChildAt(position - programmes.getFirstVisiblePosition());
    }

    private void ok(int position) {
        // The row's position is passed as its id as well, as the guide's click handling receives
        // it.
        programmes.performItemClick(row(position), position, position);
    }

    private long start(int position) {
        return Long.parseLong(((SetgetLoadScheduleRecord) programmes.getItemAtPosition(position)).getRdatetime());
    }

    /** The first later programme starting more than the given seconds from now. */
    private int laterThan(long seconds) {
        // Starts at 1 because row 0 is the programme on air. It advances until a start lies more
        // than the given seconds ahead. For example, laterThan(240) skips every programme starting
        // within the next four minutes.
        int i = 1;
        while (start(i) <= System.currentTimeMillis() / 1000 + seconds)
            i++;
        return i;
    }

    private static boolean clockShown(View row) {
        return row.findViewById(R.id.clock_icon).getVisibility() == View.VISIBLE;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void guideListsAllChannelsAndTheSelectedOnesProgrammes() throws Exception {
        List<Map<String, Object>> schedule = ApiServer.schedule("101", false);
        // Row 2's start time is registered as a reminder on the server before the guide opens, so
        // the guide must learn about it from the server.
        long reminded = Long.parseLong((String) schedule.get(2).get("rdatetime"));
        assertTrue(ApiServer.addReminder("david", "101", reminded));
        openGuide();

        assertEquals(10, channels.getCount());
        // Channels must come in strictly rising numeric chid order.
        for (int i = 1; i < channels.getCount(); i++)
            assertTrue(Integer.parseInt(((SetgetSubchannels) channels.getItemAtPosition(i - 1)).getChid())
                    < Integer.parseInt(((SetgetSubchannels) channels.getItemAtPosition(i)).getChid()));
        assertEquals("101", channelId());
        assertEquals(schedule.size(), programmes.getCount());
        for (int i = 0; i < 3; i++) {
            View row = row(i);
            // The time text is the start time, then " - ", then an end time that is not checked
            // here.
            assertTrue(text(row, R.id.guidepage_guidelist_item_text_guide_time).startsWith(schedule.get(i).get("time") + " - "));
            assertEquals(schedule.get(i).get("name"), text(row, R.id.show_name));
            assertEquals(schedule.get(i).get("description"), text(row, R.id.show_description));
            // Only the reminded row, row 2, shows the clock.
            assertEquals(i == 2, clockShown(row));
        }
    }

    @Test
    public void okOnTheProgrammeOnAirPlaysTheChannel() throws Exception {
        openGuide();
        // Row 0 is on air, so OK plays its channel instead of setting a reminder.
        ok(0);
        Intent play = next(LiveChannelsPlayActivity.class);
        assertEquals("101", play.getStringExtra(LiveChannelsPlayActivity.CHANNEL_ID));
        assertEquals("1", play.getStringExtra(LiveChannelsPlayActivity.MAIN_CH_ID));
        assertEquals("/ch/101.png", play.getStringExtra(LiveChannelsPlayActivity.CH_ICON));
    }

    @Test
    public void okOnALaterProgrammeSetsItsReminderAndOkAgainRemovesIt() throws Exception {
        openGuide();
        // 240 seconds keeps the programme clear of the three-minute window in which reminders are
        // refused.
        int i = laterThan(240);
        // Reminders are keyed as channel id, slash, start in epoch seconds.
        String key = "101/" + start(i);
        ok(i);
        // Waits for both the service entry and the row's clock icon, since the icon updates after
        // the server answers.
        waitFor("the reminder", () -> ReminderService.exist("101", start(i)) && clockShown(row(i)));
        assertEquals(List.of(key), ApiServer.reminders("david"));

        // A second OK on the same row toggles the reminder off.
        ok(i);
        waitFor("the removal", () -> !ReminderService.exist("101", start(i)) && !clockShown(row(i)));
        assertTrue(ApiServer.reminders("david").isEmpty());
    }

    @Test
    public void aProgrammeStartingWithinThreeMinutesIsRefused() throws Exception {
        // Half an hour behind, the stand-in lists channel 104's programmes from the one on air then
        ApiServer.setClockOffset(-1800);
        openGuide();
        // The key events go to the channel list only while it has focus; three DOWN presses move
        // from 101 to 104.
        channels.requestFocus();
        for (int down = 0; down < 3; down++)
            guide.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        waitFor("channel 104's programmes", () -> "104".equals(channelId()) && programmes.getCount() > 0
                && "104".equals(((SetgetLoadScheduleRecord) programmes.getItemAtPosition(0)).getChannel()));
        int i = 1;
        // Ends on the last programme whose start is before now + 170 s. For example, with starts
        // at -300, +120 and +600 seconds from now, i stops at the programme starting in 120 s. 170
        // stays under the 180-second limit.
        while (start(i + 1) < System.currentTimeMillis() / 1000 + 170)
            i++;
        ok(i);
        assertEquals(guide.getString(R.string.show_already_started), ShadowToast.getTextOfLatestToast());
        assertTrue(ApiServer.reminders("david").isEmpty());
        assertTrue(ReminderService.getItems().isEmpty());
    }

    @Test
    public void aReminderTheServerRefusesIsNotAdded() throws Exception {
        openGuide();
        int i = laterThan(240);
        // The server's clock runs past the programme's start, so it answers an error
        ApiServer.setClockOffset(start(i) - System.currentTimeMillis() / 1000 + 60);
        ok(i);
        // The progress HUD is shown as soon as the request goes out, before any reply.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressHUD && progress.isShowing());
        // Closing the HUD marks the server's answer as handled, so the checks after it are not
        // racing the request.
        waitFor("the answer", () -> !progress.isShowing());
        assertTrue(ReminderService.getItems().isEmpty());
        assertFalse(clockShown(row(i)));
        assertTrue(ApiServer.reminders("david").isEmpty());
    }
}
