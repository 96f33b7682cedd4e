/*
 * Hosts the reminder list as the activity's first fragment. It uses the same live TV tab setup as
 * the live guide screen, and it also reports false for first-fragment history.
 */
package israel14.androidradio.v2.live;

import androidx.fragment.app.Fragment;

import israel14.androidradio.v2.BaseActivity;

public class ReminderActivity extends BaseActivity {


    @Override
    public Fragment getCurrentFragment() {
        liveFirstTime = true;
        requestTabFocus(5);
        isSelected(tvLiveTv.getId());
        return new ReminderFragment();
    }


    @Override
    public String getCurrentFragmentTag() {
        return ReminderFragment.class.getSimpleName();
    }

    @Override
    public boolean saveHistoryForFirstFragment() {
        return false;
    }
}
