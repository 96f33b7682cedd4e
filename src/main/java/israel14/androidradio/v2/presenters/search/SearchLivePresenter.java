/*
 * Builds and fills search result cards that show a title and an image. The focus listener set in
 * onCreateView underlines the info area, removes the image filter and bolds the title on focus,
 * then posts a switch to marquee scrolling 500 ms later through a main-looper Handler. On focus
 * loss it cancels the pending switch and restores the dark background, image filter, end ellipsis
 * and normal weight. onBindViewHolder reads the editMode flag to show or hide the delete icon and
 * sets the plain title and local image.
 */
package israel14.androidradio.v2.presenters.search;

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
import israel14.androidradio.v2.presenters.views.SearchRecordCardView;

public class SearchLivePresenter extends AbstractCardPresenter<SearchRecordCardView> {
    private boolean isRadio;
    private boolean editMode;
    private boolean searchMode = false;
    private String searchText = "";
    /**
     * handler and r belong to the presenter, not to a card, so a new focus gain replaces the
     * runnable kept from the previous one.
     */
    private Handler handler;
    private Runnable r;

    public SearchLivePresenter(Context context, int themeResId) {
        super(new ContextThemeWrapper(context, themeResId));
    }

    public SearchLivePresenter(Context context) {
        this(context, R.style.DefaultCardTheme);
    }



    @Override
    protected SearchRecordCardView onCreateView() {
        final SearchRecordCardView cardView = new SearchRecordCardView(getContext());

        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        cardView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if(hasFocus){
                    cardView.getInfoContainer().setBackgroundResource(R.drawable.item_bg_underline);
                    // Both branches keep the title to one line, which marquee and END ellipsizing
                    // act on.
                    cardView.getTitleText().setSingleLine(true);
                    handler = new Handler(Looper.getMainLooper());
                    r = () -> cardView.getTitleText().setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    handler.postDelayed(r,500);
                    cardView.getMainImage().setColorFilter(null);
                    cardView.getTitleText().setTypeface(Typeface.create(cardView.getTitleText().getTypeface(), Typeface.BOLD));
                }else{
                    // Without this removal, a card that lost focus within 500 ms would still start
                    // scrolling its title.
                    if(handler != null && r != null)
                        handler.removeCallbacks(r);

                    cardView.getInfoContainer().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.lb_basic_card_info_bg_color_darkest));
                    cardView.getTitleText().setSingleLine(true);
                    cardView.getTitleText().setEllipsize(TextUtils.TruncateAt.END);
                    cardView.getMainImage().setColorFilter(ContextCompat.getColor(getContext(), R.color.little_transp));
                    cardView.getTitleText().setTypeface(Typeface.create(cardView.getTitleText().getTypeface(), Typeface.NORMAL));
                }

            }
        });

        return cardView;
    }

    @Override
    public void onBindViewHolder(final Card card, SearchRecordCardView cardView) {
        cardView.setTag(card);
        final Context c = getContext();
        if (editMode) {
            cardView.getDeleteImage().setVisibility(View.VISIBLE);
        } else {
            cardView.getDeleteImage().setVisibility(View.GONE);
        }
        // The title is set on every bind, replacing what a reused view showed.
        cardView.getTitleText().setText(card.getTitle());
        // The image is loaded only when the card names a local image resource.
        if(card.getLocalImageResourceName() != null) {
            String localImagePath = card.getLocalImageResource();
            ImageCacheUtil.with(c).load(localImagePath).into(cardView.getMainImage());
        }
    }


    /**
     * Stores the flag that the next bind uses for the delete icon.
     */
    public void editMode(boolean edit) {
        editMode = edit ;

    }

    /**
     * Stores the mode and text in the presenter's fields.
     */
    public void searchMode(boolean mode,String txt) {
        searchMode = mode ;
        searchText = txt;
    }


}
