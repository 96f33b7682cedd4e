/*
 * Builds VOD category cards whose look switches with focus and fills them from Card data. A
 * focused card gets an underline background, an untinted image, a bold title and, 500 ms later, a
 * marquee; losing focus cancels a pending marquee and restores the dark background, tint, end
 * ellipsis and normal weight. Binding stores the Card as the view tag, sets the title, loads the
 * local image through ImageCacheUtil when one is named, and shows the eye icon for watched cards.
 * The delayed marquee task lives in fields shared by every card this presenter creates.
 */
package israel14.androidradio.v2.presenters.vod;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;

import israel14.androidradio.R;
import israel14.androidradio.utils.ImageCacheUtil;
import israel14.androidradio.v2.model.Card;
import israel14.androidradio.v2.presenters.base.AbstractCardPresenter;
import israel14.androidradio.v2.presenters.views.VodCatCardView;

/**
 * Renders a VOD category card for a given {@link Card}.
 */
public class VodCategoryPresenter extends AbstractCardPresenter<VodCatCardView> {

    /**
     * Shared by every card this presenter creates: each focus gain replaces both fields, so a blur
     * removes only the most recently posted marquee task.
     */
    private Handler handler;
    private Runnable r;
    public VodCategoryPresenter(Context context, int cardThemeResId) {

        // Wrapping the context in the card theme means views built from getContext() take that
        // theme's attributes.
        super(new ContextThemeWrapper(context, cardThemeResId));

    }
    public VodCategoryPresenter(Context context) {

        // Falls back to DefaultCardTheme.
        this(context, R.style.DefaultCardTheme);
    }

    @Override
    protected VodCatCardView onCreateView() {

        VodCatCardView cardView = new VodCatCardView(getContext());
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);

        cardView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                cardView.getInfoContainer().setBackgroundResource(R.drawable.item_bg_underline);
                cardView.getTitleText().setSingleLine(true);
                handler = new Handler(Looper.getMainLooper());
                r = () -> cardView.getTitleText().setEllipsize(TextUtils.TruncateAt.MARQUEE);
                // If focus leaves within 500 ms the blur branch removes this task, so the title
                // stays end-ellipsized instead of scrolling.
                handler.postDelayed(r, 500);

                // Clearing the filter shows the image untinted while focused; blurred cards get
                // the little_transp tint.
                cardView.getMainImage().setColorFilter(null);
                // Derives a bold variant of the current typeface; blur derives a NORMAL one the
                // same way.
                cardView.getTitleText().setTypeface(Typeface.create(cardView.getTitleText().getTypeface(), Typeface.BOLD));
            } else {

                if (handler != null && r != null) {
                    handler.removeCallbacks(r);
                }
                cardView.getInfoContainer().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.lb_basic_card_info_bg_color_darkest));
                cardView.getTitleText().setSingleLine(true);
                // End ellipsis replaces any marquee the focus branch applied.
                cardView.getTitleText().setEllipsize(TextUtils.TruncateAt.END);
                cardView.getMainImage().setColorFilter(ContextCompat.getColor(getContext(), R.color.little_transp));
                cardView.getTitleText().setTypeface(Typeface.create(cardView.getTitleText().getTypeface(), Typeface.NORMAL));
            }
        });

        return cardView;
    }

    @Override
    public void onBindViewHolder(Card card, VodCatCardView cardView) {

        // Keeps the bound Card on the view so it can be read back with getTag.
        cardView.setTag(card);
        cardView.getTitleText().setText(card.getTitle());

        // Without a local image name the main image is left as it was.
        if (card.getLocalImageResourceName() != null) {
            String mCardImageUrl = card.getLocalImageResource();
            ImageCacheUtil.with(getContext()).load(mCardImageUrl).into(cardView.getMainImage());

        }

        // The eye icon follows the watched flag: VISIBLE when set, GONE otherwise.
        if (card.watched) {
            cardView.getEyeImage().setVisibility(View.VISIBLE);
        } else {
            cardView.getEyeImage().setVisibility(View.GONE);
        }

    }
}
