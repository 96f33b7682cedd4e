/*
 * Drives the app's VOD screens end to end under Robolectric, against the API server of stub.api.
 * Each test logs in, opens the VOD tab from HomeActivity and walks rows, category grids and a show
 * page by focusing the card's bound view and dispatching D-pad keys, then follows the activity the
 * press starts. Playback tests mark the account paid through ApiServer and wait until the player
 * has buffered ahead and shows its pause icon. They then advance the main looper's clock to reach
 * a movie's end or a watch position, and read the positions ContinueService queues and the server
 * stores. Static state in VodSubcategoryMoviesFragment and ContinueService is cleared before each
 * test, so one test's play list or queue cannot reach the next.
 */
package israel14.androidradio.vod;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.VerticalGridSupportFragment;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ObjectAdapter;

import com.google.android.exoplayer2.SimpleExoPlayer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import israel14.androidradio.AppTestCase;
import israel14.androidradio.R;
import israel14.androidradio.activities.HomeActivity;
import israel14.androidradio.activities.players.BasePlayActivity;
import israel14.androidradio.activities.players.TvShowPlayActivity;
import israel14.androidradio.activities.players.VodMovieVideoPlayActivity;
import israel14.androidradio.fragments.vod.VodSubcategoryMoviesFragment;
import israel14.androidradio.fragments.vod.VodTvShowVideoFragment;
import israel14.androidradio.server.ServerApi;
import israel14.androidradio.services.ContinueService;
import israel14.androidradio.v2.model.Card;
import israel14.androidradio.v2.vod.NewVodMainPageFragment;
import israel14.androidradio.v2.vod.tvshow.NewVodSubTvShowFragment;
import israel14.androidradio.views.TimeDialog;
import stub.api.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VodTest extends AppTestCase {

    /**
     * Session of the test account, set anew before each test; only savePosition uses it, to store
     * a position through ServerApi outside the screens.
     */
    private String sid;

    /**
     * ContinueService keeps its timer and queued items in static fields that outlive each test's
     * activities. Emptying them here is what lets watchAndLeave read get(0) as the position the
     * current test queued.
     */
    @Before
    public void reset() {
        VodSubcategoryMoviesFragment.vodMovieVideoPlayList.clear();
        ContinueService.cancel();
        ContinueService.timer = null;
        ContinueService.deleteItems();
        sid = logIn("david");
    }

    /**
     * Callers cast the result to the screen they expect (NewVodMainPageFragment,
     * VerticalGridSupportFragment), so a ClassCastException there means another fragment holds
     * fram_container.
     */
    private static Fragment hosted(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fram_container);
    }

    /** The VOD tab as Home opens it, once its three rows are filled. */
    private NewVodMainPageFragment vodTab() {
        // The "click" extra names the tab Home opens on; "layout_VOD" selects the VOD tab.
        HomeActivity home = launch(HomeActivity.class, new Intent().putExtra("click", "layout_VOD"));
        NewVodMainPageFragment tab = (NewVodMainPageFragment) hosted(home);
        // The rows arrive with the server's replies, so the adapter may be null or hold fewer than
        // three rows until then; reading row(tab, 2) earlier would fail.
        waitFor("the VOD rows", () -> tab.getAdapter() != null && tab.getAdapter().size() == 3);
        return tab;
    }

    private static ObjectAdapter row(NewVodMainPageFragment tab, int i) {
        // Each item of the tab's adapter is a ListRow, and the cards are in that row's own
        // adapter.
        return ((ListRow) tab.getAdapter().get(i)).getAdapter();
    }

    private static List<String> titles(ObjectAdapter cards) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < cards.size(); i++)
            titles.add(((Card) cards.get(i)).getTitle());
        return titles;
    }

    private static Card card(ObjectAdapter cards, String title) {
        // Takes the first card with that title. A title that is missing gives indexOf -1, and that
        // index is passed to get as it is.
        return (Card) cards.get(titles(cards).indexOf(title));
    }

    /** The view the card's presenter bound (it tags it with its card), or null. */
    private static View viewOf(View root, Card card) {
        // The tag is compared by identity, so only the view bound to this very Card object
        // matches, not one bound to an equal card. The search is depth first and returns the first
        // match in child order.
        if (root.getTag() == card)
            return root;
        // The instanceof test is part of the loop condition, so a leaf view ends the loop before
        // any cast.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = viewOf(((ViewGroup) root).getChildAt(i), card);
            if (found != null)
                return found;
        }
        return null;
    }

    private static void key(Activity activity, int key) {
        // A down then an up event, as a remote sends them; both go through the activity, so they
        // reach whichever view holds the focus.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        // The condition is true at once, so this call is there for what waitFor runs before it
        // checks, not for the condition itself.
        waitFor("the key", () -> true);
    }

    /** Selects a card of a row of the VOD tab, as the D-pad does, and presses OK on it. */
    private <T extends Activity> T press(NewVodMainPageFragment tab, int row, int index) throws Exception {
        // Selecting the row and the card within it, without smooth scrolling, scrolls the card
        // into view. This lets its presenter bind a view that pressFor can then find.
        tab.getRowsSupportFragment().setSelectedPosition(row, false, new ListRowPresenter.SelectItemViewHolderTask(index));
        return press(tab, (Card) row(tab, row).get(index));
    }

    /** Focuses the card and presses OK on it; the screen it starts. */
    private <T extends Activity> T press(Fragment screen, Card card) throws Exception {
        // The started intent is handed to follow, and the result is cast to whatever T the caller
        // expects; a mismatch only shows up as a ClassCastException at the caller.
        return follow(pressFor(screen, card));
    }

    /** Focuses the card and presses OK on it; the intent it starts. */
    private Intent pressFor(Fragment screen, Card card) {
        // A one-slot array because the lambda below cannot assign a local variable; it carries the
        // found view out of waitFor.
        View[] view = new View[1];
        // Card views are bound after the adapter fills, so the search is retried until the
        // presenter has tagged one with this card.
        waitFor("the card's view", () -> (view[0] = viewOf(screen.getView(), card)) != null);
        // OK goes to the focused view, so the card must hold the focus before DPAD_CENTER is
        // dispatched.
        view[0].requestFocus();
        key(screen.getActivity(), KeyEvent.KEYCODE_DPAD_CENTER);
        return nextStartedActivity();
    }

    /** Moves the focus as the D-pad does: what the focused view's focus search finds takes it. */
    private static void move(Activity activity, int direction) {
        // Needs a focused view and a focusable view in that direction: if either is missing,
        // findFocus or focusSearch gives null and this throws NullPointerException.
        focus(activity).focusSearch(direction).requestFocus(direction);
        waitFor("the focus", () -> true);
    }

    private static View focus(Activity activity) {
        return activity.getWindow().getDecorView().findFocus();
    }

    /** The grid a category screen hosts, once it holds cards. */
    private static VerticalGridSupportFragment grid(FragmentActivity screen) {
        VerticalGridSupportFragment grid = (VerticalGridSupportFragment) hosted(screen);
        // Assumes the grid's adapter is already set when the fragment is found; only its being
        // non-empty is waited for.
        waitFor("the grid's cards", () -> grid.getAdapter().size() > 0);
        return grid;
    }

    /**
     * path[0] is looked up in the first row of the VOD tab, and each later name in the grid the
     * previous press opened. An empty path fails on path[0].
     */
    private VerticalGridSupportFragment openCategory(String... path) throws Exception {
        NewVodMainPageFragment tab = vodTab();
        VerticalGridSupportFragment grid = grid(press(tab, card(row(tab, 0), path[0])));
        for (int i = 1; i < path.length; i++)
            grid = grid(press(grid, card(grid.getAdapter(), path[i])));
        return grid;
    }

    private static String text(Activity activity, int id) {
        // The view must be a TextView; getText is read as it is at the moment of the call.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The stand-in player reported the stream ready (it buffers ahead only then) and the button shows pause. */
    private static void waitForPlayback(Activity player) {
        ImageButton button = player.findViewById(R.id.player_play_pause);
        waitFor("playback", () -> {
            SimpleExoPlayer p;
            try {
                // BasePlayActivity keeps the player in a private field, read by reflection on each
                // poll because the activity may create it only after the checks begin.
                Field f = BasePlayActivity.class.getDeclaredField("player");
                f.setAccessible(true);
                p = (SimpleExoPlayer) f.get(player);
            } catch (ReflectiveOperationException e) {
                // A missing or inaccessible field fails the test as an AssertionError instead of
                // leaving the wait to time out.
                throw new AssertionError(e);
            }
            // Both must hold: buffered data ahead of the play position, and the play/pause button
            // drawn from pause_icon_player, which shows that the player state reached the UI.
            return p != null && p.getBufferedPosition() > p.getCurrentPosition()
                    && shadowOf(button.getDrawable()).getCreatedFromResId() == R.drawable.pause_icon_player;
        });
    }

    private static void idle(Duration time) {
        // Advances the paused main looper's clock and runs the tasks that fall due, so minutes of
        // playback pass at once.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    private void savePosition(String vodid, String seconds) {
        String[] answer = new String[1];
        // Seconds go as a string, e.g. "600" for ten minutes in; the callback fills answer[0] with
        // the server's reply.
        ServerApi.Reminder.setVodTime(app, sid, vodid, seconds, s -> answer[0] = s);
        // Waits for any reply, so the position is stored before a screen asks for it; the reply's
        // content is not checked.
        waitFor("the saved position", () -> answer[0] != null);
    }

    // Browsing

    @Test
    public void vodTabShowsCategoriesNewEpisodesAndNewMovies() {
        NewVodMainPageFragment tab = vodTab();
        // Header names of the three rows, in order: the category library, new episodes, new
        // movies.
        assertEquals(List.of("ספריית VOD", "סדרות ותוכניות חדשות", "סרטים חדשים"), List.of(
                ((ListRow) tab.getAdapter().get(0)).getHeaderItem().getName(),
                ((ListRow) tab.getAdapter().get(1)).getHeaderItem().getName(),
                ((ListRow) tab.getAdapter().get(2)).getHeaderItem().getName()));
        assertEquals(List.of("סרטים", "סדרות", "ילדים"), titles(row(tab, 0)));
        Card episode = (Card) row(tab, 1).get(0);
        assertEquals("משפחה במרכז - עונה 2", episode.getTitle());
        // A new-episode card carries the show and season as its title and the episode as its
        // description.
        assertEquals("פרק 3", episode.getDescription());
        // Ten new movies: atItsEndTheNextNewMoviePlays starts at index 8, so only index 9 follows
        // it.
        assertEquals(10, row(tab, 2).size());
        assertEquals("רכבת הלילה 2", ((Card) row(tab, 2).get(0)).getTitle());
    }

    @Test
    public void okOnACategoryOpensItsLevelsDownToTheThirdAndAMovieGrid() throws Exception {
        VerticalGridSupportFragment grid = openCategory("סרטים");
        // A category grid's title is its path, with levels joined by " > " as the asserts below
        // show. The upper levels use 5 columns and the movie grid at the bottom uses 7.
        assertEquals("סרטים", grid.getTitle());
        assertEquals(5, grid.getGridPresenter().getNumberOfColumns());
        assertEquals(List.of("אקשן", "קומדיה", "קלאסיקות"), titles(grid.getAdapter()));
        grid = grid(press(grid, card(grid.getAdapter(), "קלאסיקות")));
        assertEquals("סרטים > קלאסיקות", grid.getTitle());
        grid = grid(press(grid, card(grid.getAdapter(), "שנות ה-90")));
        assertEquals("סרטים > קלאסיקות > שנות ה-90", grid.getTitle());
        grid = grid(press(grid, card(grid.getAdapter(), "דרמה של שנות ה-90")));
        assertEquals("סרטים > קלאסיקות > שנות ה-90 > דרמה של שנות ה-90", grid.getTitle());
        assertEquals(7, grid.getGridPresenter().getNumberOfColumns());
        assertEquals(4, grid.getAdapter().size());
    }

    @Test
    public void theMovieGridLoadsItsNextPageOfSeventyNearTheEnd() throws Exception {
        VerticalGridSupportFragment grid = openCategory("סרטים", "אקשן");
        // The first page holds 70 cards. With seven columns, as the movie grid above has, that
        // makes ten rows, and the last row is 63 to 69.
        assertEquals(70, grid.getAdapter().size());
        // 60 falls in the ninth row (56 to 62), and the size check below shows no further page is
        // asked for there.
        grid.setSelectedPosition(60);
        waitFor("the selection", () -> true);
        assertEquals(70, grid.getAdapter().size());
        // moving over several cards of the last row before the reply asks for the page once
        grid.setSelectedPosition(63);
        grid.setSelectedPosition(64);
        grid.setSelectedPosition(65);
        // 63, 64 and 65 are all in the last row and are selected before any reply arrives; the
        // page adds 5 cards, 70 to 75.
        waitFor("the second page", () -> grid.getAdapter().size() >= 75);
        // getLatestDialog must be non-null here. Waiting until it is no longer showing lets every
        // reply land, so the exact 75 below proves the page was asked for only once.
        waitFor("every reply", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(75, grid.getAdapter().size());
        grid.setSelectedPosition(74);
        waitFor("the selection", () -> true);
        // Selecting index 74, the last card, leaves the size at 75.
        assertEquals(75, grid.getAdapter().size());
    }

    /** The page of a show of the Series category, opened with OK on its card, once its episodes are listed. */
    private FragmentActivity showPage(String show) throws Exception {
        VerticalGridSupportFragment grid = openCategory("סדרות");
        FragmentActivity page = press(grid, card(grid.getAdapter(), show));
        // The show page fills its episode grid with a later reply, so callers get the page only
        // once it holds episodes.
        waitFor("the episodes", () -> episodes(page).getAdapter().size() > 0);
        return page;
    }

    private static NewVodSubTvShowFragment episodes(FragmentActivity page) {
        // The episode grid is a child fragment of the hosted fragment, so it is found through that
        // fragment's child manager and not the activity's.
        return (NewVodSubTvShowFragment) hosted(page).getChildFragmentManager().findFragmentById(R.id.tvshow_episodes);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // lays text out, so a long description is cut
    public void aTvShowOpensItsPageWithItsEpisodesDescriptionFavouriteAndButtons() throws Exception {
        FragmentActivity page = showPage("החוקרת");
        NewVodSubTvShowFragment episodes = episodes(page);
        assertEquals(List.of("פרק 1", "פרק 2", "פרק 3", "פרק 4"), titles(episodes.getAdapter()));
        // shown is a helper of AppTestCase; here it checks that the show's picture view is
        // visible.
        assertTrue(shown(page.findViewById(R.id.tvshow_picture)));
        // the episode grid has the focus and the header tells of its episode; Up leaves it for the show
        assertEquals("החוקרת - עונה 1 - פרק 1", text(page, R.id.tvshow_name));
        // The show-more button is hidden while the header names the episode.
        assertFalse(shown(page.findViewById(R.id.tvshow_show_more)));
        // Up from the episode grid lands on the up/down button, and the header then names the
        // show.
        move(page, View.FOCUS_UP);
        assertSame(page.findViewById(R.id.btn_episodelist_up_down), focus(page));
        assertEquals("החוקרת", text(page, R.id.tvshow_name));
        String description = text(page, R.id.tvshow_description);
        // A description longer than 300 characters; with native graphics it is cut on screen, and
        // show-more then opens it whole.
        assertTrue(description.startsWith("חוקרת משטרה חוזרת לעיר הולדתה") && description.length() > 300);
        page.findViewById(R.id.tvshow_show_more).performClick();
        // The popup message holds the whole description, equal to the text read above.
        assertEquals(description, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        page.findViewById(R.id.tvshow_favorite).performClick();
        // The button label changes only after the server's reply, hence the wait.
        waitFor("the button", () -> text(page, R.id.tvshow_favorite).equals("הסר מהמועדפים"));
        // at 1920x1080 each of the four buttons shows its whole word, on one line
        for (int id : new int[]{R.id.back_tv_show, R.id.btn_episodelist_up_down, R.id.tvshow_favorite, R.id.tvshow_show_more})
            assertEquals(1, ((TextView) page.findViewById(id)).getLineCount());
        // "3" is the favourites kind for TV shows in ApiServer, and "2002" is this show's id as
        // the server stores it.
        assertEquals(List.of("2002"), ApiServer.favourites("david", "3"));
        page.findViewById(R.id.tvshow_favorite).performClick();
        waitFor("the button", () -> text(page, R.id.tvshow_favorite).equals("הוסף למועדפים"));
        assertEquals(List.of(), ApiServer.favourites("david", "3"));

        // The up/down button gives the focus back to the episode grid.
        page.findViewById(R.id.btn_episodelist_up_down).performClick();
        assertTrue(episodes.getView().hasFocus());
        // Right from the episode grid goes to the back button, which finishes the page.
        move(page, View.FOCUS_RIGHT);
        assertSame(page.findViewById(R.id.back_tv_show), focus(page));
        page.findViewById(R.id.back_tv_show).performClick();
        assertTrue(page.isFinishing());
    }

    // Playing

    @Test
    public void okOnAMovieOfAGridPlaysItWithItsTitle() throws Exception {
        // ApiServer accounts start unpaid, so without this the stream call is refused and the
        // player shows the expired popup instead of playing.
        ApiServer.setPaid("david", true);
        VerticalGridSupportFragment grid = openCategory("סרטים", "קומדיה");
        Activity player = press(grid, (Card) grid.getAdapter().get(0));
        assertTrue(player instanceof VodMovieVideoPlayActivity);
        waitForPlayback(player);
        assertEquals(((Card) grid.getAdapter().get(0)).getTitle(), text(player, R.id.player_title));
        // The subtitle is the category the movie was opened from.
        assertEquals("קומדיה", text(player, R.id.player_subtitle));
    }

    @Test
    public void anUnpaidAccountGetsTheExpiredPackagePopup() throws Exception {
        NewVodMainPageFragment tab = vodTab();
        // No setPaid here, so the account is unpaid and the first new movie's stream is refused.
        Activity player = press(tab, 2, 0);
        waitFor("the popup", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(player.getString(R.string.popup_expire_package), shadowOf(popup).getMessage().toString());
        // The positive button closes the player as well as the popup.
        popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the player to close", player::isFinishing);
    }

    @Test
    public void thePlayersButtonAddsAndRemovesTheMovieFromFavourites() throws Exception {
        ApiServer.setPaid("david", true);
        NewVodMainPageFragment tab = vodTab();
        Activity player = press(tab, 2, 1);
        waitForPlayback(player);
        assertEquals("הוסף למועדפים", text(player, R.id.player_favorite));
        player.findViewById(R.id.player_favorite).performClick();
        waitFor("the button", () -> text(player, R.id.player_favorite).equals("הסר מהמועדפים"));
        // "2" is the favourites kind for movies; "5072" is the id of the second new movie.
        assertEquals(List.of("5072"), ApiServer.favourites("david", "2"));
        player.findViewById(R.id.player_favorite).performClick();
        waitFor("the button", () -> text(player, R.id.player_favorite).equals("הוסף למועדפים"));
        assertEquals(List.of(), ApiServer.favourites("david", "2"));
    }

    @Test
    public void atItsEndTheNextNewMoviePlaysAndAfterTheLastThePlayerCloses() throws Exception {
        ApiServer.setPaid("david", true);
        NewVodMainPageFragment tab = vodTab();
        // Starts on the ninth new movie. After 106 minutes the tenth and last plays, with vodid
        // 5023. After 128 more minutes no movie is left, and the player finishes instead of
        // opening another.
        Activity player = press(tab, 2, 8);
        waitForPlayback(player);
        assertEquals("השומר 3", text(player, R.id.player_title));
        idle(Duration.ofMinutes(106));
        waitFor("the next movie", () -> text(player, R.id.player_title).equals("הצלף"));
        waitForPlayback(player);
        assertEquals("5023", VodMovieVideoPlayActivity.vodid);
        assertFalse(player.isFinishing());
        idle(Duration.ofMinutes(128));
        assertTrue(player.isFinishing());
    }

    @Test
    public void okOnAnEpisodeOfAShowPagePlaysItWithShowSeasonAndEpisodeNames() throws Exception {
        ApiServer.setPaid("david", true);
        FragmentActivity page = showPage("משפחה במרכז");
        // The fifth card, episode id 7005, is titled with its episode and subtitled with season 2;
        // playEpisodeWithSavedPosition relies on this same index and id.
        Activity player = press(episodes(page), (Card) episodes(page).getAdapter().get(4));
        assertTrue(player instanceof TvShowPlayActivity);
        waitForPlayback(player);
        assertEquals("7005", VodTvShowVideoFragment.selecte_epi_id);
        assertEquals("פרק 2", text(player, R.id.player_title));
        assertEquals("משפחה במרכז - עונה 2", text(player, R.id.player_subtitle));
    }

    @Test
    public void okOnANewEpisodePlaysIt() throws Exception {
        ApiServer.setPaid("david", true);
        NewVodMainPageFragment tab = vodTab();
        // Row 1, card 0 is the new episode whose title and description the first test checks.
        Activity player = press(tab, 1, 0);
        assertTrue(player instanceof TvShowPlayActivity);
        waitForPlayback(player);
        assertEquals("פרק 3", text(player, R.id.player_title));
        assertEquals("משפחה במרכז - עונה 2", text(player, R.id.player_subtitle));
    }

    /** Plays for a while, then leaves with Back: the position the player queues. */
    private static String watchAndLeave(ActivityController<? extends Activity> player, Duration time) {
        waitForPlayback(player.get());
        idle(time);
        // Back finishes the player, and the position is queued somewhere in the lifecycle calls
        // below, which the controller drives by hand.
        key(player.get(), KeyEvent.KEYCODE_BACK);
        assertTrue(player.get().isFinishing());
        player.pause().stop().destroy();
        // reset empties ContinueService's queue, so get(0) is this run's item. curTime is seconds
        // as a string, e.g. two minutes from zero gives "120".
        return ContinueService.getItems().get(0).curTime;
    }

    private ActivityController<TvShowPlayActivity> playEpisodeWithSavedPosition() throws Exception {
        // 600 seconds saved for episode 7005, the fifth card of the show page below.
        savePosition("7005", "600");
        FragmentActivity page = showPage("משפחה במרכז");
        // Built through the controller and not through follow, so watchAndLeave can later drive
        // pause, stop and destroy itself.
        ActivityController<TvShowPlayActivity> player = Robolectric.buildActivity(TvShowPlayActivity.class,
                pressFor(episodes(page), (Card) episodes(page).getAdapter().get(4))).setup();
        // A saved position makes the player ask where to resume with a TimeDialog; this waits
        // until that dialog is showing.
        waitFor("the resume question", () -> ShadowDialog.getLatestDialog() instanceof TimeDialog && ShadowDialog.getLatestDialog().isShowing());
        return player;
    }

    @Test
    public void leavingAMovieSendsItsPositionAndTheGridThenMarksItWatched() throws Exception {
        ApiServer.setPaid("david", true);
        // Creates the service so the queued position is sent to the server, which the later waits
        // check.
        Robolectric.buildService(ContinueService.class).create();
        VerticalGridSupportFragment grid = openCategory("סרטים", "קומדיה");
        Card movie = (Card) grid.getAdapter().get(0);
        assertFalse(movie.watched);
        ActivityController<VodMovieVideoPlayActivity> player = Robolectric.buildActivity(VodMovieVideoPlayActivity.class, pressFor(grid, movie)).setup();
        // No saved position for this movie, so no resume question is asked.
        assertFalse(ShadowDialog.getLatestDialog() instanceof TimeDialog);
        assertEquals("120", watchAndLeave(player, Duration.ofMinutes(2)));
        // Another minute of looper time lets the service send the queue; the server then holds 120
        // under "vod/5076".
        idle(Duration.ofMinutes(1));
        waitFor("the position sent", () -> Long.valueOf(120).equals(ApiServer.position("david", "vod/5076")));
        waitFor("the queue emptied", () -> ContinueService.getItems().isEmpty());
        // The grid is opened afresh so its cards are read again from the server, which now marks
        // the movie as watched.
        grid = openCategory("סרטים", "קומדיה");
        assertTrue(((Card) grid.getAdapter().get(0)).watched);
    }

    @Test
    public void aSavedPositionIsOfferedAndContinueGoesOnFromIt() throws Exception {
        ApiServer.setPaid("david", true);
        ActivityController<TvShowPlayActivity> player = playEpisodeWithSavedPosition();
        ShadowDialog.getLatestDialog().findViewById(R.id.continue_watch).performClick();
        // Continue resumes at the saved 600 seconds, and one minute on the queued position is 660.
        assertEquals("660", watchAndLeave(player, Duration.ofMinutes(1)));
    }

    @Test
    public void fromTheBeginningPlaysFromZeroAndExitLeaves() throws Exception {
        ApiServer.setPaid("david", true);
        ActivityController<TvShowPlayActivity> player = playEpisodeWithSavedPosition();
        ShadowDialog.getLatestDialog().findViewById(R.id.play_from_begin).performClick();
        // From the beginning starts at 0, so one minute gives "60".
        assertEquals("60", watchAndLeave(player, Duration.ofMinutes(1)));
        // The first run queued an item; emptying the queue keeps the second run from starting with
        // it still there.
        ContinueService.deleteItems();
        player = playEpisodeWithSavedPosition();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn).performClick();
        // Cancel on the resume question closes the player without playing.
        assertTrue(player.get().isFinishing());
    }
}
