/*
 * Drives Home's favourites tab with D-pad keys against favourites stored in ApiServer. reset logs
 * in and clears static fields that players and fragments share, so one test's choices do not leak
 * into the next. seed adds one favourite of each kind through the same HTTP calls the app makes,
 * and open launches Home on the tab and waits for its rows. Tests press keys through press, which
 * also makes the focus moves the window would. They then read focus, row adapters, static fields
 * and ApiServer to check cards, players, removals and unreadable replies.
 */
package israel14.androidradio.favorite;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

import israel14.androidradio.AppTestCase;
import israel14.androidradio.R;
import israel14.androidradio.activities.HomeActivity;
import israel14.androidradio.activities.players.LiveChannelsPlayActivity;
import israel14.androidradio.activities.players.VodMovieVideoPlayActivity;
import israel14.androidradio.fragments.AllChannelsFragment;
import israel14.androidradio.fragments.vod.VodSubcategoryFragment;
import israel14.androidradio.fragments.vod.VodSubcategoryMoviesFragment;
import israel14.androidradio.fragments.vod.VodTvShowVideoFragment;
import israel14.androidradio.models.SetgetSubchannels;
import israel14.androidradio.server.ServerConstants;
import israel14.androidradio.v2.favorite.NewFavoriteFragment;
import israel14.androidradio.v2.model.Card;
import israel14.androidradio.v2.presenters.views.FavoriteLiveCardView;
import israel14.androidradio.v2.presenters.views.MovieCardView;
import israel14.androidradio.v2.presenters.views.RadioCardView;
import israel14.androidradio.v2.presenters.views.TvShowCardView;
import israel14.androidradio.v2.vod.tvshow.NewVodTvShowActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stub.api.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FavoritesTabTest extends AppTestCase {

    /**
     * Session from reset; call adds it to every request.
     */
    private String sid;
    /**
     * Controller of the Home that open built. press, focused and the lifecycle steps use it, so
     * open must run first.
     */
    private ActivityController<HomeActivity> home;

    @Before
    public void reset() {
        sid = logIn("david");
        // These statics survive between tests in one process. Each test starts from the same empty
        // or default values that later assertions compare against.
        LiveChannelsPlayActivity.flag_channle_id_played = "";
        LiveChannelsPlayActivity.selected_channel_position_default = 0;
        LiveChannelsPlayActivity.right_pressed = 1;
        AllChannelsFragment.is_radio = "0";
        AllChannelsFragment.channel_id = "";
        VodSubcategoryFragment.vod_subcategory_id = "";
        VodTvShowVideoFragment.flag = false;
        VodMovieVideoPlayActivity.vodid = "";
        VodMovieVideoPlayActivity.flag_delete = false;
    }

    /** A call to the stand-in with the session, as the app makes it. */
    private void call(String path, FormBody form) throws Exception {
        // Appends sid with & when the path already has a query, otherwise with ?. For example,
        // myfav.php?act=1&stfor=0&ch=101 gains &sid=..., while user/position/vod/5001 gains
        // ?sid=....
        Request.Builder request = new Request.Builder().url(ServerConstants.BASE_URL + path + (path.contains("?") ? "&" : "?") + "sid=" + sid);
        // With a form the request is a POST; otherwise it is a GET.
        if (form != null)
            request.post(form);
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            // The reply body must contain an "error" key. This only checks that the answer is the
            // server's JSON, not what the key holds.
            assertTrue(response.body().string().contains("\"error\""));
        }
    }

    /** One favourite of each kind: channel 101, series 2001, movie 5001 (watched 10 minutes), radio 301. */
    private void seed() throws Exception {
        // stfor picks the favourite kind: 0 for channels (both ch=101 and the radio ch=301), 3 for
        // series and 2 for movies. These are the kinds that ApiServer.favourites is read with
        // later.
        call("myfav.php?act=1&stfor=0&ch=101", null);
        call("myfav.php?act=1&stfor=3&vodid=2001", null);
        call("myfav.php?act=1&stfor=2&vodid=5001", null);
        call("myfav.php?act=1&stfor=0&ch=301", null);
        // 600 seconds is the ten minutes watched; the movie card's eye image is later expected to
        // show.
        call("user/position/vod/5001", new FormBody.Builder().add("position", "600").build());
    }

    /** The favourites tab as the menu opens it, once the server has answered. */
    private NewFavoriteFragment open() {
        // The click extra layout_Favorites makes Home host the favourites tab instead of the live
        // tab.
        home = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("click", "layout_Favorites")).setup();
        NewFavoriteFragment tab = (NewFavoriteFragment) home.get().getSupportFragmentManager().findFragmentById(R.id.fram_container);
        View rows = tab.getView().findViewById(R.id.browse_container_dock);
        // browse_container_dock turns visible once the rows are built, so waiting on it waits for
        // the server's answer.
        waitFor("the favourites", () -> rows.getVisibility() == View.VISIBLE);
        return tab;
    }

    /** Keys as the system delivers them: to the focused view; a D-pad key no view takes moves the focus, as the window does. */
    private void press(int... keys) {
        for (int key : keys) {
            // dispatchKeyEvent returns false when no view handled the key. A D-pad direction is
            // then turned into a focus search from the focused view; other keys map to 0 and move
            // nothing.
            if (!home.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key))) {
                int direction = key == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : key == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT
                        : key == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : key == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN : 0;
                View next = direction == 0 ? null : focused().focusSearch(direction);
                if (next != null)
                    next.requestFocus(direction);
            }
            // The matching key-up is always sent, so views that act on release see a full press.
            home.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
            // Flushes the looper after each key so its effects land before the next key.
            waitFor("the key", () -> true);
        }
    }

    /** Keys to the player, one right after the other. */
    private static void player(LiveChannelsPlayActivity player, int... keys) {
        for (int key : keys) {
            // All keys are sent before a single flush, so presses arrive back to back, as the
            // player's quick double OK needs.
            player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        waitFor("the keys", () -> true);
    }

    /** The player has the channel's stream and no spinner. */
    private static boolean playing(String channel) {
        // The latest dialog is taken as the player's spinner, so playing means the channel's
        // stream is set and loading has ended.
        return channel.equals(LiveChannelsPlayActivity.flag_channle_id_played) && !ShadowDialog.getLatestDialog().isShowing();
    }

    private View focused() {
        return home.get().getWindow().getDecorView().findFocus();
    }

    private static ObjectAdapter row(NewFavoriteFragment tab, int index) {
        // Each entry of the tab's adapter is a ListRow, whose own adapter holds that row's cards.
        return ((ListRow) tab.getAdapter().get(index)).getAdapter();
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    /** The four rows in their order, with these numbers of cards. */
    private void assertRows(NewFavoriteFragment tab, int... sizes) {
        List<String> titles = new ArrayList<>();
        List<Integer> counts = new ArrayList<>();
        for (int i = 0; i < tab.getAdapter().size(); i++) {
            titles.add(((ListRow) tab.getAdapter().get(i)).getHeaderItem().getName());
            counts.add(row(tab, i).size());
        }
        // Titles come from string resources, so the check follows the current locale: channels,
        // series, movie and radio, in that order.
        assertEquals(List.of(home.get().getString(R.string.tv_channels), home.get().getString(R.string.program_series),
                home.get().getString(R.string.movie), home.get().getString(R.string.radio)), titles);
        // sizes is boxed into a List so both lists compare element by element; 1, 1, 1, 1 means
        // one card per row.
        assertEquals(Arrays.stream(sizes).boxed().collect(Collectors.toList()), counts);
    }

    @Test
    public void theTabShowsChannelsSeriesMoviesAndRadioFromTheServer() throws Exception {
        seed();
        // The first schedule entry for channel 101 is taken as the programme on air; its name and
        // times fill the live card.
        Map<String, Object> onAir = ApiServer.schedule("101", false).get(0);
        NewFavoriteFragment tab = open();
        assertRows(tab, 1, 1, 1, 1);
        // One LEFT moves focus into the channel row's first card.
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        FavoriteLiveCardView channel = (FavoriteLiveCardView) focused();
        String start = (String) onAir.get("time");
        // The end time is the start plus lengthtime minutes; for example, 20:00 and 90 give 21:30.
        String end = LocalTime.parse(start).plusMinutes(Long.parseLong((String) onAir.get("lengthtime"))).toString();
        assertEquals(onAir.get("name"), text(channel.getTitleText()));
        assertEquals(start + " - " + end, text(channel.getContentText()));
        // Each DOWN moves to the next row's card: series, then movie, then radio.
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("משפחה במרכז", text(((TvShowCardView) focused()).getTitleText()));
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        MovieCardView movie = (MovieCardView) focused();
        assertEquals("המרדף", text(movie.getTitleText()));
        assertEquals("1995", text(movie.getContentText()));
        assertEquals(3f, movie.getRating().getRating(), 0);
        assertTrue(shown(movie.getEyeImage()));
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(focused() instanceof RadioCardView);
    }

    @Test
    public void okOnACardOpensItsPlayerOrShow() throws Exception {
        seed();
        open();
        // Opening a channel passes its id, main channel and icon path as extras, and also sets the
        // shared AllChannelsFragment.channel_id.
        press(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent channel = nextStartedActivity();
        assertEquals(LiveChannelsPlayActivity.class.getName(), channel.getComponent().getClassName());
        assertEquals("101", channel.getStringExtra(LiveChannelsPlayActivity.CHANNEL_ID));
        // The channel card and the radio card give different main-channel ids, which the radio
        // assertions below check.
        assertEquals("1", channel.getStringExtra(LiveChannelsPlayActivity.MAIN_CH_ID));
        assertEquals("/ch/101.png", channel.getStringExtra(LiveChannelsPlayActivity.CH_ICON));
        assertEquals("101", AllChannelsFragment.channel_id);

        // A series card starts the show screen. Its id, name, image and favourite flag pass
        // through VodSubcategoryFragment statics rather than extras, and it also sets
        // VodTvShowVideoFragment.flag.
        press(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(NewVodTvShowActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertEquals("2001", VodSubcategoryFragment.vod_subcategory_id);
        assertEquals("משפחה במרכז", VodSubcategoryFragment.vod_subcategory_name);
        assertEquals("//media.example/vod/s2001.jpg", VodSubcategoryFragment.vod_subcategory_image);
        assertEquals("1", VodSubcategoryFragment.is_infav);
        assertTrue(VodTvShowVideoFragment.flag);

        press(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        // A movie passes its id, favourite flag, category and flag_delete through statics, plus a
        // one-item play list.
        assertEquals(VodMovieVideoPlayActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertEquals("5001", VodMovieVideoPlayActivity.vodid);
        assertEquals("1", VodMovieVideoPlayActivity.isinfav);
        assertEquals("אקשן", VodMovieVideoPlayActivity.movie_play_cat);
        assertTrue(VodMovieVideoPlayActivity.flag_delete);
        assertEquals(1, VodSubcategoryMoviesFragment.vodMovieVideoPlayList.size());

        press(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent radio = nextStartedActivity();
        // A radio card opens the same live player as a channel and is told apart only by its ids.
        assertEquals(LiveChannelsPlayActivity.class.getName(), radio.getComponent().getClassName());
        assertEquals("301", radio.getStringExtra(LiveChannelsPlayActivity.CHANNEL_ID));
        assertEquals("101", radio.getStringExtra(LiveChannelsPlayActivity.MAIN_CH_ID));
    }

    @Test
    public void inEditModeOkRemovesTheFavouriteOnTheServerAndFromItsRow() throws Exception {
        seed();
        NewFavoriteFragment tab = open();
        TextView button = home.get().findViewById(R.id.edit_favorites);
        // From the first channel card, UP reaches the edit button above the rows.
        press(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(button.isFocused());
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(home.get().getString(R.string.close_edit), text(button));
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        // In edit mode the cards show their delete image, and OK removes the card instead of
        // opening it.
        assertTrue(shown(((FavoriteLiveCardView) focused()).getDeleteImage()));
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        // The row empties only after the server answers; kind 0 then keeps only the radio channel
        // 301.
        waitFor("the channel's removal", () -> row(tab, 0).size() == 0);
        assertEquals(List.of("301"), ApiServer.favourites("david", "0"));
        assertEquals(home.get().getString(R.string.successfully_removed_favorites), ShadowToast.getTextOfLatestToast());
        press(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor("the series' removal", () -> row(tab, 1).size() == 0);
        assertEquals(List.of(), ApiServer.favourites("david", "3"));
        press(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor("the movie's removal", () -> row(tab, 2).size() == 0);
        assertEquals(List.of(), ApiServer.favourites("david", "2"));
        // Three UPs climb back to the button, and OK leaves edit mode. The radio card below then
        // shows no delete image and keeps its place.
        press(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(home.get().getString(R.string.edit), text(button));
        press(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
        assertFalse(shown(((RadioCardView) focused()).getDeleteImage()));
        assertEquals(1, row(tab, 3).size());
    }

    @Test
    public void aRemovalTheServerAnswersWithoutJsonKeepsTheCard() throws Exception {
        seed();
        NewFavoriteFragment tab = open();
        press(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_DOWN);
        // From here on, every myfav.php reply is plain text, so the removal's answer cannot be
        // read as JSON.
        ApiServer.setReply("myfav.php", "Service unavailable");
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        // The spinner closing marks the end of the call; the card must stay and no success toast
        // may appear.
        waitFor("the answer", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, row(tab, 0).size());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aChannelAddedInThePlayerShowsOnReturn() throws Exception {
        // Only channel 101 starts as a favourite, so the row grows from one card to two.
        call("myfav.php?act=1&stfor=0&ch=101", null);
        ApiServer.setPaid("david", true);
        NewFavoriteFragment tab = open();
        press(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent intent = nextStartedActivity();
        // Home is paused and stopped as if the player covered it, and it is restarted after the
        // player finishes.
        home.pause().stop();
        // The started intent is launched by hand as the player.
        LiveChannelsPlayActivity player = launch(LiveChannelsPlayActivity.class, intent);
        waitFor("channel 1 to play", () -> playing("101"));
        // digit 2 zaps to channel 2 four seconds later; two quick OKs on it add it; back twice closes
        player(player, KeyEvent.KEYCODE_2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        waitFor("channel 2 to play", () -> playing("102"));
        player(player, KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_CENTER);
        // One second of looper time lets the player's delayed add reach the server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        waitFor("the player's add", () -> ApiServer.favourites("david", "0").contains("102"));
        player(player, KeyEvent.KEYCODE_BACK);
        player(player, KeyEvent.KEYCODE_BACK);
        assertTrue(player.isFinishing());
        // Returning to Home must reload the row, appending 102 after 101.
        home.restart().resume();
        waitFor("the channel added", () -> row(tab, 0).size() == 2);
        // Cards hold their model as the main object; channel cards hold a SetgetSubchannels.
        assertEquals("102", ((SetgetSubchannels) ((Card) row(tab, 0).get(1)).getMainObject()).getSub_channelsid());
        waitFor("the opened channel's card to take the focus", () -> focused() instanceof FavoriteLiveCardView);
        // The focused view's tag holds its Card, which identifies the card that has focus.
        assertEquals("101", ((SetgetSubchannels) ((Card) focused().getTag()).getMainObject()).getSub_channelsid());
    }

    @Test
    public void aReplyThatIsNotJsonOrHasNoResultsLeavesFourEmptyRows() {
        // Two bad replies, plain text and JSON holding only an error key; each must still give
        // four titled rows, all empty.
        for (String reply : new String[]{"Service unavailable", "{\"error\":\"1\"}"}) {
            ApiServer.setReply("myfav.php", reply);
            NewFavoriteFragment tab = open();
            assertRows(tab, 0, 0, 0, 0);
            TextView button = home.get().findViewById(R.id.edit_favorites);
            // With no cards, the same keys must still reach and toggle the edit button, and the
            // rows stay empty.
            press(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_CENTER);
            assertEquals(home.get().getString(R.string.close_edit), text(button));
            assertRows(tab, 0, 0, 0, 0);
        }
    }
}
