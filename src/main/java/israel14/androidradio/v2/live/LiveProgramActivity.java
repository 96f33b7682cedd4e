/*
 * Hosts the live channel guide as the activity's first fragment. Building it sets liveFirstTime,
 * calls requestTabFocus(5), passes the live TV tab's id to isSelected, and reports false from
 * saveHistoryForFirstFragment.
 */
package israel14.androidradio.v2.live;

import androidx.fragment.app.Fragment;

import israel14.androidradio.fragments.LiveChannelGuideFragment;
import israel14.androidradio.v2.BaseActivity;

public class LiveProgramActivity extends BaseActivity {


    /**
     * Each call changes inherited state before it returns a new LiveChannelGuideFragment, so
     * calling it twice repeats those side effects.
     */
    @Override
    public Fragment getCurrentFragment() {
        liveFirstTime = true;
        requestTabFocus(5);
        isSelected(tvLiveTv.getId());
        return new LiveChannelGuideFragment();
    }


    @Override
    public String getCurrentFragmentTag() {
        return LiveChannelGuideFragment.class.getSimpleName();
    }

    @Override
    public boolean saveHistoryForFirstFragment() {
        return false;
    }
}
