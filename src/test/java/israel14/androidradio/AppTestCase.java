/*
 * Base for Robolectric tests that run the app on a landscape TV configuration, with ApiServer
 * answering its calls. startHost runs before each test: it takes the application, leaves touch
 * mode, starts ApiServer and creates the Picasso provider. Subclasses then log in, launch
 * activities and follow the intents those activities start. waitFor drives the main looper until a
 * condition holds, and the other helpers use it to wait for asynchronous replies.
 */
package israel14.androidradio;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import stub.api.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app's real classes on a 1920x1080 TV screen with the API stand-in answering. The set-up
 * does what the host does at start: it creates the manifest's Picasso provider, out of touch mode.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public abstract class AppTestCase {

    protected Application app;

    @Before
    public void startHost() {
        app = RuntimeEnvironment.getApplication();
        // A TV has no touch mode: focus moves with the D-pad.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        ApiServer.start();
        // Set up before any activity launches, so the provider is in place when screens first load
        // images.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** Saves a session of the stand-in's user as LoginActivity would. */
    protected String logIn(String user) {
        String sid = ApiServer.login(user);
        // Writes the sid and name keys under logindetails. commit is synchronous, so the values
        // are there before the next launch.
        app.getSharedPreferences("logindetails", Context.MODE_PRIVATE).edit()
                .putString("sid", sid).putString("name", user).commit();
        return sid;
    }

    /** Runs the main looper (and so the replies of the app's worker threads) until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // Fifteen-second limit. Each pass runs all due main-looper work, then sleeps 10 ms so
        // worker threads can post more. A condition that is already true returns after one idle,
        // so a lambda such as () -> true just flushes pending main-thread work.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // This final idle runs work that was posted in the same pass that made the condition true.
        ShadowLooper.idleMainLooper();
    }

    /** The next activity the app started, waiting for it. */
    protected Intent nextStartedActivity() {
        Intent[] next = new Intent[1];
        // The one-element array carries the intent out of the lambda. getNextStartedActivity
        // consumes each intent, so successive calls return the started activities in order.
        waitFor("an activity to start", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup drives create, start, post-create, resume and visible, so the returned activity is
        // on screen.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Launches the activity an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T follow(Intent intent) throws ClassNotFoundException {
        // Throws ClassNotFoundException if the component names no loadable class. T is unchecked,
        // so a wrong type fails only at the caller's assignment.
        return launch((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    protected static boolean shown(View view) {
        // isShown also requires every ancestor to be visible and attached to a window.
        return view != null && view.isShown();
    }
}
