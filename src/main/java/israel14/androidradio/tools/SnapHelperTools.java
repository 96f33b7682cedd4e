/*
 * Two static helpers that move the snap helper. One reacts to focus changes reported as positions;
 * the other reacts to the D-pad Up and Down keys by finding the focused row's adapter position.
 * Both call doUpdate only when there is a position to move to.
 */
package israel14.androidradio.tools;

import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import israel14.androidradio.views.ControllableSnapHelper;

/**
 * Keeps a row list's ControllableSnapHelper on the row that holds the focus.
 */
public class SnapHelperTools {

    /**
     * Called when focus moved to another item: snaps to the row now focused when it changed.
     */
    public static void adapterProcessingTop(ControllableSnapHelper snapHelper, int previousPos, int currentPos) {
        // Reporting the same position twice, such as 3 and then 3, makes no call.
        if (snapHelper != null && previousPos != currentPos) {
            snapHelper.doUpdate(currentPos);
        }
    }

    /**
     * On an Up or Down key, snaps recyclerView to the row holding the focus.
     */
    public static void keyPressedTop(SettingManager settingManager, int keyCode, RecyclerView recyclerView,
                                     ControllableSnapHelper snapHelper) {
        if (snapHelper == null || recyclerView == null
                || (keyCode != KeyEvent.KEYCODE_DPAD_UP && keyCode != KeyEvent.KEYCODE_DPAD_DOWN)) {
            return;
        }
        View focusedRow = recyclerView.getFocusedChild();
        if (focusedRow == null) {
            return;
        }
        // A row that is being removed or is not yet bound has no position, and it is skipped
        // instead of being passed on.
        int position = recyclerView.getChildAdapterPosition(focusedRow);
        if (position != RecyclerView.NO_POSITION) {
            snapHelper.doUpdate(position);
        }
    }
}
