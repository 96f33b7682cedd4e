/*
 * Robolectric tests of reminders across screens. Reminders stored on ApiServer before Home opens
 * must reach ReminderService. A due reminder pops a ReminderDialog on whichever activity is in
 * front, and reminders can be set or removed from the player's menu and from the reminders list.
 * Tests prepare ApiServer state first: schedules, reminders, its clock offset and canned replies.
 * They then launch a screen and poll with waitFor, since the app's server calls finish off the
 * main thread. dueReminder gets a reminder accepted by moving the server's clock back, then
 * restores it, so the reminder is already due when the app loads it.
 */
package israel14.androidradio.guide;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import israel14.androidradio.AppTestCase;
import israel14.androidradio.R;
import israel14.androidradio.activities.HomeActivity;
import israel14.androidradio.activities.players.LiveChannelsPlayActivity;
import israel14.androidradio.fragments.AllChannelsFragment;
import israel14.androidradio.services.ReminderService;
import israel14.androidradio.v2.live.LiveProgramActivity;
import israel14.androidradio.v2.live.ReminderActivity;
import israel14.androidradio.views.MenuDialog;
import israel14.androidradio.views.ReminderDialog;

import org.junit.Before;
import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import stub.api.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReminderTest extends AppTestCase {

    @Before
    public void setUp() {
        logIn("david");
        // Static state in ReminderService and AllChannelsFragment outlives a test, so both are
        // cleared first.
        ReminderService.setItems(new ArrayList<>());
        AllChannelsFragment.channel_id = "";
        // The host creates the service Home starts
        Robolectric.buildService(ReminderService.class).create();
    }

    /**
     * rdatetime arrives as a string of epoch seconds.
     */
    private static long start(Map<String, Object> programme) {
        return Long.parseLong((String) programme.get("rdatetime"));
    }

    /** A reminder set half an hour ago for the programme now on air on channel 104 (whose programmes are 30 minutes at most). */
    private static Map<String, Object> dueReminder() {
        // Entry 0 of channel 104's schedule is the programme on air now.
        Map<String, Object> programme = ApiServer.schedule("104", false).get(0);
        // With the server's clock half an hour behind, the programme's start is still in the
        // future, so addReminder succeeds.
        ApiServer.setClockOffset(-1800);
        assertTrue(ApiServer.addReminder("david", "104", start(programme)));
        // Restores real time, so the reminder counts as due for the rest of the test.
        ApiServer.setClockOffset(0);
        return programme;
    }

    /**
     * Skips any other activities started meanwhile until one of the wanted class appears.
     */
    private Intent next(Class<?> type) {
        Intent next = nextStartedActivity();
        while (!type.getName().equals(next.getComponent().getClassName()))
            next = nextStartedActivity();
        return next;
    }

    /**
     * A dialog's context can be a wrapper, such as a themed context, around its activity. Base
     * contexts are unwrapped until an Activity appears; if none does, the innermost context is
     * returned and compares unequal to any screen.
     */
    private static Context owner(Dialog dialog) {
        Context context = dialog.getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper)
            context = ((ContextWrapper) context).getBaseContext();
        return context;
    }

    private static ReminderDialog reminderDialogOn(Activity screen) {
        // A one-slot array, because the lambda can only capture effectively final locals.
        ReminderDialog[] shown = new ReminderDialog[1];
        waitFor("the reminder dialog", () -> {
            // Every poll rescans all shown dialogs and keeps the last showing ReminderDialog owned
            // by the given screen. A dialog on another activity does not count.
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (d instanceof ReminderDialog && d.isShowing() && owner(d) == screen)
                    shown[0] = (ReminderDialog) d;
            return shown[0] != null;
        });
        return shown[0];
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void press(Activity screen, int key) {
        // Some handlers act on key up, so the full down-up pair is sent.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        // The condition already holds, so this only gives waitFor a single pass after the keys.
        waitFor("the key", () -> true);
    }

    @Test
    public void homeStartsTheServiceAndFillsItSoAReminderSetBeforeComesDue() {
        long start = start(dueReminder());
        // As the last logout did, the due check is stopped
        ReminderService.cancel();
        HomeActivity home = launch(HomeActivity.class, new Intent());
        // Robolectric records the service intent, which proves Home asked for ReminderService even
        // though the test created it.
        assertEquals(ReminderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Home loads the server's reminders into the service; only then can the due one be shown.
        waitFor("the reminders", () -> ReminderService.exist("104", start));

        ReminderDialog dialog = reminderDialogOn(home);
        // Cancel removes the reminder locally at once and from the server later, hence the wait
        // below.
        dialog.findViewById(R.id.cancel_btn).performClick();
        assertTrue(ReminderService.getItems().isEmpty());
        waitFor("the deletion", () -> ApiServer.reminders("david").isEmpty());
    }

    @Test
    public void aDueReminderShowsItsProgrammeAndSwitchesToItsChannel() throws Exception {
        Map<String, Object> programme = dueReminder();
        HomeActivity home = launch(HomeActivity.class, new Intent());
        ReminderDialog dialog = reminderDialogOn(home);
        // The channel name arrives in a later reply than the dialog itself.
        waitFor("the channel", () -> !text(dialog.getWindow().getDecorView(), R.id.channel_name).isEmpty());
        assertEquals("ילדים 4", text(dialog.getWindow().getDecorView(), R.id.channel_name));
        assertEquals(programme.get("name"), text(dialog.getWindow().getDecorView(), R.id.record_name));

        // Switching plays the reminder's channel and deletes the reminder in the same step.
        dialog.findViewById(R.id.switch_channel).performClick();
        Intent play = next(LiveChannelsPlayActivity.class);
        assertEquals("104", play.getStringExtra(LiveChannelsPlayActivity.CHANNEL_ID));
        assertEquals("4", play.getStringExtra(LiveChannelsPlayActivity.MAIN_CH_ID));
        assertTrue(ReminderService.getItems().isEmpty());
        waitFor("the deletion", () -> ApiServer.reminders("david").isEmpty());
    }

    @Test
    public void aReminderComingDueInThePlayerShowsThereAndBackDeletesIt() {
        // The account is marked as paid before the player opens.
        ApiServer.setPaid("david", true);
        LiveChannelsPlayActivity player = launch(LiveChannelsPlayActivity.class, new Intent(app, LiveChannelsPlayActivity.class)
                .putExtra(LiveChannelsPlayActivity.CHANNEL_ID, "101").putExtra(LiveChannelsPlayActivity.MAIN_CH_ID, "1")
                .putExtra(LiveChannelsPlayActivity.CH_ICON, "/ch/101.png"));
        // The reminder is created after the player is in front, so it must come due there.
        long start = start(dueReminder());
        // Home, stopped below the player, fills the service (created only: a stopped screen gets no events)
        Robolectric.buildActivity(HomeActivity.class).create();
        ReminderDialog dialog = reminderDialogOn(player);
        // Back in the dialog deletes the reminder as well as closing it.
        dialog.onBackPressed();
        waitFor("the deletion", () -> !ReminderService.exist("104", start) && ApiServer.reminders("david").isEmpty());
    }

    @Test
    public void thePlayersMenuSetsAndRemovesTheReminderOfTheProgrammeShown() {
        ApiServer.setPaid("david", true);
        List<Map<String, Object>> schedule = ApiServer.schedule("101", false);
        int later = 1;
        // Picks the first programme at least 240 s ahead, past the three-minute refusal window.
        while (start(schedule.get(later)) < System.currentTimeMillis() / 1000 + 240)
            later++;
        long start = start(schedule.get(later));
        LiveChannelsPlayActivity player = launch(LiveChannelsPlayActivity.class, new Intent(app, LiveChannelsPlayActivity.class)
                .putExtra(LiveChannelsPlayActivity.CHANNEL_ID, "101").putExtra(LiveChannelsPlayActivity.MAIN_CH_ID, "1")
                .putExtra(LiveChannelsPlayActivity.CH_ICON, "/ch/101.png"));
        waitFor("the programme", () -> shown(player.findViewById(R.id.container_modified_livechannels))
                && !text(player.getWindow().getDecorView(), R.id.start_time).isEmpty());
        // Each LEFT shows the next later programme; the assertion below checks that after `later`
        // presses the shown start time is that programme's.
        for (int i = 0; i < later; i++)
            press(player, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(schedule.get(later).get("time"), text(player.getWindow().getDecorView(), R.id.start_time));

        for (int round = 0; round < 2; round++) {
            // Two CENTER presses open the player's MenuDialog.
            press(player, KeyEvent.KEYCODE_DPAD_CENTER);
            press(player, KeyEvent.KEYCODE_DPAD_CENTER);
            MenuDialog menu = (MenuDialog) ShadowDialog.getLatestDialog();
            assertTrue(menu.isShowing());
            // The menu row's text toggles between add and delete with the reminder's state.
            assertEquals(player.getString(round == 0 ? R.string.add_reminder : R.string.delete_reminder_text), menu.reminderText.getText().toString());
            menu.findViewById(R.id.menu_reminder_row).performClick();
            boolean set = round == 0;
            // Both the service and the server must agree with the expected state before the next
            // round.
            waitFor("the reminder", () -> ReminderService.exist("101", start) == set
                    && ApiServer.reminders("david").contains("101/" + start) == set);
        }
    }

    @Test
    public void theRemindersListShowsThemAndDeletesOneAfterConfirming() throws Exception {
        Map<String, Object> programme = ApiServer.schedule("101", false).get(2);
        // Uses the third programme of channels 101 and 102, both safely in the future.
        long first = start(programme), second = start(ApiServer.schedule("102", false).get(2));
        ApiServer.addReminder("david", "101", first);
        ApiServer.addReminder("david", "102", second);
        HomeActivity home = launch(HomeActivity.class, new Intent());
        // Waits for channelObject as well, because the list rows show channel names.
        waitFor("the reminders with their channels", () -> ReminderService.getItems().size() == 2
                && ReminderService.getItems().get(1).channelObject != null);
        home.findViewById(R.id.edit_favorites).performClick();
        LiveProgramActivity guide = follow(next(LiveProgramActivity.class));
        guide.findViewById(R.id.guide_reminders_button).performClick();
        ReminderActivity reminders = follow(next(ReminderActivity.class));
        ListView list = reminders.findViewById(R.id.reminder_list);
        // Two laid-out child rows, not just two adapter items.
        waitFor("the rows", () -> list.getChildCount() == 2);

        View row = list.getChildAt(0);
        SimpleDateFormat time = new SimpleDateFormat("HH:mm");
        assertEquals("חדשות 1", text(row, R.id.channel_name));
        assertEquals(programme.get("name"), text(row, R.id.show_name));
        // lengthtime is in minutes. For example, 30 gives end = first + 1800 s.
        long end = first + 60 * Long.parseLong((String) programme.get("lengthtime"));
        // The formatter uses the default time zone and takes milliseconds, hence the factor of
        // 1000.
        assertEquals(time.format(first * 1000) + " - " + time.format(end * 1000), text(row, R.id.guidepage_guidelist_item_text_guide_time));

        // A click asks for confirmation before anything is deleted.
        list.performItemClick(row, 0, 0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(confirm.isShowing());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Only 102's reminder may remain, both in the list and on the server.
        waitFor("the deletion", () -> list.getCount() == 1 && ApiServer.reminders("david").equals(List.of("102/" + second)));
        assertTrue(!ReminderService.exist("101", first));
    }

    @Test
    public void closingTheDialogBeforeTheNextChannelArrivesLeavesTheScreenAsItWas() {
        ApiServer.addReminder("david", "101", start(ApiServer.schedule("101", false).get(2)));
        ApiServer.addReminder("david", "102", start(ApiServer.schedule("102", false).get(2)));
        // The channel endpoint answers non-JSON, so the reminders' channels stay unknown.
        ApiServer.setReply("channel", "Service unavailable");
        HomeActivity home = launch(HomeActivity.class, new Intent());
        waitFor("the reminders", () -> ReminderService.getItems().size() == 2);
        // As the service posts them once due; their channels are not known yet
        EventBus.getDefault().post(new ArrayList<>(ReminderService.getItems()));
        ReminderDialog dialog = reminderDialogOn(home);
        // Restored so the channel lookup started by the arrow succeeds, but its answer arrives
        // only after the dialog has closed.
        ApiServer.setReply("channel", null);
        // The arrow moves to the other reminder, which asks for its channel.
        dialog.findViewById(R.id.left_arrow).performClick();
        // The dialog is closed while that request is still pending.
        dialog.onBackPressed();
        ThreadPoolExecutor calls = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Waits until the AsyncTask pool is idle, so the late reply has been handled before the
        // final check.
        waitFor("the replies", () -> ApiServer.reminders("david").isEmpty() && calls.getActiveCount() == 0 && calls.getQueue().isEmpty());
        // The late reply must neither reopen the dialog nor finish Home.
        assertTrue(!dialog.isShowing() && !home.isFinishing());
    }
}
