/*
 * Creates and binds movie cards, used by the selector for both favorite and search rows. On focus
 * a card gets an underline background, an untinted image, a bold title and, after 500 ms, a
 * marquee title. Focus loss cancels the marquee task and restores the tinted, ellipsized look.
 * Binding shows the delete icon in edit mode and highlights the title in search mode. It also sets
 * the description, rating, image and a watched eye icon.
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
import israel14.androidradio.v2.presenters.views.MovieCardView;

public class MoviePresenter extends AbstractCardPresenter<MovieCardView> {

    private boolean editMode;
    private boolean isRadio;
    private Handler handler;
    /**
     * Presenter-wide, so all cards share them; each focus gain overwrites both, and a focus loss
     * cancels only the last task posted.
     */
    private Runnable r;
    private boolean searchMode = false;
    private String searchText = "";

    public MoviePresenter(Context context) {
        this(context, R.style.DefaultCardTheme);
    }

    public MoviePresenter(Context context, int cardThemeResId) {
        super(new ContextThemeWrapper(context, cardThemeResId));

    }

    @Override
    protected MovieCardView onCreateView() {
        final MovieCardView cardView = new MovieCardView(getContext());
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);

        cardView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Logs the title on every focus change, whether focus is gained or lost.
                Log.i("DevoloTest", "hasFocus: " +  cardView.getTitleText().getText().toString());
                if (hasFocus) {
                    cardView.getInfoContainer().setBackgroundResource(R.drawable.item_bg_underline);
                    cardView.getMainImage().setColorFilter(null);

                    handler = new Handler(Looper.getMainLooper());

                    r = () -> cardView.getTitleText().setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    handler.postDelayed(r, 500);

                    cardView.getTitleText().setTypeface(Typeface.create(cardView.getTitleText().getTypeface(), Typeface.BOLD));
                } else {
                    // Removing the pending task before the END reset stops a late marquee from
                    // landing on an unfocused card.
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
    public void onBindViewHolder(Card card, MovieCardView cardView) {

        cardView.setTag(card);

        Log.i("DevoloTest", "editMode: " +  editMode);

        // Edit mode is fixed when the selector creates the favorite presenter, so every card from
        // this instance shows or hides the delete icon alike.
        if (editMode) {
            cardView.getDeleteImage().setVisibility(View.VISIBLE);
        } else {
            cardView.getDeleteImage().setVisibility(View.GONE);
        }


        // Search presenters highlight the stored search text within the title through
        // Tools.highlightSearchText; other instances show the plain title.
        if (searchMode) {
            SpannableString span = Tools.highlightSearchText(getContext(), searchText, card.getTitle());
            cardView.getTitleText().setText(span);
        } else
            cardView.getTitleText().setText(card.getTitle());

        cardView.getContentText().setText(card.getDescription());
        // The rating comes straight from the card.
        cardView.getRating().setRating(card.getRating());

        // A null resource name skips loading, and the recycled image view keeps what it showed.
        if (card.getLocalImageResourceName() != null) {
            String image = card.getLocalImageResource();
            ImageCacheUtil.with(getContext())
                    .load(image)
                    .into(cardView.getMainImage());
        }

        // The eye icon reflects the card's watched flag and is set on every bind, so recycled
        // views never carry over a stale state.
        if (card.watched)
            cardView.getEyeImage().setVisibility(View.VISIBLE);
        else
            cardView.getEyeImage().setVisibility(View.GONE);

    }

    public void editMode(boolean mode) {
        editMode = mode;
    }

    public void searchMode (boolean mode, String text) {
        searchMode = mode;
        searchText = text;
    }

}
