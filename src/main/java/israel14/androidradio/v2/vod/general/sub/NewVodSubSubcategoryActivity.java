/*
 * Hosts a new NewSubSubcategoryFragment after applying the Leanback title theme and BaseActivity's
 * focus and tab setup; SUB_CAT_NAME is the title that fragment falls back to when no "cat" extra
 * is present.
 */
package israel14.androidradio.v2.vod.general.sub;

import androidx.fragment.app.Fragment;

import israel14.androidradio.R;
import israel14.androidradio.v2.BaseActivity;

public class NewVodSubSubcategoryActivity extends BaseActivity {
    public static String SUB_CAT_NAME = "";

    @Override
    public Fragment getCurrentFragment() {
        setTheme(R.style.Leanback_CustomTitle);
        disableFocus(1);
        requestTabFocus(3);
        isSelected(tvVod.getId());
        return new NewSubSubcategoryFragment();
    }

    @Override
    public String getCurrentFragmentTag() {
        return NewSubSubcategoryFragment.class.getSimpleName();
    }

    @Override
    public boolean saveHistoryForFirstFragment() {
        return false;
    }
}
