/*
 * Runs the app from its launcher intent to the first screen that starts no further activity, then
 * records that screen. start follows each started activity through followStarts. When the
 * start.user property is set and the screen reached is LoginActivity, it fills and submits the
 * login form. It then waits three seconds while idling the looper before printing the visible
 * texts and drawing the decor view into a PNG. Native graphics mode makes the drawing produce real
 * pixels.
 */
package israel14.androidradio;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import israel14.androidradio.activities.LoginActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not part of the test run): launches the manifest's launcher activity,
 * follows the activities it starts, logs in when start.user/start.pass are given, then prints the
 * visible texts of the screen reached and saves it to target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {

    @Test
    public void start() throws Exception {
        Activity screen = follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        screen = followStarts(screen);
        String user = System.getProperty("start.user");
        // Without start.user, or when a saved session skipped the login screen, the screen reached
        // is recorded as it is.
        if (user != null && screen instanceof LoginActivity) {
            Activity login = screen;
            ((EditText) login.findViewById(R.id.et_user)).setText(user);
            ((EditText) login.findViewById(R.id.et_password)).setText(System.getProperty("start.pass", ""));
            login.findViewById(R.id.btn_login).performClick();
            // Stops on either outcome: a started activity on success, or a visible login message
            // on refusal. peekNextStartedActivity does not consume the intent, so followStarts can
            // still launch it, or it returns the login screen unchanged.
            waitFor("the login answer", () -> shadowOf(app).peekNextStartedActivity() != null
                    || shown(login.findViewById(R.id.tv_login_message)));
            screen = followStarts(login);
        }
        long settle = System.currentTimeMillis() + 3000;
        // A wall-clock wait that idles the looper every 10 ms, so three seconds of posted work and
        // worker replies run before the capture.
        waitFor("the screen to settle", () -> System.currentTimeMillis() > settle);
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        View root = screen.getWindow().getDecorView();
        printTexts(root);
        // The bitmap matches the decor view's laid-out size; createBitmap would throw for a zero
        // width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative, so the target directory must exist under the working directory for
        // the stream to open.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png (" + root.getWidth() + "x" + root.getHeight() + ")");
    }

    private Activity followStarts(Activity screen) throws Exception {
        // A condition that is already true just flushes the main looper once, so activities
        // started during creation are recorded.
        waitFor("the first answers", () -> true);
        Intent next;
        // Each started intent is consumed and launched in turn. The last activity launched is
        // returned, or the given one if nothing started.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            screen = follow(next);
            waitFor("the first answers", () -> true);
        }
        return screen;
    }

    private static void printTexts(View view) {
        if (!view.isShown())
            return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text falls back to the hint, so empty inputs print their prompt. Hidden views
            // and their subtrees were already skipped by the isShown check.
            CharSequence shownText = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shownText != null && shownText.length() > 0)
                System.out.println("  " + shownText);
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
