/*
 * A BaseActivity screen for a TV show's videos. Each call to getCurrentFragment sets the no-title
 * leanback theme, adjusts focus, marks the VOD tab as selected, and returns a new
 * VodTvShowVideoFragment. Its tag comes from that class name, and no history is saved for it.
 */
package israel14.androidradio.v2.vod.tvshow;

import androidx.fragment.app.Fragment;

import israel14.androidradio.R;
import israel14.androidradio.fragments.vod.VodTvShowVideoFragment;
import israel14.androidradio.v2.BaseActivity;

public class NewVodTvShowActivity extends BaseActivity {

    @Override
    public Fragment getCurrentFragment() {
        setTheme(R.style.Leanback_NoTitle);
        disableFocus(1);
        requestTabFocus(3);
        isSelected(tvVod.getId());
        return new VodTvShowVideoFragment();
    }

    @Override
    public String getCurrentFragmentTag() {
        return VodTvShowVideoFragment.class.getSimpleName();
    }

    @Override
    public boolean saveHistoryForFirstFragment() {
        return false;
    }

}
