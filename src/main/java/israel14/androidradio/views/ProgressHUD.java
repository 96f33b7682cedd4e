/*
 * Shows an indeterminate ProgressBar in a non-cancelable, title-less, transparent dialog. The
 * static show and hideD keep at most one shared instance in current; show dismisses any previous
 * one first. showSafely and dismissSafely wrap the Dialog calls and skip or log when the window
 * cannot be used, so callers need not check the activity's state.
 */
package israel14.androidradio.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A small modal spinner. show(Context) and hideD() handle one shared instance; AsyncTools makes
 * its own instances.
 */
public class ProgressHUD extends Dialog {

    /**
     * Set only by show and cleared only by hideD; instances made with new are never stored here.
     */
    private static ProgressHUD current;

    public ProgressHUD(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(context));
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setCancelable(false);
        if (context instanceof Activity) {
            // Only an Activity context gets an owner, so showSafely's lifecycle check is skipped
            // for other contexts.
            setOwnerActivity((Activity) context);
        }
    }

    public static ProgressHUD show(Context context) {
        hideD();
        current = new ProgressHUD(context);
        current.showSafely();
        return current;
    }

    public static void hideD() {
        if (current != null) {
            current.dismissSafely();
            current = null;
        }
    }

    /**
     * Shows nothing for a finishing or destroyed activity, whose window is gone.
     */
    public void showSafely() {
        Activity owner = getOwnerActivity();
        if (owner != null && (owner.isFinishing() || owner.isDestroyed())) {
            return;
        }
        try {
            // Any RuntimeException from show is logged and swallowed instead of crashing the
            // caller.
            show();
        } catch (RuntimeException e) {
            Log.w("ProgressHUD", "cannot show: " + e);
        }
    }

    public void dismissSafely() {
        try {
            // The isShowing guard makes repeated dismissals do nothing.
            if (isShowing()) {
                dismiss();
            }
        } catch (RuntimeException e) {
            Log.w("ProgressHUD", "cannot dismiss: " + e);
        }
    }
}
