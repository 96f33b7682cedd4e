/*
 * Supplies a Leanback title header from live_title_view with a title TextView plus a system
 * message title and text. The fragment drives it through the embedded TitleViewAdapter: setTitle
 * forwards to the outer setTitle, and the visibility callback shows the title only when the
 * branding flag is set. The message views are exposed as public fields and getters for callers to
 * fill. After construction a delayed main-thread post selects the message text, and focus on the
 * title scales it up and back.
 */
package israel14.androidradio.v2.presenters.views.titles;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import androidx.leanback.widget.TitleViewAdapter;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import israel14.androidradio.R;

public class LiveTitleView extends RelativeLayout implements TitleViewAdapter.Provider {

    private TextView mTitleView;
    /**
     * Both message views are set in initView from system_msg_text and system_msg_title and are
     * reachable directly or through the getters.
     */
    public TextView systemMsgTextView;
    public TextView systemMsgTitleView;

    private final TitleViewAdapter mTitleViewAdapter = new TitleViewAdapter() {

        @Override
        public void setTitle(CharSequence titleText) {

            LiveTitleView.this.setTitle(titleText);
        }

        @Override
        public void updateComponentsVisibility(int flags) {
            Log.i("DevoloTest", "updateComponentsVisibility: " + flags);
            // Only the branding bit matters: branding plus search shows the title, search alone
            // hides it.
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

        // Empty, so badges sent through the adapter are dropped.
        @Override
        public void setBadgeDrawable(Drawable drawable) {

        }

        @Override
        public View getSearchAffordanceView() {

            // No search affordance view is handed to the fragment.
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

    /**
     * The only constructor that calls initView; the other two delegate here, so each instance
     * inflates its layout once.
     */
    public LiveTitleView(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public LiveTitleView(Context context) {

        // The three-argument constructor builds the view.
        this(context, null);
    }

    public LiveTitleView(Context context, AttributeSet attrs) {

        this(context, attrs, 0);
    }

    public TextView getSystemMsgTextView() {
        return systemMsgTextView;
    }

    public TextView getSystemMsgTitleView() {
        return systemMsgTitleView;
    }

    private void initView(Context context) {
        Log.i("devoloTest", "initView");
        LayoutInflater inflater = LayoutInflater.from(context);
        // Attaching to this view as root puts the layout's children inside it, and the returned
        // view is this one.
        View v = inflater.inflate(R.layout.live_title_view, this);
        mTitleView = (TextView) v.findViewById(R.id.edit_favorites);
        systemMsgTitleView = (TextView) v.findViewById(R.id.system_msg_title);
        systemMsgTextView = (TextView) v.findViewById(R.id.system_msg_text);
        // Selecting the message text starts its marquee scrolling
        Handler handlerUi = new Handler(Looper.getMainLooper());
        // Fires once, 3000 ms after construction, on the main looper; the Handler is local, so
        // this class never removes the post.
        handlerUi.postDelayed(() -> {
            systemMsgTextView.setSelected(true);
        }, 3000);


        // Focus scales the title to 1.1 and blur back to 1.0, each animated over 200 ms.
        mTitleView.setOnFocusChangeListener((v1, hasFocus) -> {

            if (!hasFocus) {
                v1.animate().scaleX(1.0f).scaleY(1.0f).setDuration(200);
            } else {
                v1.animate().scaleX(1.1f).scaleY(1.1f).setDuration(200);
            }

        });


    }

    public void setTitle(CharSequence titleText) {

        // Null leaves text and visibility unchanged; non-null text, including empty, is set and
        // made visible.
        if(titleText != null){
            mTitleView.setText(titleText);
            mTitleView.setVisibility(View.VISIBLE);
        }
    }

    public TextView getmTitleView() {
        return mTitleView;
    }

    public void setBadgeDrawable(Drawable drawable) {
        // A non-null drawable hides the title; the drawable itself is not displayed.
        if (drawable != null) {

            mTitleView.setVisibility(View.GONE);

        }
    }

    @Override
    public TitleViewAdapter getTitleViewAdapter() {

        return mTitleViewAdapter;
    }


}
