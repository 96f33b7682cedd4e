/*
 * Robolectric tests, with native graphics, of Home's live tab and of the first live list,
 * AllChannelsFragment. The live tab is NewLiveFragment's rows of channel cards with a title bar
 * and a notice. openLiveTab logs in and opens Home on the live tab, setting controller, home and
 * live. settle polls while advancing the main looper in 20 ms steps, then runs one more second so
 * delayed posts and transitions end. press gives a key to the views and, if no view used it, moves
 * focus the way the window would. Tests may first set channels.php or notice.php replies on
 * ApiServer; showFirstLiveList swaps in the first live list and counts its adapter reloads.
 */
package israel14.androidradio.live;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import israel14.androidradio.AppTestCase;
import israel14.androidradio.R;
import israel14.androidradio.activities.HomeActivity;
import israel14.androidradio.activities.players.LiveChannelsPlayActivity;
import israel14.androidradio.fragments.AllChannelsFragment;
import israel14.androidradio.models.SetgetSubchannels;
import israel14.androidradio.v2.live.LiveProgramActivity;
import israel14.androidradio.v2.live.NewLiveFragment;
import israel14.androidradio.v2.model.Card;
import israel14.androidradio.v2.presenters.views.FavoriteLiveCardView;
import stub.api.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The live tab as drawn (native graphics: the title row's transitions run as on a device). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveTabTest extends AppTestCase {

    /**
     * Kept so tests can drive Home through pause, stop, restart, resume and destroy.
     */
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;
    private NewLiveFragment live;
    private RecyclerView firstList;
    /**
     * Counts onChanged calls on the first list's adapter, which are full reloads; used to see that
     * a reload is neither skipped nor repeated.
     */
    private int firstListLoads;

    @Before
    public void useTheDpad() {
        // A non-empty channelId makes the tab reselect that channel on return, as the OK-on-a-card
        // test shows, so it is cleared before each test.
        LiveChannelsPlayActivity.channelId = "";
    }

    private static void liveReply(String body) {
        // Both endpoints get the same body, so a broken reply breaks the channels and the notice
        // alike.
        ApiServer.setReply("channels.php", body);
        ApiServer.setReply("notice.php", body);
    }

    private void openLiveTab(String user) {
        logIn(user);
        // The "click" extra opens Home on the live tab; setup() runs create, start and resume.
        controller = Robolectric.buildActivity(HomeActivity.class,
                new Intent().putExtra("click", "layout_All_live_channel")).setup();
        home = controller.get();
        // The tab's fragment sits in fram_container.
        live = (NewLiveFragment) home.getSupportFragmentManager().findFragmentById(R.id.fram_container);
    }

    /** Waits for the app's replies while its clock runs, then lets its delayed steps and transitions end. */
    private static void settle(String what, BooleanSupplier done) {
        waitFor(what, () -> {
            // Advancing the clock on each poll lets timed posts run while the replies are awaited.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            return done.getAsBoolean();
        });
        // An extra second lets focus animations and delayed selection steps end after the
        // condition holds.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private void settleRows() {
        // Rows exist, no dialog such as the progress HUD is showing, and the dock is drawn.
        settle("the live rows", () -> live.getAdapter().size() > 0 && !hudShowing()
                && shown(live.getView().findViewById(R.id.browse_container_dock)));
    }

    private static boolean hudShowing() {
        // Any showing dialog counts, not only the HUD.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing())
                return true;
        return false;
    }

    /** A key as the window delivers it: to the views first, then an unused arrow moves the focus. */
    private void press(int key) {
        // Maps arrow keys to focus directions; any other key maps to 0, meaning no focus move.
        int direction = key == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : key == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
                : key == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : key == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
        // Focus moves only if no view used the down event.
        if (!home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key)) && direction != 0) {
            View next = focused().focusSearch(direction);
            if (next != null)
                next.requestFocus(direction);
        }
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        // Lets the selection and transition started by the key finish.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** The focused view (Robolectric's Activity.getCurrentFocus answers null). */
    private View focused() {
        return home.getWindow().getDecorView().findFocus();
    }

    private List<String> rowTitles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < live.getAdapter().size(); i++)
            titles.add(((ListRow) live.getAdapter().get(i)).getHeaderItem().getName());
        return titles;
    }

    private List<String> channelIds(int row) {
        List<String> ids = new ArrayList<>();
        ObjectAdapter cards = ((ListRow) live.getAdapter().get(row)).getAdapter();
        // Each card wraps a SetgetSubchannels, read in adapter order.
        for (int i = 0; i < cards.size(); i++)
            ids.add(((SetgetSubchannels) ((Card) cards.get(i)).getMainObject()).getSub_channelsid());
        return ids;
    }

    private String focusedChannel() {
        Object card = focused().getTag();
        // Card views carry their Card as the tag; any other focused view gives null.
        return card instanceof Card ? ((SetgetSubchannels) ((Card) card).getMainObject()).getSub_channelsid() : null;
    }

    /** The stand-in's programme on air on the channel, as the card shows it. */
    private static String onAir(String channelId) {
        Map<String, Object> show = ApiServer.schedule(channelId, false).get(0);
        String year = (String) show.get("year");
        String time = (String) show.get("time");
        // Example: time "10:00", lengthtime "30" and an empty year give "N|10:00 - 10:30"; a year
        // adds " (year)" after the name. LocalTime wraps past midnight, so 23:50 plus 30 gives
        // 00:20.
        String end = LocalTime.parse(time).plusMinutes(Long.parseLong((String) show.get("lengthtime"))).toString();
        return show.get("name") + (year.isEmpty() ? "" : " (" + year + ")") + "|" + time + " - " + end;
    }

    /** Puts the first live list (AllChannelsFragment) in the tab's place and waits for its rows. */
    private void showFirstLiveList() {
        AllChannelsFragment list = new AllChannelsFragment();
        // commitNow creates the fragment's view before the next line reads it.
        home.getSupportFragmentManager().beginTransaction().replace(R.id.fram_container, list).commitNow();
        firstList = list.getView().findViewById(R.id.recycler_view);
        // Registered before the first load finishes, so that load is counted as 1.
        firstList.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                firstListLoads++;
            }
        });
        settle("the first list's rows", () -> firstListLoads == 1);
    }

    private View firstListRow(int position) {
        return firstList.findViewHolderForAdapterPosition(position).itemView;
    }

    private String firstListHeader(int position) {
        return ((TextView) firstListRow(position).findViewById(R.id.text_view)).getText().toString();
    }

    @Test
    public void liveTabShowsTheGroupsAsCardRowsAndTheNoticeOnRowZero() {
        // Read before the tab opens, because the programme on air may change during the test; the
        // card check accepts either value.
        String before = onAir("102");
        openLiveTab("david");
        settleRows();
        // The radio row's title is a string resource followed by a fixed word.
        String radio = home.getString(R.string.radio_defic) + " רדיו";
        assertEquals(List.of("ערוצים ראשיים", "סרטים ותעודה", radio), rowTitles());
        assertEquals(List.of("101", "102", "103", "104"), channelIds(0));
        assertEquals(List.of("301", "302", "303"), channelIds(2));

        ListRowPresenter.ViewHolder row = (ListRowPresenter.ViewHolder) live.getRowsSupportFragment().getRowViewHolder(0);
        FavoriteLiveCardView card = (FavoriteLiveCardView) ((ItemBridgeAdapter.ViewHolder) row.getGridView()
                .findViewHolderForAdapterPosition(1)).getViewHolder().view;
        String shownCard = card.getTitleText().getText() + "|" + card.getContentText().getText();
        assertTrue(shownCard, shownCard.equals(before) || shownCard.equals(onAir("102")));
        // The card's image must have loaded.
        assertNotNull(card.getMainImage().getDrawable());

        TextView noticeTitle = home.findViewById(R.id.system_msg_title);
        TextView notice = home.findViewById(R.id.system_msg_text);
        assertTrue(shown(home.findViewById(R.id.browse_title_group)));
        assertTrue(shown(noticeTitle) && shown(notice));
        assertEquals("ברוכים הבאים", noticeTitle.getText().toString());
        assertTrue(notice.getText().toString().startsWith("שידורי הניסיון פעילים.\nTest broadcasts are on."));

        // Moving to row 1 hides the title group and empties the notice text.
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(1, live.getSelectedPosition());
        assertFalse(shown(home.findViewById(R.id.browse_title_group)));
        assertEquals("", notice.getText().toString());

        // Back on row 0, the notice is shown again.
        press(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(0, live.getSelectedPosition());
        assertTrue(shown(notice));
        assertEquals("ברוכים הבאים", noticeTitle.getText().toString());
        assertTrue(notice.getText().toString().startsWith("שידורי הניסיון פעילים."));
    }

    @Test
    public void testerGetsOnlyTheRadioRowsWithoutTitleBarAndUpGoesToTheLiveTab() {
        openLiveTab("tester");
        settleRows();
        List<String> radioOnly = List.of(home.getString(R.string.radio_defic) + " רדיו");
        assertEquals(radioOnly, rowTitles());
        // The tester account gets no title bar.
        assertFalse(shown(home.findViewById(R.id.live_title_view)));
        press(KeyEvent.KEYCODE_DPAD_UP);
        // With no title bar, UP goes to the live tab's button in Home.
        assertEquals(R.id.tv_live_tv, focused().getId());

        // Pausing and resuming reloads the rows; the radio row must not be added twice.
        controller.pause().resume();
        settleRows();
        assertEquals(radioOnly, rowTitles());
    }

    @Test
    public void theFirstListGivesTheTesterItsRadioRowsOnceAndSnapsToTheFocusedRow() {
        // Radio groups of 6, 1 and 13 channels: rows of 6 cards are 0, 1 (one card) and 2-4.
        StringBuilder reply = new StringBuilder("{\"results\":[");
        int[] sizes = {6, 1, 13};
        for (int g = 0; g < sizes.length; g++) {
            reply.append(g == 0 ? "" : ",").append("{\"gname\":\"R").append(g).append("\",\"isradio\":\"1\",\"channels\":[");
            for (int c = 0; c < sizes[g]; c++)
                reply.append(c == 0 ? "" : ",").append("{\"id\":\"").append(g * 100 + c).append("\",\"chid\":\"").append(c).append("\"}");
            reply.append("]}");
        }
        ApiServer.setReply("channels.php", reply.append("]}").toString());
        openLiveTab("tester");
        settleRows();
        showFirstLiveList();
        // Rows of at most six cards per group: 6 gives 1 row, 1 gives 1, and 13 gives 3, so 5 in
        // all.
        assertEquals(5, firstList.getAdapter().getItemCount());
        assertEquals(home.getString(R.string.radio_defic) + " R0", firstListHeader(0));
        // The first row holds all six cards of group R0.
        assertEquals(6, ((RecyclerView) firstListRow(0).findViewById(R.id.recycler_view)).getChildCount());

        controller.pause().resume();
        // Resuming must reload exactly once more, keeping 5 rows rather than doubling them.
        settle("the reload", () -> firstListLoads == 2);
        assertEquals(5, firstList.getAdapter().getItemCount());

        // The focused card's row goes to the top of the list.
        ((RecyclerView) firstListRow(1).findViewById(R.id.recycler_view)).getChildAt(0).requestFocus();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Row 1 holds the one-card group, so focusing that card scrolls row 1 to the top.
        assertEquals(1, ((LinearLayoutManager) firstList.getLayoutManager()).findFirstCompletelyVisibleItemPosition());
    }

    @Test
    public void okOnACardPlaysItsChannelAndComingBackSelectsItAgain() {
        openLiveTab("david");
        settleRows();
        // DOWN goes to row 1, then LEFT reaches channel 202.
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("202", focusedChannel());
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        Intent play = nextStartedActivity();
        assertEquals(LiveChannelsPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(List.of("202", "12", "/ch/202.png"), List.of(play.getStringExtra("CHANNEL_ID"),
                play.getStringExtra("MAIN_CH_ID"), play.getStringExtra("CH_ICON")));

        // DOWN from row 1 lands on channel 301 in row 2.
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        play = nextStartedActivity();
        assertEquals(LiveChannelsPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(List.of("301", "101", "/ch/301.png"), List.of(play.getStringExtra("CHANNEL_ID"),
                play.getStringExtra("MAIN_CH_ID"), play.getStringExtra("CH_ICON")));

        // The player keeps the channel it played last; back from it, the tab reloads.
        LiveChannelsPlayActivity.channelId = "202";
        // A full stop and restart reloads the tab.
        controller.pause().stop().restart().resume();
        settleRows();
        // The tab must reselect channel 202 in row 1, then clear the stored channel.
        assertEquals(1, live.getSelectedPosition());
        assertEquals("202", focusedChannel());
        assertEquals("", LiveChannelsPlayActivity.channelId);
    }

    @Test
    public void theTitleRowsButtonOpensTheProgrammeGuide() {
        openLiveTab("david");
        settleRows();
        // UP from row 0 focuses the title row's button.
        press(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(R.id.edit_favorites, focused().getId());
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(LiveProgramActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void groupsFollowTheirOdidAndChannelsTheirChidAsNumbers() {
        // A minimal on-air programme shared by every channel in the reply.
        String show = "\"show\":{\"name\":\"N\",\"time\":\"10:00\",\"lengthtime\":\"30\"}";
        // An empty chid, or a JSON null one, counts as 0.
        liveReply("{\"results\":[{\"gname\":\"B\",\"odid\":\"10\",\"isradio\":\"0\",\"channels\":["
                + "{\"id\":\"b10\",\"chid\":\"10\"," + show + "},{\"id\":\"b9\",\"chid\":\"9\"," + show + "},"
                + "{\"id\":\"bn\",\"chid\":null," + show + "},{\"id\":\"b0\",\"chid\":\"\"," + show + "}]},"
                + "{\"gname\":\"A\",\"odid\":\"9\",\"isradio\":\"0\",\"channels\":[{\"id\":\"a1\",\"chid\":\"1\"," + show + "}]}]}");
        openLiveTab("david");
        settleRows();
        // Both calls get this reply: the TV rows come first, sorted; the radio load adds its own after.
        assertEquals(List.of("A", "B"), rowTitles().subList(0, 2));
        // null and "" both count as chid 0, and these two keep their reply order.
        assertEquals(List.of("bn", "b0", "b9", "b10"), channelIds(1));
        // The card's description is the start time and the start plus lengthtime.
        assertEquals("10:00 - 10:30", ((Card) ((ListRow) live.getAdapter().get(1)).getAdapter().get(0)).getDescription());

        // The first live list orders them alike.
        showFirstLiveList();
        assertEquals(4, firstList.getAdapter().getItemCount());
        // The first list puts group A before group B as well.
        assertEquals(List.of("A", "B"), List.of(firstListHeader(0), firstListHeader(1)));
    }

    @Test
    public void aReplyThatIsNotJsonOrHasNoGroupsLeavesTheTabEmptyAndUsable() {
        // One reply is not JSON and one has an empty results list; both must leave the tab usable.
        for (String reply : new String[]{"Service unavailable", "{\"results\":[]}"}) {
            liveReply(reply);
            openLiveTab("david");
            // Only waits for the HUD to go, since no rows will ever arrive.
            settle("the replies, with no progress HUD left", () -> !hudShowing());
            assertEquals(reply, 0, live.getAdapter().size());
            // The notice fails as well, so its text stays empty.
            assertEquals("", ((TextView) home.findViewById(R.id.system_msg_text)).getText().toString());
            assertFalse(home.isFinishing());
            // Home is destroyed, so the next reply starts from a fresh activity.
            controller.pause().stop().destroy();
        }
    }
}
