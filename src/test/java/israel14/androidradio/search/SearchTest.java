/*
 * Robolectric tests of the search screen inside Home, logged in as "david". On-screen Hebrew and
 * English keyboards type into edit_text_search; a submit sends one GET to search.php, counted from
 * OkHttp's log lines, and NewSearchFragment, a child fragment tagged "new_search", shows five
 * rows: live channels, records, TV shows, movies and radio, each titled with its count. Clicking a
 * card starts the live player, the record player, a show page or the movie player and hands values
 * over in static fields, which resetHandOffs clears before each test. The other tests cover short
 * and unknown keys, hardware keys, rerunning after Home is recreated, the offline alert and record
 * rows replaced by a new search.
 */
package israel14.androidradio.search;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ToastPresenter;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

import israel14.androidradio.AppTestCase;
import israel14.androidradio.R;
import israel14.androidradio.activities.HomeActivity;
import israel14.androidradio.activities.players.LiveChannelsPlayActivity;
import israel14.androidradio.activities.players.RecordsPlayActivity;
import israel14.androidradio.activities.players.VodMovieVideoPlayActivity;
import israel14.androidradio.fragments.AllChannelsFragment;
import israel14.androidradio.fragments.SearchFragment;
import israel14.androidradio.fragments.record.LoadRecordListFragment;
import israel14.androidradio.fragments.vod.VodSubcategoryFragment;
import israel14.androidradio.models.SetgetSearchRecordDates;
import israel14.androidradio.models.SetgetSearchRecordDatesDetails;
import israel14.androidradio.v2.model.Card;
import israel14.androidradio.v2.presenters.views.MovieCardView;
import israel14.androidradio.v2.search.NewSearchFragment;
import israel14.androidradio.v2.vod.tvshow.NewVodTvShowActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends AppTestCase {

    // "tor": the channel History 13 and its programme Inventors, the show The Investigator, the Storm movies.
    private static final int[] TOR = {R.id.change_lang_he, R.id.key_T, R.id.key_O, R.id.key_R};
    // "שות": the channel חדשות 1, the radio רדיו חדשות and its programme, the show שותפים לדירה.
    private static final int[] SHIN_VAV_TAV = {R.id.key_Shin, R.id.key_Vav, R.id.key_Tav};

    /**
     * Set by searchOf; title uses it to read the app's strings.
     */
    private HomeActivity home;

    @Before
    public void resetHandOffs() {
        // Static fields the result clicks write, cleared so the assertions see only this test's
        // clicks.
        SearchFragment.flag_page_change = 0;
        RecordsPlayActivity.isSearch = false;
        RecordsPlayActivity.rdatetime = "";
        LoadRecordListFragment.LoadScheduleRecordsList = new ArrayList<>();
        VodSubcategoryFragment.vod_subcategory_id = "";
        VodMovieVideoPlayActivity.vodid = "";
    }

    private SearchFragment openSearch() {
        logIn("david");
        // The "click" extra makes Home open on its search tab.
        return searchOf(launch(HomeActivity.class, new Intent().putExtra("click", "layout_search")));
    }

    private SearchFragment searchOf(HomeActivity activity) {
        home = activity;
        return (SearchFragment) home.getSupportFragmentManager().findFragmentById(R.id.fram_container);
    }

    private static void press(SearchFragment search, int... keys) {
        // Each id is clicked in turn, as a user tapping the on-screen keys.
        for (int key : keys)
            search.getView().findViewById(key).performClick();
    }

    private static String text(SearchFragment search) {
        return ((EditText) search.getView().findViewById(R.id.edit_text_search)).getText().toString();
    }

    private static NewSearchFragment results(SearchFragment search) {
        return (NewSearchFragment) search.getChildFragmentManager().findFragmentByTag("new_search");
    }

    /** Runs the action and waits for the rows it brings (a new first row). */
    private static NewSearchFragment search(SearchFragment search, Runnable action) {
        NewSearchFragment before = results(search);
        // The first row is remembered by identity; the results fragment is null before any search
        // and may have no rows.
        Object first = before == null || before.getAdapter().size() == 0 ? null : before.getAdapter().get(0);
        action.run();
        // Five rows means every kind arrived; a new object in row 0 shows these are the new
        // results even when the counts match the old ones.
        waitFor("the results", () -> results(search) != null && results(search).getAdapter().size() >= 5
                && results(search).getAdapter().get(0) != first);
        return results(search);
    }

    private static NewSearchFragment submit(SearchFragment search, int... keys) {
        return search(search, () -> {
            press(search, keys);
            press(search, R.id.xSubmit);
        });
    }

    private static int searchCalls() {
        int calls = 0;
        // Requests are counted from OkHttp's request lines in the log, so a search that sends
        // nothing counts 0.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("OkHttp"))
            if (item.msg.startsWith("--> GET") && item.msg.contains("/search.php?"))
                calls++;
        return calls;
    }

    private static ObjectAdapter row(NewSearchFragment results, int row) {
        return ((ListRow) results.getAdapter().get(row)).getAdapter();
    }

    private static List<String> titles(NewSearchFragment results) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < results.getAdapter().size(); i++)
            titles.add(((ListRow) results.getAdapter().get(i)).getHeaderItem().getName());
        return titles;
    }

    private String title(int found, int count) {
        // A row title is the found string, the count and the items string joined by spaces, for
        // example the movies string, "3", then the items string.
        return home.getString(found) + " " + count + " " + home.getString(R.string.items_search);
    }

    private static View viewOf(View view, Object tag) {
        // Tags are compared by identity; card views carry their Card as tag, so this depth-first
        // walk finds the view shown for a given card.
        if (view.getTag() == tag)
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = viewOf(((ViewGroup) view).getChildAt(i), tag);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Moves the selection to the row and returns the view of its card. */
    private static View cardView(NewSearchFragment results, int row, int index) {
        Object card = row(results, row).get(index);
        // Selecting the row makes the grid build views for its cards; until then there may be no
        // view to find.
        results.setSelectedPosition(row, false);
        View[] view = new View[1];
        // The assignment inside the condition keeps the view that was found once the wait ends.
        waitFor("the card's view", () -> (view[0] = viewOf(results.getView(), card)) != null);
        return view[0];
    }

    private Intent open(NewSearchFragment results, int row, int index) {
        cardView(results, row, index).performClick();
        return nextStartedActivity();
    }

    @Test
    public void typedKeyIsSearchedOnceAndEachKindGetsACountedRow() {
        SearchFragment search = openSearch();
        View hebrew = search.getView().findViewById(R.id.keyboard_layout);
        View english = search.getView().findViewById(R.id.keyboard_layout_en);
        assertTrue(shown(hebrew));
        assertFalse(shown(english));
        // Pressing change_lang_he shows the English keyboard and hides the Hebrew one.
        press(search, TOR);
        assertTrue(shown(english));
        assertFalse(shown(hebrew));
        // back to the Hebrew keyboard, and its search key
        NewSearchFragment results = submit(search, R.id.change_lang_en);
        assertEquals("TOR", text(search));
        // One submit sends exactly one request.
        assertEquals(1, searchCalls());
        // For "TOR" the counts are 1 live, 1 record group, 1 show, 3 movies and no radio.
        assertEquals(Arrays.asList(title(R.string.live_streaming_found, 1), title(R.string.recording_found, 1),
                title(R.string.tv_shows_found, 1), title(R.string.movies_found, 3), title(R.string.radio_found, 0)), titles(results));
        Card group = (Card) row(results, 1).get(0);
        // A record group card is titled with the result string and a positive count.
        assertTrue(group.getTitle().matches(home.getString(R.string.result) + " [1-9][0-9]*"));
        MovieCardView movie = (MovieCardView) cardView(results, 3, 0);
        assertEquals("סופה", movie.getTitleText().getText().toString());
        assertEquals("2009", movie.getContentText().getText().toString());
        assertEquals(4f, movie.getRating().getRating(), 0f);
    }

    /** Toast.makeText as on the app's target SDK 28: a toast with its text view (Robolectric's has none). */
    @Implements(Toast.class)
    public static class TextToast extends ShadowToast {
        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            // The toast Robolectric builds is kept and only given a text view.
            Toast toast = ShadowToast.makeText(context, text, duration);
            toast.setView(ToastPresenter.getTextToastView(context, text));
            return toast;
        }
    }

    @Test
    @Config(shadows = TextToast.class)
    public void shortKeyIsRefusedAndAnUnknownOneFindsNothing() {
        SearchFragment search = openSearch();
        // Two letters then submit: refused with the three-symbol toast.
        press(search, R.id.key_Zayin, R.id.key_Zayin, R.id.xSubmit);
        assertEquals(home.getString(R.string.enter_3_symbol), ShadowToast.getTextOfLatestToast());
        // The other search button is refused the same way, making two toasts and no request.
        press(search, R.id.search_button);
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(results(search));
        assertEquals(0, searchCalls());
        // The third Zayin makes three letters, enough to search; the key matches nothing, shown as
        // a toast and empty rows.
        NewSearchFragment results = submit(search, R.id.edit_text_search, R.id.key_Zayin);
        assertEquals(1, searchCalls());
        assertEquals(home.getString(R.string.no_result_found), ShadowToast.getTextOfLatestToast());
        assertEquals(title(R.string.movies_found, 0), titles(results).get(3));
    }

    @Test
    public void aChannelOrARadioOpensTheLivePlayer() {
        SearchFragment search = openSearch();
        NewSearchFragment results = submit(search, SHIN_VAV_TAV);
        // Row 0 holds live channels; its first card is channel 101.
        Intent live = open(results, 0, 0);
        assertEquals(LiveChannelsPlayActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("101", live.getStringExtra(LiveChannelsPlayActivity.CHANNEL_ID));
        assertEquals("1", live.getStringExtra(LiveChannelsPlayActivity.MAIN_CH_ID));
        assertEquals("/ch/101.png", live.getStringExtra(LiveChannelsPlayActivity.CH_ICON));
        // Row 4 holds radio; opening it also sets flag_page_change to 1.
        Intent radio = open(results, 4, 0);
        assertEquals(LiveChannelsPlayActivity.class.getName(), radio.getComponent().getClassName());
        assertEquals("302", radio.getStringExtra(LiveChannelsPlayActivity.CHANNEL_ID));
        assertEquals(1, SearchFragment.flag_page_change);
    }

    @Test
    public void aRecordShowOrMovieOpensItsPlayerOrPage() {
        SearchFragment search = openSearch();
        NewSearchFragment results = submit(search, TOR);
        // Clicking the record group adds its programmes as row 2, so the show and movie rows move
        // to 3 and 4.
        cardView(results, 1, 0).performClick();
        ObjectAdapter details = row(results, 2);
        String historyChannel = "היסטוריה 13";
        // The programmes row is titled with the channel name and the same count as the group card.
        assertEquals(historyChannel + " - " + home.getString(R.string.result) + " " + details.size(), titles(results).get(2));
        assertEquals(((Card) row(results, 1).get(0)).getTitle(), home.getString(R.string.result) + " " + details.size());
        SetgetSearchRecordDatesDetails first = (SetgetSearchRecordDatesDetails) ((Card) details.get(0)).getMainObject();
        Intent record = open(results, 2, 0);
        assertEquals(RecordsPlayActivity.class.getName(), record.getComponent().getClassName());
        // The record player learns it came from search, and which programme, through its static
        // fields.
        assertTrue(RecordsPlayActivity.isSearch);
        assertEquals(first.getRdatetime(), RecordsPlayActivity.rdatetime);
        assertEquals(historyChannel, AllChannelsFragment.channel_name);
        assertEquals(details.size(), LoadRecordListFragment.LoadScheduleRecordsList.size());

        // A show opens its page with the show's id in vod_subcategory_id.
        Intent show = open(results, 3, 0);
        assertEquals(NewVodTvShowActivity.class.getName(), show.getComponent().getClassName());
        assertEquals("2002", VodSubcategoryFragment.vod_subcategory_id);
        Intent movie = open(results, 4, 0);
        assertEquals(VodMovieVideoPlayActivity.class.getName(), movie.getComponent().getClassName());
        // A movie opens the player with its id in vodid and the search string as its category.
        assertEquals("5003", VodMovieVideoPlayActivity.vodid);
        assertEquals(home.getString(R.string.search), VodMovieVideoPlayActivity.movie_play_cat);
    }

    @Test
    public void hardwareKeysTypeHebrewWhileTheHebrewKeyboardShows() {
        SearchFragment search = openSearch();
        // With the Hebrew keyboard showing, E, R and T type ק, ר and א, and DEL removes the last,
        // leaving "קר".
        for (int key : new int[]{KeyEvent.KEYCODE_E, KeyEvent.KEYCODE_R, KeyEvent.KEYCODE_T, KeyEvent.KEYCODE_DEL}) {
            home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        assertEquals("קר", text(search));
        // After switching to the English keyboard, the hardware key adds nothing.
        press(search, R.id.change_lang_he);
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_E));
        assertEquals("קר", text(search));
    }

    @Test
    public void lastSearchRunsAgainWhenHomeIsRecreated() {
        logIn("david");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class,
                new Intent().putExtra("click", "layout_search")).setup();
        SearchFragment search = searchOf(controller.get());
        submit(search, TOR);
        // The last key is kept in the "remember" preferences under FindingKey.
        assertEquals("TOR", app.getSharedPreferences("remember", Context.MODE_PRIVATE).getString("FindingKey", ""));
        // Recreating Home sets isForceDead and reads the kept key back, so the search runs a
        // second time.
        SearchFragment again = searchOf(controller.recreate().get());
        assertTrue(HomeActivity.isForceDead);
        waitFor("the search again", () -> searchCalls() == 2 && results(again) != null && results(again).getAdapter().size() >= 5);
        assertEquals("TOR", text(again));
        assertEquals(title(R.string.movies_found, 3), titles(results(again)).get(3));

        // A fresh launch starts with an empty field and sends no request.
        SearchFragment fresh = openSearch();
        assertFalse(HomeActivity.isForceDead);
        assertEquals("", text(fresh));
        assertEquals(2, searchCalls());
    }

    @Test
    public void offlineSearchAlertsAndTryAgainSearches() {
        SearchFragment search = openSearch();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network makes the app treat the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        press(search, TOR);
        // enxSubmit is the search key of the English keyboard, which shows after TOR.
        press(search, R.id.enxSubmit);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("Please check your network connection..", shadowOf(alert).getMessage().toString());
        assertEquals(0, searchCalls());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // With the network back, the alert's positive button runs the search.
        NewSearchFragment results = search(search, () -> alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
        assertEquals(1, searchCalls());
        assertEquals(title(R.string.movies_found, 3), titles(results).get(3));
    }

    @Test
    public void aNewSearchShowsOnlyItsOwnRecords() {
        SearchFragment search = openSearch();
        submit(search, SHIN_VAV_TAV);
        // The search button runs the same key again; the record row must still hold one group, not
        // two.
        NewSearchFragment results = search(search, () -> press(search, R.id.search_button));
        assertEquals(1, row(results, 1).size());
        SetgetSearchRecordDates group = (SetgetSearchRecordDates) ((Card) row(results, 1).get(0)).getMainObject();
        assertEquals("רדיו חדשות", group.getChannelname());
        Set<String> times = new HashSet<>();
        // Each programme appears once; add returns false on a repeated rdatetime, failing with
        // that value.
        for (SetgetSearchRecordDatesDetails detail : group.getSetgetSearchRecordDatesDetailsArrayList())
            assertTrue(detail.getRdatetime(), times.add(detail.getRdatetime()));
        // Three xBack presses erase "שות" before "TOR" is typed, so the new record row must hold
        // only the history channel.
        results = submit(search, R.id.edit_text_search, R.id.xBack, R.id.xBack, R.id.xBack,
                R.id.change_lang_he, R.id.key_T, R.id.key_O, R.id.key_R, R.id.change_lang_en);
        assertEquals(1, row(results, 1).size());
        group = (SetgetSearchRecordDates) ((Card) row(results, 1).get(0)).getMainObject();
        assertEquals("היסטוריה 13", group.getChannelname());
    }
}
