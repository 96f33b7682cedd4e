/*
 * Builds a focusable leanback card by inflating a layout into itself and keeping its image, title,
 * content text, delete icon, info area and progress bar in final fields. All lookups happen once
 * in the constructor, and each getter hands back the same view for outside code to fill or show;
 * the card holds no data of its own.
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

public class FavoriteLiveCardView extends BaseCardView {

    private final ImageView mainImage;
    private final TextView titleText;
    private final TextView contentText;
    private final ImageView deleteImage;
    private final View infoContainer;
    private final ProgressBar progressBar;

    public FavoriteLiveCardView(Context context) {
        // Passes no XML attributes and TextCardStyle as the style argument, so the card's base
        // look comes from that style.
        super(context, null, R.style.TextCardStyle);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // With the card as root, inflate attaches the layout's views to this card and returns the
        // card itself, so the lookups below search its new children.
        View v = inflater.inflate(R.layout.favorite_live_card_view, this);
        mainImage = (ImageView) v.findViewById(R.id.main_image);
        titleText = (TextView) v.findViewById(R.id.title_text);
        contentText = (TextView) v.findViewById(R.id.content_text);
        deleteImage = (ImageView) v.findViewById(R.id.delete_image);
        infoContainer = v.findViewById(R.id.info_field);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        // Tints the main image with little_transp; mainImage must already be found here, because a
        // missing id gives null and this call would throw.
        mainImage.setColorFilter(ContextCompat.getColor(getContext(),R.color.little_transp ));
        setFocusable(true);
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public TextView getContentText() {
        return contentText;
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

    public View getInfoContainer() {
        return infoContainer;
    }

    public ImageView getDeleteImage() {
        return deleteImage;
    }

    public TextView getTitleText() {
        return titleText;
    }

    public ImageView getMainImage() {
        return mainImage;
    }
}
