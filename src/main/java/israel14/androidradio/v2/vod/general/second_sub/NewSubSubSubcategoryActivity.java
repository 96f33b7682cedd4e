/*
 * Supplies the screen's content by setting the Leanback custom-title theme, calling the base
 * activity's focus and tab-selection methods with the VOD tab's id, and returning a new
 * NewSubSubSubcategoryFragment under its class-name tag, with no history saved for it.
 */
package israel14.androidradio.v2.vod.general.second_sub;

import androidx.fragment.app.Fragment;

import israel14.androidradio.R;
import israel14.androidradio.v2.BaseActivity;

public class NewSubSubSubcategoryActivity extends BaseActivity {

    @Override
    public Fragment getCurrentFragment() {
        setTheme(R.style.Leanback_CustomTitle);

        disableFocus(1);
        requestTabFocus(3);
        isSelected(tvVod.getId());
        return new NewSubSubSubcategoryFragment();
    }

    @Override
    public String getCurrentFragmentTag() {
        return NewSubSubSubcategoryFragment.class.getSimpleName();
    }

    @Override
    public boolean saveHistoryForFirstFragment() {
        return false;
    }
}
