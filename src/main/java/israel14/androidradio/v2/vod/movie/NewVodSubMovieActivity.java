/*
 * Hosts NewVodSubMovFragment in a BaseActivity; while building it, it sets the title theme, calls
 * disableFocus(1), marks the VOD tab selected and requests tab focus, with no history saved.
 */
package israel14.androidradio.v2.vod.movie;

import androidx.fragment.app.Fragment;

import israel14.androidradio.R;
import israel14.androidradio.v2.BaseActivity;

public class NewVodSubMovieActivity extends BaseActivity {

    @Override
    public Fragment getCurrentFragment() {
        setTheme(R.style.Leanback_CustomTitle);
        disableFocus(1);
        isSelected(tvVod.getId());
        requestTabFocus(3);
        return new NewVodSubMovFragment();
    }

    @Override
    public String getCurrentFragmentTag() {
        return NewVodSubMovFragment.class.getSimpleName();
    }

    @Override
    public boolean saveHistoryForFirstFragment() {
        return false;
    }
}
