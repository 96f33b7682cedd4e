/*
 * Reacts to selection in NewLiveFragment's rows: in the row with id 0 it shows the title-bar
 * branding and the system message, and in any other row it hides them and clears the text. It
 * reads the fragment's liveTitle, system_msg_title and textRawMsg directly, so liveTitle must
 * exist before any selection arrives.
 */
package israel14.androidradio.v2.live;

import android.os.Handler;
import android.os.Looper;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.TitleViewAdapter;
import android.util.Log;

class RowSelectedListener implements OnItemViewSelectedListener {

    final NewLiveFragment fragment;
    // Runs the delayed selection of the message; leaving row 0 drops a pending one.
    private final Handler handler = new Handler(Looper.getMainLooper());

    RowSelectedListener(NewLiveFragment newLiveFragment) {
        this.fragment = newLiveFragment;
    }

    @Override
    public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                               RowPresenter.ViewHolder rowViewHolder, Row row) {
        Log.i("DEvoloTEst", "row ID: " + row.getId());
        if (row.getId() == 0) {
            // Title bar with the system message is shown only on the first row
            fragment.liveTitle.getTitleViewAdapter().updateComponentsVisibility(TitleViewAdapter.BRANDING_VIEW_VISIBLE);
            fragment.liveTitle.systemMsgTitleView.setText(fragment.system_msg_title);
            // The text is set only when it differs, so moving between cards in row 0 does not post
            // the 3 s delayed setSelected(true) again.
            if (!fragment.liveTitle.systemMsgTextView.getText().toString().equals(fragment.textRawMsg)) {
                handler.postDelayed(() -> {
                    fragment.liveTitle.systemMsgTextView.setSelected(true);
                }, 3000);
                fragment.liveTitle.systemMsgTextView.setText(fragment.textRawMsg);
            }
        } else {
            // 0 clears every visibility flag, which hides the branding view, and selection on the
            // message text is reset along with it.
            fragment.liveTitle.getTitleViewAdapter().updateComponentsVisibility(0);
            fragment.liveTitle.systemMsgTitleView.setText("");
            fragment.liveTitle.systemMsgTextView.setText("");
            handler.removeCallbacksAndMessages(null);
            fragment.liveTitle.systemMsgTextView.setSelected(false);
        }

    }
}
