/*
 * Builds and fills the cards for radio items in the favorites list. onCreateView makes a focusable
 * RadioCardView whose info background and image color filter switch between a lighter and a darker
 * look as focus comes and goes. onBindViewHolder fills a view from a Card. The editMode flag is
 * the presenter's only read state: editMode(boolean) stores it, and the delete icon follows it the
 * next time a card is bound.
 */
package israel14.androidradio.v2.presenters.favorite;

import android.content.Context;
import androidx.core.content.ContextCompat;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;

import israel14.androidradio.R;
import israel14.androidradio.utils.ImageCacheUtil;
import israel14.androidradio.v2.model.Card;
import israel14.androidradio.v2.presenters.base.AbstractCardPresenter;
import israel14.androidradio.v2.presenters.views.RadioCardView;

public class RadioPresenter extends AbstractCardPresenter<RadioCardView> {
    private boolean isRadio;
    private boolean editMode;

    /**
     * Wraps the caller's context with themeResId before passing it to the base class, so views
     * built from getContext() use that theme.
     */
    public RadioPresenter(Context context, int themeResId) {
        super(new ContextThemeWrapper(context, themeResId));
    }

    public RadioPresenter(Context context) {
        // Uses the default card theme when no theme is given.
        this(context, R.style.DefaultCardTheme);
    }



    @Override
    protected RadioCardView onCreateView() {
        final RadioCardView cardView = new RadioCardView(getContext());

        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        cardView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // A focused card gets the standard info background and no image filter; an
                // unfocused one gets the darkest background and the little_transp color as a
                // filter over the image.
                if(hasFocus){
                    cardView.getInfoContainer().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.lb_basic_card_info_bg_color));
                    cardView.getMainImage().setColorFilter(null);

                }else{
                    cardView.getInfoContainer().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.lb_basic_card_info_bg_color_darkest));
                    cardView.getMainImage().setColorFilter(ContextCompat.getColor(getContext(), R.color.little_transp));
                }

            }
        });

        return cardView;
    }

    @Override
    public void onBindViewHolder(final Card card, RadioCardView cardView) {
        // Keeps the bound Card on the view so code that only holds the view can read the item
        // back.
        cardView.setTag(card);
        final Context c = getContext();
        Log.i("DevoloTest","editMode: "+ editMode);
        // Both branches set visibility, so a reused view does not keep the previous card's delete
        // icon state.
        if (editMode) {

            cardView.getDeleteImage().setVisibility(View.VISIBLE);
        } else {
            cardView.getDeleteImage().setVisibility(View.GONE);
        }
        // The image is loaded only when the card names a local image resource; otherwise the main
        // image is not touched here.
        if(card.getLocalImageResourceName() != null) {
            String localImagePath = card.getLocalImageResource();
            ImageCacheUtil.with(c).load(localImagePath).into(cardView.getMainImage());
        }

    }


    /**
     * Only stores the flag; cards already bound keep their delete icon until they are bound again.
     */
    public void editMode(boolean edit) {
        editMode = edit ;

    }



}
