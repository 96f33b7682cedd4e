/*
 * Creates and binds live channel cards for search results, each with a progress bar for the airing
 * program. On focus the bar appears, the info background lightens, the image tint clears, the
 * title turns bold and a marquee starts after 500 ms; losing focus reverses these steps. Binding
 * takes program start and length from the card's SetgetSubchannels and sets the bar's max and
 * progress from them. It then sets the title, highlighted in search mode, along with the
 * description and image.
 */
package israel14.androidradio.v2.presenters.favorite;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import androidx.core.content.ContextCompat;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;

import israel14.androidradio.R;
import israel14.androidradio.models.SetgetSubchannels;
import israel14.androidradio.tools.Tools;
import israel14.androidradio.utils.Constant;
import israel14.androidradio.utils.ImageCacheUtil;
import israel14.androidradio.v2.model.Card;
import israel14.androidradio.v2.presenters.base.AbstractCardPresenter;
import israel14.androidradio.v2.presenters.views.LiveCardView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class LivePresenter extends AbstractCardPresenter<LiveCardView> {

    private boolean editMode;
    private boolean isRadio;
    private Handler handler;
    /**
     * One handler and task per presenter, not per card: every focus gain replaces them, and
     * removal on focus loss targets only the latest one.
     */
    private Runnable r;
    private boolean searchMode = false;
    private String searchText = "";

    public LivePresenter(Context context) {
        this(context, R.style.DefaultCardTheme);
    }

    public LivePresenter(Context context, int cardThemeResId) {
        super(new ContextThemeWrapper(context, cardThemeResId));

    }

    @Override
    protected LiveCardView onCreateView() {
        final LiveCardView cardView = new LiveCardView(getContext());
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);

        cardView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {

                    cardView.getProgressBar().setVisibility(View.VISIBLE);
                    cardView.getInfoContainer().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.lb_basic_card_info_bg_color));
                    cardView.getMainImage().setColorFilter(null);

                    handler = new Handler(Looper.getMainLooper());

                    r = () -> cardView.getTitleText().setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    // The marquee starts only if focus lasts 500 ms; the loss branch removes the
                    // task before it can run.
                    handler.postDelayed(r, 500);

                    cardView.getTitleText().setTypeface(Typeface.create(cardView.getTitleText().getTypeface(), Typeface.BOLD));
                } else {
                    cardView.getProgressBar().setVisibility(View.GONE);
                    // Cancelling first keeps the delayed marquee from overriding the END ellipsis
                    // set just below.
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
    public void onBindViewHolder(Card card, LiveCardView cardView) {

        // Cards here must carry a SetgetSubchannels; another type throws ClassCastException, and
        // null fails at getEpg_time() below.
        SetgetSubchannels data = (SetgetSubchannels) card.getMainObject();

        cardView.setTag(card);

        String starttime = data.getEpg_time();
        String endTime;
        // Program end is derived by Constant from the start string plus the parsed EPG length.
        endTime = Constant.getTimeByAdding(Constant.parseInt(data.getEpg_length()), data.getEpg_time());
        // The int cast applies before the division by 100, and the truncated result becomes the
        // bar's maximum.
        int max = (int) Constant.timeDiffInMillisecMod(starttime, endTime) / 100;


        cardView.getProgressBar().setMax(max);

        // Now is read as an HH:mm string in the Asia/Jerusalem zone so it matches the EPG start
        // format; the bar is not refreshed after binding.
        DateFormat dateFormat = new SimpleDateFormat("HH:mm");
        dateFormat.setTimeZone(TimeZone
                .getTimeZone("Asia/Jerusalem"));
        String strDate = dateFormat.format(new Date());

        // Progress uses the same unit and the same wrap past midnight as max. 45 minutes in gives
        // 27,000, and values past max are clamped by ProgressBar.
        int progress = (int) Constant.timeDiffInMillisecMod(starttime, strDate) / 100;
        cardView.getProgressBar().setProgress(progress);

        // The selector turns search mode on for SEARCH_LIVE, so the title is a span from
        // Tools.highlightSearchText marking the search text.
        if (searchMode) {
            SpannableString span = Tools.highlightSearchText(getContext(), searchText, card.getTitle());
            cardView.getTitleText().setText(span);
        } else
            cardView.getTitleText().setText(card.getTitle());

        cardView.getContentText().setText(card.getDescription());


        // With a null resource name the image is not loaded and the view keeps its current bitmap.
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
