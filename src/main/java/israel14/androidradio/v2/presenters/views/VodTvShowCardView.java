/*
 * Series card with image, title, content text, delete icon, info area and eye icon; it inflates
 * vod_tv_show_card_xml into itself and does all view lookups once in the constructor. The getters
 * return those same views, so callers fill and show them directly.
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

public class VodTvShowCardView extends BaseCardView {

    private final ImageView mainImage;
    private final TextView titleText;
    private final TextView contentText;
    private final ImageView deleteImage;
    private final View infoContainer;
    private final ImageView eyeImage;

    public VodTvShowCardView(Context context) {
        // Passes no XML attributes and TextCardStyle as the style argument for the card's base
        // look.
        super(context, null, R.style.TextCardStyle);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View v = inflater.inflate(R.layout.vod_tv_show_card_xml, this);
        mainImage = (ImageView) v.findViewById(R.id.main_image);
        titleText = (TextView) v.findViewById(R.id.title_text);
        contentText = (TextView) v.findViewById(R.id.content_text);
        deleteImage = (ImageView) v.findViewById(R.id.delete_image);
        infoContainer = v.findViewById(R.id.info_field);
        mainImage.setColorFilter(ContextCompat.getColor(getContext(),R.color.little_transp ));
        // Found after the tint; the order is harmless because the filter touches only mainImage.
        eyeImage = (ImageView) v.findViewById(R.id.eye_image);
        setFocusable(true);
    }

    public ImageView getEyeImage() {
        return eyeImage;
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

    public View getInfoContainer() {
        return infoContainer;
    }

    /**
     * Returns null if vod_tv_show_card_xml has no content_text id.
     */
    public TextView getContentText() {
        return contentText;
    }

    /**
     * The card attaches no listener to this icon, so any delete handling comes from the caller.
     */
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
