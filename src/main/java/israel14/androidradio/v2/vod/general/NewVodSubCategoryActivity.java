/*
 * Hosts NewVodSubCatFragment. The BaseActivity fragment hook sets the Leanback title theme,
 * highlights the VOD tab and sets tab focus, then returns a new fragment; no history is saved for
 * that first fragment.
 */
package israel14.androidradio.v2.vod.general;

import androidx.fragment.app.Fragment;

import israel14.androidradio.R;
import israel14.androidradio.v2.BaseActivity;

public class NewVodSubCategoryActivity extends BaseActivity {

    @Override
    public Fragment getCurrentFragment() {
        setTheme(R.style.Leanback_CustomTitle);

        disableFocus(1);
        isSelected(tvVod.getId()); // vod highlight
        requestTabFocus(3);

        return new NewVodSubCatFragment();
    }

    @Override
    public String getCurrentFragmentTag() {
        return NewVodSubCatFragment.class.getSimpleName();
    }

    @Override
    public boolean saveHistoryForFirstFragment() {
        return false;
    }
}
