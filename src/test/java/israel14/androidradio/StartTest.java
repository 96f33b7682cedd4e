/*
 * Checks the app's start-up paths and Home's lifecycle against ApiServer. It covers splash to
 * login without a session, login success and refusal, and splash straight to Home with a saved
 * session. It also covers logout on an unknown session, each tab's fragment, resending a queued
 * continue position and removing the home-key receiver. Sessions live in the logindetails
 * preferences and are read through saved. Activities are launched from their started intents by
 * follow rather than by the system.
 */
package israel14.androidradio;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import israel14.androidradio.activities.HomeActivity;
import israel14.androidradio.activities.LoginActivity;
import israel14.androidradio.activities.SplashActivity;
import israel14.androidradio.fragments.MyProfileFragment;
import israel14.androidradio.fragments.SearchFragment;
import israel14.androidradio.models.ContinueObject;
import israel14.androidradio.services.ContinueService;
import israel14.androidradio.v2.favorite.NewFavoriteFragment;
import israel14.androidradio.v2.live.NewLiveFragment;
import israel14.androidradio.v2.record.NewRecordFragment;
import israel14.androidradio.v2.vod.NewVodMainPageFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

import stub.api.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestCase {

    private String saved(String key) {
        // Missing keys read as an empty string, so an empty result means no session was saved.
        return app.getSharedPreferences("logindetails", Context.MODE_PRIVATE).getString(key, "");
    }

    private static Fragment hosted(FragmentActivity activity) {
        // Home places the current tab's fragment in fram_container; the result is null when
        // nothing is there.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fram_container);
    }

    private LoginActivity startWithoutSession() throws Exception {
        // Nothing is saved under logindetails at this point, so the splash must route to
        // LoginActivity.
        launch(SplashActivity.class, new Intent());
        Intent next = nextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        return follow(next);
    }

    private void typeAndLogIn(LoginActivity login, String user, String pass) {
        ((EditText) login.findViewById(R.id.et_user)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText(pass);
        login.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void withoutSessionTheLoginScreenShows() throws Exception {
        LoginActivity login = startWithoutSession();
        assertTrue(shown(login.findViewById(R.id.et_user)));
        assertTrue(shown(login.findViewById(R.id.et_password)));
        assertTrue(shown(login.findViewById(R.id.btn_login)));
    }

    @Test
    public void loginOpensHomeOnTheLiveTab() throws Exception {
        LoginActivity login = startWithoutSession();
        // The test expects ApiServer to accept these credentials and to issue a sid that is saved
        // with the name.
        typeAndLogIn(login, "david", "david123");
        Intent next = nextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(saved("sid").isEmpty());
        assertEquals("david", saved("name"));
        assertTrue(login.isFinishing());
        HomeActivity home = follow(next);
        // A Home reached from login without extras hosts the live tab.
        assertTrue(hosted(home) instanceof NewLiveFragment);
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() throws Exception {
        LoginActivity login = startWithoutSession();
        typeAndLogIn(login, "david", "wrong");
        TextView message = login.findViewById(R.id.tv_login_message);
        waitFor("the refusal", () -> shown(message));
        // The message shown is the server's refusal text, word for word.
        assertEquals("Wrong user name or password", message.getText().toString());
        // No activity was started and no sid was saved, so a refusal leaves the user on the form.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertEquals("", saved("sid"));
    }

    @Test
    public void savedSessionOpensHomeDirectly() {
        logIn("david");
        // With a sid already saved, the splash goes straight to Home without showing the login
        // form.
        launch(SplashActivity.class, new Intent());
        assertEquals(HomeActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unknownSessionLogsOut() {
        // "expired" is a sid that ApiServer never issued, so Home's calls with it are refused.
        app.getSharedPreferences("logindetails", Context.MODE_PRIVATE).edit()
                .putString("sid", "expired").putString("name", "david").commit();
        launch(HomeActivity.class, new Intent());
        Intent next = nextStartedActivity();
        // Home may start other activities before it logs out, so intents are skipped until
        // LoginActivity appears. nextStartedActivity times out if it never does.
        while (!LoginActivity.class.getName().equals(next.getComponent().getClassName()))
            next = nextStartedActivity();
        assertEquals("", saved("sid"));
        // CLEAR_TASK makes the login screen replace the whole task, so back cannot return to Home.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void eachTabOpensHomeWithItsFragment() throws Exception {
        logIn("david");
        HomeActivity home = launch(HomeActivity.class, new Intent());
        // tabs and fragments are parallel arrays: the i-th tab button must lead to a Home that
        // hosts the i-th fragment class.
        int[] tabs = {R.id.tv_live_tv, R.id.tv_fav, R.id.tv_vod, R.id.tv_record, R.id.tv_search, R.id.tv_profile};
        Class<?>[] fragments = {NewLiveFragment.class, NewFavoriteFragment.class, NewVodMainPageFragment.class,
                NewRecordFragment.class, SearchFragment.class, MyProfileFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            home.findViewById(tabs[i]).performClick();
            Intent next = nextStartedActivity();
            // Each tab press starts a new HomeActivity; any other started intents are skipped.
            while (!HomeActivity.class.getName().equals(next.getComponent().getClassName()))
                next = nextStartedActivity();
            HomeActivity tab = follow(next);
            // The fragment's simple name labels the failing tab in the assertion message.
            assertTrue(fragments[i].getSimpleName(), fragments[i].isInstance(hosted(tab)));
        }
    }

    @Test
    public void aPositionQueuedWhileTheServiceWasStoppedIsSentWhenHomeStartsItAgain() {
        String sid = logIn("david");
        // ContinueService keeps static state. These resets leave no timer and an empty queue, so
        // only the item added below can be sent.
        ContinueService.cancel();
        ContinueService.timer = null;
        ContinueService.deleteItems();
        ServiceController<ContinueService> service = Robolectric.buildService(ContinueService.class).create();
        // The system stops the service; a player then queues its position on leaving
        service.destroy();
        // Queued while no service runs: position 120 for item 5076 under this session.
        ContinueService.addItem(new ContinueObject(sid, "5076", "120"));
        launch(HomeActivity.class, new Intent());
        // The host creates the service Home starts
        Robolectric.buildService(ContinueService.class).create();
        // Advances the main looper by a minute so any send the service schedules in that time
        // runs; waitFor then covers the network reply.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // Long.valueOf(120).equals also handles a null result while nothing has been stored yet.
        waitFor("the position sent", () -> Long.valueOf(120).equals(ApiServer.position("david", "vod/5076")));
    }

    @Test
    public void aClosedHomeNoLongerWatchesTheHomeKey() {
        logIn("david");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        Intent homeKey = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Home registers for ACTION_CLOSE_SYSTEM_DIALOGS while it is open. Destroying it must
        // remove the receiver so that it does not outlive the activity.
        assertTrue(shadowOf(app).hasReceiverForIntent(homeKey));
        home.pause().stop().destroy();
        assertFalse(shadowOf(app).hasReceiverForIntent(homeKey));
    }
}
