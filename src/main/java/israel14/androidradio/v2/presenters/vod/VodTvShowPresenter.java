/*
 * Builds focusable VOD TV show cards and fills them from Card data. Focus switches the card
 * between a highlighted style, with underline background, untinted image, bold title and a marquee
 * started after 500 ms, and a dimmed style with end ellipsis, tint and normal weight, cancelling
 * any pending marquee. Binding sets the tag, title, description, optional cached image and watched
 * eye icon, and shows a delete icon while edit mode is on. Edit mode is a presenter-wide flag read
 * only at bind time.
 */
package israel14.androidradio.v2.presenters.vod;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;

import israel14.androidradio.R;
import israel14.androidradio.utils.ImageCacheUtil;
import israel14.androidradio.v2.model.Card;
import israel14.androidradio.v2.presenters.base.AbstractCardPresenter;
import israel14.androidradio.v2.presenters.views.VodTvShowCardView;

public class VodTvShowPresenter extends AbstractCardPresenter<VodTvShowCardView> {


    /**
     * Shared by all cards from this presenter; every focus gain overwrites both, so a blur cancels
     * only the latest posted marquee task.
     */
    private Handler handler;
    private Runnable r;
    /**
     * Read only in onBindViewHolder, so a change reaches a card only when it is next bound.
     */
    private boolean editMode;

    public VodTvShowPresenter(Context context, int cardThemeResId) {

        // Cards built from getContext() pick up the theme given here.
        super(new ContextThemeWrapper(context, cardThemeResId));

    }
    public VodTvShowPresenter(Context context) {

        this(context, R.style.DefaultCardTheme);
    }

    @Override
    protected VodTvShowCardView onCreateView() {

        VodTvShowCardView cardView = new VodTvShowCardView(getContext());
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);

        cardView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                cardView.getInfoContainer().setBackgroundResource(R.drawable.item_bg_underline);
                cardView.getTitleText().setSingleLine(true);
                handler = new Handler(Looper.getMainLooper());
                r = () -> cardView.getTitleText().setEllipsize(TextUtils.TruncateAt.MARQUEE);
                // Blurring within 500 ms removes this task, so the marquee never starts.
                handler.postDelayed(r, 500);

                // Focused cards show the image untinted; the blur branch reapplies the
                // little_transp tint.
                cardView.getMainImage().setColorFilter(null);
                cardView.getTitleText().setTypeface(Typeface.create(cardView.getTitleText().getTypeface(), Typeface.BOLD));
            } else {

                if (handler != null && r != null) {
                    handler.removeCallbacks(r);
                }
                cardView.getInfoContainer().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.lb_basic_card_info_bg_color_darkest));
                cardView.getTitleText().setSingleLine(true);
                // End ellipsis overrides a marquee set while focused.
                cardView.getTitleText().setEllipsize(TextUtils.TruncateAt.END);
                cardView.getMainImage().setColorFilter(ContextCompat.getColor(getContext(), R.color.little_transp));
                cardView.getTitleText().setTypeface(Typeface.create(cardView.getTitleText().getTypeface(), Typeface.NORMAL));
            }
        });

        return cardView;
    }

    @Override
    public void onBindViewHolder(Card card, VodTvShowCardView cardView) {

        cardView.setTag(card);
        Log.i("DevoloTest","editMode: " + editMode);
        // With edit mode on every bound card shows its delete icon; with it off the icon is GONE.
        if(editMode){
            cardView.getDeleteImage().setVisibility(View.VISIBLE);
        }else{
            cardView.getDeleteImage().setVisibility(View.GONE);
        }

        cardView.getTitleText().setText(card.getTitle());
        // The description fills the content text beneath the title.
        cardView.getContentText().setText(card.getDescription());

        // The image is loaded only when a local image name exists; otherwise the main image is not
        // touched.
        if (card.getLocalImageResourceName() != null) {
            String mCardImageUrl = card.getLocalImageResource();
            ImageCacheUtil.with(getContext()).load(mCardImageUrl).into(cardView.getMainImage());

        }

        // VISIBLE eye for watched cards, GONE otherwise.
        if (card.watched) {
            cardView.getEyeImage().setVisibility(View.VISIBLE);
        } else {
            cardView.getEyeImage().setVisibility(View.GONE);
        }

    }

    /**
     * Only stores the flag; cards already on screen change only when they are bound again.
     */
    public void editMode(boolean edit) {

        editMode = edit;
    }
}
