/*
 * Builds and fills TV show cards for the favorites list. The focus listener from onCreateView
 * underlines the info area, clears the image filter, bolds the title and, after 500 ms on the main
 * looper, switches the title to marquee. On focus loss it cancels that pending switch and restores
 * the dark background, the image filter, normal weight and end ellipsis. editMode and searchMode
 * store flags and the search text, which onBindViewHolder reads to fill the delete icon, the
 * title, the image and the watched eye icon.
 */
package israel14.androidradio.v2.presenters.favorite;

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
import israel14.androidradio.tools.Tools;
import israel14.androidradio.utils.ImageCacheUtil;
import israel14.androidradio.v2.model.Card;
import israel14.androidradio.v2.presenters.base.AbstractCardPresenter;
import israel14.androidradio.v2.presenters.views.TvShowCardView;

public class TvShowPresenter extends AbstractCardPresenter<TvShowCardView> {
    private boolean editMode;
    /**
     * searchMode and searchText are read only when a card is bound.
     */
    private boolean searchMode = false;
    private String searchText = "";
    /**
     * handler and r are shared by every card this presenter creates, so they hold only the
     * runnable from the most recent focus gain.
     */
    private Handler handler;
    private Runnable r;

    public TvShowPresenter(Context context, int themeResId) {
        super(new ContextThemeWrapper(context, themeResId));
    }

    public TvShowPresenter(Context context) {
        this(context, R.style.DefaultCardTheme);
    }



    @Override
    protected TvShowCardView onCreateView() {
        final TvShowCardView cardView = new TvShowCardView(getContext());

        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        cardView.setOnFocusChangeListener((view, isFocused) -> {
            if(isFocused){
                cardView.getInfoContainer().setBackgroundResource(R.drawable.item_bg_underline);

                cardView.getMainImage().setColorFilter(null);
                // Typeface.create derives a bold style of the title's current face instead of
                // replacing its family.
                cardView.getTitleText().setTypeface(Typeface.create(cardView.getTitleText().getTypeface(), Typeface.BOLD));

                // start scrolling the title shortly after the card gains focus
                handler = new Handler(Looper.getMainLooper());
                r = () -> cardView.getTitleText().setEllipsize(TextUtils.TruncateAt.MARQUEE);
                handler.postDelayed(r,500);

            }else{
                // Removing the runnable stops a card that lost focus within 500 ms from switching
                // to marquee afterwards.
                if(handler != null && r != null)
                    handler.removeCallbacks(r);

                cardView.getInfoContainer().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.lb_basic_card_info_bg_color_darkest));
                cardView.getMainImage().setColorFilter(ContextCompat.getColor(getContext(), R.color.little_transp));
                cardView.getTitleText().setTypeface(Typeface.create(cardView.getTitleText().getTypeface(), Typeface.NORMAL));


                // Setting END also ends a marquee that had already started while the card was
                // focused.
                cardView.getTitleText().setEllipsize(TextUtils.TruncateAt.END);
            }

        });

        return cardView;
    }

    @Override
    public void onBindViewHolder(final Card card, TvShowCardView cardView) {
        cardView.setTag(card);
        final Context c = getContext();
        Log.i("DevoloTest","editMode: "+ editMode);
        // Both branches set visibility, so a reused view does not carry over the last card's
        // delete icon.
        if (editMode) {

            cardView.getDeleteImage().setVisibility(View.VISIBLE);
        } else {
            cardView.getDeleteImage().setVisibility(View.GONE);
        }
        if (searchMode) {
            // The title is replaced by the SpannableString that Tools.highlightSearchText builds
            // from searchText and the card's title.
            SpannableString spanStr = Tools.highlightSearchText(getContext(), searchText, card.getTitle());
            cardView.getTitleText().setText(spanStr);
        } else
            cardView.getTitleText().setText(card.getTitle());
        if(card.getLocalImageResourceName() != null) {
            String localImagePath = card.getLocalImageResource();
            ImageCacheUtil.with(c).load(localImagePath).into(cardView.getMainImage());
        }
        // The eye icon is visible only when the card's watched field is true; the else branch
        // hides it on reused views.
        if(card.watched)
            cardView.getEyeImage().setVisibility(View.VISIBLE);
        else
            cardView.getEyeImage().setVisibility(View.GONE);
    }

    /**
     * Only stores the flag; it takes effect when cards are next bound.
     */
    public void editMode(boolean edit) {
        editMode = edit ;

    }

    /**
     * Like editMode, this takes effect when cards are next bound. While mode is true, txt is the
     * text highlighted in titles.
     */
    public void searchMode(boolean mode,String txt) {
        searchMode = mode ;
        searchText = txt;
    }


}
