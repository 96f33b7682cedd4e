/*
 * Hosts the recording list screen. When the base activity asks for the current fragment, it sets
 * the theme and tab focus, builds a LoadRecordListFragment and keeps it. Down and back key presses
 * are passed to that fragment before the base activity handles them.
 */
package israel14.androidradio.v2.record;

import androidx.fragment.app.Fragment;
import android.view.KeyEvent;

import israel14.androidradio.R;
import israel14.androidradio.fragments.record.LoadRecordListFragment;
import israel14.androidradio.v2.BaseActivity;

public class LoadRecordListActivity extends BaseActivity {
    private LoadRecordListFragment fragment;
    @Override
    public Fragment getCurrentFragment() {
        setTheme(R.style.Leanback_CustomTitle);
        requestTabFocus(4);
        isSelected(tvRecord.getId());
        // Kept in a field so onKeyDown reaches the same instance. Until this method has run the
        // field is null and keys are not forwarded.
        fragment = new LoadRecordListFragment();
        return fragment;
    }

    @Override
    public String getCurrentFragmentTag() {
        return LoadRecordListFragment.class.getSimpleName();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_BACK:
                if (fragment != null)
                    fragment.OnKeydown(keyCode);
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean saveHistoryForFirstFragment() {
        return false;
    }
}
