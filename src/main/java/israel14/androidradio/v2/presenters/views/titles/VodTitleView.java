/*
 * Supplies a Leanback title header holding one TextView from the new_vod_title_main layout. The
 * fragment drives it through the embedded TitleViewAdapter, which forwards setTitle to the outer
 * view and shows the text only while the branding flag is set. Adapter badge and search callbacks
 * do nothing, and no search view is returned.
 */
package israel14.androidradio.v2.presenters.views.titles;

import android.content.Context;
import android.graphics.drawable.Drawable;
import androidx.leanback.widget.TitleViewAdapter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import israel14.androidradio.R;

public class VodTitleView extends RelativeLayout implements TitleViewAdapter.Provider {

    private TextView mTitleView;
    /**
     * The only channel the fragment uses here; it controls the title's text and visibility alone.
     */
    private final TitleViewAdapter mTitleViewAdapter = new TitleViewAdapter() {

        @Override
        public void setTitle(CharSequence titleText) {

            VodTitleView.this.setTitle(titleText);
        }

        @Override
        public void updateComponentsVisibility(int flags) {

            // Branding plus search shows the text; any flags without the branding bit hide it.
            if ((flags & TitleViewAdapter.BRANDING_VIEW_VISIBLE)
                    == TitleViewAdapter.BRANDING_VIEW_VISIBLE) {
                updateBadgeVisibility(true);
            } else {

                mTitleView.setVisibility(View.GONE);
            }

        }

        @Override
        public void setBadgeDrawable(Drawable drawable) {

        }

        @Override
        public View getSearchAffordanceView() {

            // Null means the fragment gets no search affordance view from this header.
            return null;
        }

        private void updateBadgeVisibility(boolean show) {

            if (show) {
                mTitleView.setVisibility(View.VISIBLE);
            } else {
                mTitleView.setVisibility(View.GONE);
            }

        }

        @Override
        public void setOnSearchClickedListener(View.OnClickListener listener) {

        }
    };

    /**
     * Both shorter constructors delegate here, so initView runs exactly once per instance.
     */
    public VodTitleView(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public VodTitleView(Context context) {
        this(context, null);
    }

    public VodTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView(Context context) {

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating into this view attaches the children here and returns this view, so the lookup
        // finds the title.
        View v = inflater.inflate(R.layout.new_vod_title_main, this);
        mTitleView = (TextView) v.findViewById(R.id.edit_favorites);

    }

    public void setTitle(CharSequence titleText) {

        // A null title keeps the current state; non-null text, even empty, is set and shown.
        if (titleText != null) {
            mTitleView.setText(titleText);
            mTitleView.setVisibility(View.VISIBLE);
        }
    }

    public TextView getmTitleView() {
        return mTitleView;
    }

    public void setBadgeDrawable(Drawable drawable) {
        // Only a non-null drawable acts, and it hides the title rather than showing a badge.
        if (drawable != null) {

            mTitleView.setVisibility(View.GONE);

        }
    }

    @Override
    public TitleViewAdapter getTitleViewAdapter() {

        return mTitleViewAdapter;
    }
}
