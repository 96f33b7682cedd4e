/*
 * Movie card that inflates its layout into itself and keeps the image, title, content text, delete
 * icon, info area, rating bar and eye icon. Everything is looked up once in the constructor and
 * read back through getters, so the card only holds view references.
 */
package israel14.androidradio.v2.presenters.views;

import android.content.Context;
import androidx.leanback.widget.BaseCardView;
import androidx.core.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import israel14.androidradio.R;

public class MovieCardView extends BaseCardView {
    private final ImageView mainImage;
    private final TextView titleText;
    private final TextView contentText;
    private final ImageView deleteImage;
    private final View infoContainer;
    private final RatingBar rating;
    private final ImageView eyeImage;

    public MovieCardView(Context context) {
        super(context, null, R.style.TextCardStyle);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View v = inflater.inflate(R.layout.movie_card_view, this);
        mainImage = (ImageView) v.findViewById(R.id.main_image);
        titleText = (TextView) v.findViewById(R.id.title_text);
        contentText = (TextView) v.findViewById(R.id.content_text);
        deleteImage = (ImageView) v.findViewById(R.id.delete_image);
        infoContainer = v.findViewById(R.id.info_field);
        // The cast to RatingBar throws ClassCastException during construction if the rating id
        // names another widget type in movie_card_view.
        rating = (RatingBar) v.findViewById(R.id.rating);
        mainImage.setColorFilter(ContextCompat.getColor(getContext(),R.color.little_transp ));
        // Found after the tint is applied; the order does not matter here because the filter
        // touches only mainImage.
        eyeImage = (ImageView) v.findViewById(R.id.eye_image);
        setFocusable(true);
    }

    public ImageView getEyeImage() {
        return eyeImage;
    }


    /**
     * Hands out the live RatingBar itself, so a value a caller sets on it shows on this card at
     * once.
     */
    public RatingBar getRating() {
        return rating;
    }

    public TextView getContentText() {
        return contentText;
    }

    @Override
    public boolean hasOverlappingRendering() {
        // No overlapping content is declared, so alpha changes on the card skip an offscreen
        // buffer.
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
