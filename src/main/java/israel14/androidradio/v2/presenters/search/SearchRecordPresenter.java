/*
 * Builds and fills cards for recording search results, each with a title, a time, a description
 * and an image. Focus handling follows the same pattern as the other card presenters here: focus
 * underlines the info area, clears the image filter, bolds the title and posts a marquee switch
 * 500 ms later, while focus loss cancels the pending switch and restores the dark, filtered,
 * end-ellipsized look. onBindViewHolder reads searchMode and searchText to decide whether to
 * highlight the title. It expects the Card's main object to be a SetgetSearchRecordDatesDetails
 * whose time goes before or after a dash depending on the Hebrew setting.
 */
package israel14.androidradio.v2.presenters.search;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import androidx.core.content.ContextCompat;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;

import israel14.androidradio.R;
import israel14.androidradio.models.SetgetSearchRecordDatesDetails;
import israel14.androidradio.tools.SettingManager;
import israel14.androidradio.tools.Tools;
import israel14.androidradio.utils.ImageCacheUtil;
import israel14.androidradio.v2.model.Card;
import israel14.androidradio.v2.presenters.base.AbstractCardPresenter;
import israel14.androidradio.v2.presenters.views.SearchRecordDetailsCardView;

public class SearchRecordPresenter extends AbstractCardPresenter<SearchRecordDetailsCardView> {
    private boolean editMode;
    private boolean searchMode = false;
    private String searchText = "";
    /**
     * Field initializers run after the super(...) call returns, so getContext() is read once the
     * base constructor has run.
     */
    private SettingManager settings = new SettingManager(getContext());
    /**
     * The presenter holds one handler and runnable pair, shared by all its cards; only the latest
     * focus gain's runnable can be removed.
     */
    private Handler handler;
    private Runnable r;

    public SearchRecordPresenter(Context context, int themeResId) {
        super(new ContextThemeWrapper(context, themeResId));
    }

    public SearchRecordPresenter(Context context) {
        this(context, R.style.DefaultCardTheme);
    }



    @Override
    protected SearchRecordDetailsCardView onCreateView() {
        final SearchRecordDetailsCardView cardView = new SearchRecordDetailsCardView(getContext());

        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        cardView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if(hasFocus){
                    cardView.getInfoContainer().setBackgroundResource(R.drawable.item_bg_underline);
                    cardView.getTitleText().setSingleLine(true);
                    handler = new Handler(Looper.getMainLooper());
                    r = () -> cardView.getTitleText().setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    handler.postDelayed(r,500);
                    cardView.getMainImage().setColorFilter(null);
                    cardView.getTitleText().setTypeface(Typeface.create(cardView.getTitleText().getTypeface(), Typeface.BOLD));
                }else{
                    // Removing the runnable stops a card that lost focus within 500 ms from
                    // switching to marquee later.
                    if(handler != null && r != null)
                        handler.removeCallbacks(r);

                    cardView.getInfoContainer().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.lb_basic_card_info_bg_color_darkest));
                    cardView.getTitleText().setSingleLine(true);
                    // Setting END here also ends a marquee that had already started.
                    cardView.getTitleText().setEllipsize(TextUtils.TruncateAt.END);
                    cardView.getMainImage().setColorFilter(ContextCompat.getColor(getContext(), R.color.little_transp));
                    cardView.getTitleText().setTypeface(Typeface.create(cardView.getTitleText().getTypeface(), Typeface.NORMAL));
                }

            }
        });

        return cardView;
    }

    @Override
    public void onBindViewHolder(final Card card, SearchRecordDetailsCardView cardView) {
        cardView.setTag(card);
        Log.i("DevoloTest","editMode: "+ editMode);
        // With searchMode on, the title becomes the SpannableString from
        // Tools.highlightSearchText; otherwise it is the raw title.
        if (searchMode) {
            SpannableString spanStr = Tools.highlightSearchText(getContext(), searchText, card.getTitle());
            cardView.getTitleText().setText(spanStr);
        } else
            cardView.getTitleText().setText(card.getTitle());
        // The cast throws ClassCastException if the main object is another type; a null main
        // object passes the cast and leaves the time text unchanged.
        SetgetSearchRecordDatesDetails obj = (SetgetSearchRecordDatesDetails) card.getMainObject();
        // the time separator goes on the reading side of the current language
        if (settings.isHeb()) {
            // For a time of 20:00 the Hebrew branch shows "20:00 - " and the other branch shows "
            // - 20:00".
            if (obj != null)
                cardView.getTimeEpgtime().setText(obj.getTime() + " - ");
        } else if (obj != null)
            cardView.getTimeEpgtime().setText(" - " + obj.getTime());
        // The description is set on every bind, whatever the main object holds.
        cardView.getContentText().setText(card.getDescription());
        // The image is loaded only when the card names a local image resource.
        if(card.getLocalImageResourceName() != null) {
            String localImagePath = card.getLocalImageResource();
            ImageCacheUtil.with(getContext()).load(localImagePath).into(cardView.getMainImage());
        }
    }


    /**
     * editMode is stored but this presenter's bind does not read it.
     */
    public void editMode(boolean edit) {
        editMode = edit ;

    }

    /**
     * Applies to cards bound after the call. While mode is true, txt is highlighted in titles.
     */
    public void searchMode(boolean mode,String txt) {
        searchMode = mode ;
        searchText = txt;
    }


}
