/*
 * Creates and binds focusable record cards for a Leanback row. Each card gets a focus listener: on
 * focus it swaps in an underline background, clears the image tint, bolds the title and schedules
 * a marquee title after 500 ms. Losing focus cancels that task and restores the tinted, ellipsized
 * look. Binding sets only the title, the view tag and the image loaded through ImageCacheUtil.
 */
package israel14.androidradio.v2.presenters;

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
import israel14.androidradio.v2.presenters.views.RecordCardView;

public class RecordPresenter extends AbstractCardPresenter<RecordCardView> {

    private boolean editMode;
    private boolean isRadio;
    private Handler handler;
    /**
     * The handler and pending task are presenter fields shared by every card this presenter
     * creates, so each focus gain replaces them and only the latest posted task can be cancelled.
     */
    private Runnable r;
    private boolean searchMode = false;
    private String searchText = "";

    public RecordPresenter(Context context) {
        this(context, R.style.DefaultCardTheme);
    }

    public RecordPresenter(Context context, int cardThemeResId) {
        super(new ContextThemeWrapper(context, cardThemeResId));

    }

    @Override
    protected RecordCardView onCreateView() {
        final RecordCardView cardView = new RecordCardView(getContext());
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);

        cardView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    cardView.getInfoContainer().setBackgroundResource(R.drawable.item_bg_underline);
                    cardView.getMainImage().setColorFilter(null);

                    handler = new Handler(Looper.getMainLooper());

                    r = () -> cardView.getTitleText().setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    // The title switches to marquee only if the card keeps focus for 500 ms,
                    // because losing focus removes this task first.
                    handler.postDelayed(r, 500);

                    cardView.getTitleText().setTypeface(Typeface.create(cardView.getTitleText().getTypeface(), Typeface.BOLD));

                } else {
                    // Cancel before resetting, otherwise the delayed task could still run after
                    // the END ellipsis below and leave an unfocused title on marquee.
                    if (handler != null && r != null)
                        handler.removeCallbacks(r);

                    cardView.getInfoContainer().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.lb_basic_card_info_bg_color_darkest));
                    cardView.getMainImage().setColorFilter(ContextCompat.getColor(getContext(), R.color.little_transp));

                    cardView.getTitleText().setEllipsize(TextUtils.TruncateAt.END);
                    cardView.getTitleText().setTypeface(Typeface.create(cardView.getTitleText().getTypeface(), Typeface.NORMAL));
                }
            }
        });


        return cardView;
    }

    @Override
    public void onBindViewHolder(Card card, RecordCardView cardView) {

        // Tagging the view with its Card lets the bound item be read back from the view alone.
        cardView.setTag(card);

        cardView.getTitleText().setText(card.getTitle());
        // The check is on the resource name, but the value loaded is getLocalImageResource(); when
        // the name is null the image view keeps whatever it already shows.
        if (card.getLocalImageResourceName() != null) {
            String image = card.getLocalImageResource();
            ImageCacheUtil.with(getContext())
                    .load(image)
                    .into(cardView.getMainImage());
        }

    }

    public void editMode(boolean mode) {
        editMode = mode;
    }

    public void searchMode (boolean mode, String text) {
        searchMode = mode;
        searchText = text;
    }

}
