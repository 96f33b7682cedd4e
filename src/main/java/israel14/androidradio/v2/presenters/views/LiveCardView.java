/*
 * Live channel card built like the favorite card but without a delete icon: it inflates its own
 * layout into itself, caches image, title, content text, info area and progress bar in final
 * fields, and returns them through getters.
 */
package israel14.androidradio.v2.presenters.views;

import android.content.Context;
import androidx.leanback.widget.BaseCardView;
import androidx.core.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import israel14.androidradio.R;

public class LiveCardView extends BaseCardView {

    private final ImageView mainImage;
    private final TextView titleText;
    private final TextView contentText;
    private final View infoContainer;
    private final ProgressBar progressBar;

    public LiveCardView(Context context) {
        super(context, null, R.style.TextCardStyle);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View v = inflater.inflate(R.layout.live_card_view, this);
        mainImage = (ImageView) v.findViewById(R.id.main_image);
        titleText = (TextView) v.findViewById(R.id.title_text);
        contentText = (TextView) v.findViewById(R.id.content_text);
        infoContainer = v.findViewById(R.id.info_field);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        // Applies the little_transp color as a filter over whatever image is later set on
        // mainImage.
        mainImage.setColorFilter(ContextCompat.getColor(getContext(),R.color.little_transp));

        // Makes the card take focus so remote or keyboard navigation can move onto it.
        setFocusable(true);
    }

    /**
     * Returns null if the live layout has no progressBar id, since findViewById does not throw on
     * a miss.
     */
    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public TextView getContentText() {
        return contentText;
    }

    @Override
    public boolean hasOverlappingRendering() {
        // Returning false tells the framework it may fade this card by applying alpha directly
        // instead of drawing it to an offscreen layer first.
        return false;
    }

    public View getInfoContainer() {
        return infoContainer;
    }


    public TextView getTitleText() {
        return titleText;
    }

    public ImageView getMainImage() {
        return mainImage;
    }
}
