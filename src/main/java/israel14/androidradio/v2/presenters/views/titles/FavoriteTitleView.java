/*
 * Supplies a Leanback title header made of a single TextView inflated from favorite_title_view.
 * The fragment drives it through the embedded TitleViewAdapter, whose setTitle forwards to the
 * outer setTitle and whose visibility callback shows or hides the text by the branding flag. Badge
 * drawables and search clicks passed through the adapter are ignored, and no search view is
 * exposed. Focus on the text scales it up and back.
 */
package israel14.androidradio.v2.presenters.views.titles;

import android.content.Context;
import android.graphics.drawable.Drawable;
import androidx.leanback.widget.TitleViewAdapter;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import israel14.androidradio.R;

public class FavoriteTitleView extends RelativeLayout implements TitleViewAdapter.Provider {

    /**
     * Assigned by initView, which every constructor path runs, so the adapter callbacks and
     * setters can rely on it being set.
     */
    private TextView mTitleView;

    private final TitleViewAdapter mTitleViewAdapter = new TitleViewAdapter() {

        @Override
        public void setTitle(CharSequence titleText) {

            FavoriteTitleView.this.setTitle(titleText);
        }

        @Override
        public void updateComponentsVisibility(int flags) {
            Log.i("DevoloTest", "updateComponentsVisibility: " + flags);
            // Only the branding bit is tested: flags holding branding plus search shows the text,
            // while flags holding only search hides it.
            if ((flags & TitleViewAdapter.BRANDING_VIEW_VISIBLE)
                    == TitleViewAdapter.BRANDING_VIEW_VISIBLE)
            {
                updateBadgeVisibility( true);
            }
            else
            {

                mTitleView.setVisibility(View.GONE);
            }
        }

        // Left empty, so a badge sent through the adapter has no effect; only the outer
        // setBadgeDrawable reacts to drawables.
        @Override
        public void setBadgeDrawable(Drawable drawable) {

        }

        @Override
        public View getSearchAffordanceView() {

            // Returning null offers the fragment no search affordance view.
            return null;
        }

        private void updateBadgeVisibility(boolean show) {

            if(show){
                mTitleView.setVisibility(View.VISIBLE);
            }else{
                mTitleView.setVisibility(View.GONE);
            }

        }

        @Override
        public void setOnSearchClickedListener(View.OnClickListener listener) {

        }
    };

    public FavoriteTitleView(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public FavoriteTitleView(Context context) {

        super(context);
        initView(context);
    }

    public FavoriteTitleView(Context context, AttributeSet attrs) {

        this(context, attrs, 0);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // With this view as root the layout's children are attached here and the call returns this
        // view, so findViewById searches the inflated children.
        View v = inflater.inflate(R.layout.favorite_title_view, this);
        mTitleView = (TextView) v.findViewById(R.id.edit_favorites);

        // Focus grows the text to 110% and blur returns it to 100%, each over 200 ms.
        mTitleView.setOnFocusChangeListener((v1, hasFocus) -> {
            Log.i("devoloTest", "setOnFocusChangeListener: " + hasFocus);
            if (!hasFocus) {
                v1.animate().scaleX(1.0f).scaleY(1.0f).setDuration(200);
            } else {
                v1.animate().scaleX(1.1f).scaleY(1.1f).setDuration(200);
            }
        });


    }

    public void setTitle(CharSequence titleText) {

        // A null title is ignored and keeps the previous text and visibility; any non-null text,
        // even empty, is shown.
        if(titleText != null){
            mTitleView.setText(titleText);
            mTitleView.setVisibility(View.VISIBLE);
        }
    }

    public TextView getmTitleView() {
        return mTitleView;
    }

    public void setBadgeDrawable(Drawable drawable) {
        // A non-null drawable only hides the title text; the drawable is not used beyond this
        // check, and null changes nothing.
        if (drawable != null) {

            mTitleView.setVisibility(View.GONE);

        }
    }

    @Override
    public TitleViewAdapter getTitleViewAdapter() {

        return mTitleViewAdapter;
    }


}
