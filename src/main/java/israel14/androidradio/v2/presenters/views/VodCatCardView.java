/*
 * Category card with image, title, info area and eye icon but no delete icon; it inflates
 * vod_car_card_view into itself, caches the views in final fields and exposes them through
 * getters.
 */
package israel14.androidradio.v2.presenters.views;

import android.content.Context;
import androidx.leanback.widget.BaseCardView;
import androidx.core.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import israel14.androidradio.R;

public class VodCatCardView extends BaseCardView {

    private final ImageView mainImage;
    private final TextView titleText;
    private final View infoContainer;
    private final ImageView eyeImage;

    public VodCatCardView(Context context) {
        super(context, null, R.style.TextCardStyle);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // With the card as root, inflate adds the layout's views to it and returns the card.
        View v = inflater.inflate(R.layout.vod_car_card_view, this);
        mainImage = (ImageView) v.findViewById(R.id.main_image);
        titleText = (TextView) v.findViewById(R.id.title_text);
        infoContainer = v.findViewById(R.id.info_field);
        eyeImage = (ImageView) v.findViewById(R.id.eye_image);
        // The filter applies to any image later set on mainImage, not just the current one.
        mainImage.setColorFilter(ContextCompat.getColor(getContext(),R.color.little_transp ));
        setFocusable(true);
    }

    public ImageView getEyeImage() {
        return eyeImage;
    }

    @Override
    public boolean hasOverlappingRendering() {
        // Lets the card fade by applying alpha directly, without an offscreen layer.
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
