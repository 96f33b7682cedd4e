/*
 * Creates and binds cards for favorite live channels, each with a progress bar for the current
 * program. The focus listener shows that bar only while the card is focused. It also lightens the
 * info background, clears the image tint, bolds the title and starts a marquee after 500 ms;
 * losing focus undoes all of this. Binding reads program start and length from the card's
 * SetgetSubchannels and scales the program span and the elapsed time into the bar. It then fills
 * in the delete icon, title, description and image.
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
import israel14.androidradio.v2.presenters.views.FavoriteLiveCardView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class FavoriteLivePresenter extends AbstractCardPresenter<FavoriteLiveCardView> {

    private boolean editMode;
    private boolean isRadio;
    private Handler handler;
    /**
     * Shared by all cards of this presenter; each focus gain overwrites the handler and task, so a
     * focus loss can cancel only the most recent marquee task.
     */
    private Runnable r;
    private boolean searchMode = false;
    private String searchText = "";

    public FavoriteLivePresenter(Context context) {
        this(context, R.style.DefaultCardTheme);
    }

    public FavoriteLivePresenter(Context context, int cardThemeResId) {
        super(new ContextThemeWrapper(context, cardThemeResId));

    }

    @Override
    protected FavoriteLiveCardView onCreateView() {
        final FavoriteLiveCardView cardView = new FavoriteLiveCardView(getContext());
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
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
                    handler.postDelayed(r, 500);

                    cardView.getTitleText().setTypeface(Typeface.create(cardView.getTitleText().getTypeface(), Typeface.BOLD));
                } else {
                    cardView.getProgressBar().setVisibility(View.GONE);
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
    public void onBindViewHolder(Card card, FavoriteLiveCardView cardView) {

        // The main object must be a SetgetSubchannels: another type throws ClassCastException
        // here, and null fails at the first getter below.
        SetgetSubchannels data = (SetgetSubchannels) card.getMainObject();

        cardView.setTag(card);

        // The selector sets the edit flag once when it creates this presenter, so every card bound
        // here shows or hides the delete icon alike.
        if (editMode) {
            cardView.getDeleteImage().setVisibility(View.VISIBLE);
        } else {
            cardView.getDeleteImage().setVisibility(View.GONE);
        }

        String starttime = data.getEpg_time();
        String endTime;
        // End time is the program start plus its length, both taken from the EPG strings and
        // combined by Constant.
        endTime = Constant.getTimeByAdding(Constant.parseInt(data.getEpg_length()), data.getEpg_time());
        // The cast binds before the division, so the difference is narrowed to int and then
        // divided by 100 with truncation; max and progress below share this unit.
        int max = (int) Constant.timeDiffInMillisecMod(starttime, endTime) / 100;


        cardView.getProgressBar().setMax(max);

        // The current time is formatted as HH:mm in the Asia/Jerusalem zone to match the EPG start
        // string. With seconds dropped, progress moves in whole minutes, and it is set only here
        // at bind time.
        DateFormat dateFormat = new SimpleDateFormat("HH:mm");
        dateFormat.setTimeZone(TimeZone
                .getTimeZone("Asia/Jerusalem"));
        String strDate = dateFormat.format(new Date());

        int progress = (int) Constant.timeDiffInMillisecMod(starttime, strDate) / 100;
        cardView.getProgressBar().setProgress(progress);

        // Search mode shows the title as a span built by Tools.highlightSearchText from the stored
        // search text; otherwise the plain title.
        if (searchMode) {
            SpannableString span = Tools.highlightSearchText(getContext(), searchText, card.getTitle());
            cardView.getTitleText().setText(span);
        } else
            cardView.getTitleText().setText(card.getTitle());

        cardView.getContentText().setText(card.getDescription());

        // With a null resource name the image view is left as it was.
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
