/*
 * TV show card holding image, title, delete icon, info area and eye icon; it inflates
 * tv_show_card_xml into itself, finds each view once in the constructor and hands them out through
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

public class TvShowCardView extends BaseCardView {

    private final ImageView mainImage;
    private final TextView titleText;
    private final ImageView deleteImage;
    private final View infoContainer;
    private final ImageView eyeImage;

    public TvShowCardView(Context context) {
        super(context, null, R.style.TextCardStyle);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Attaching to this card means v is the card, and the lookups search its new children.
        View v = inflater.inflate(R.layout.tv_show_card_xml, this);
        mainImage = (ImageView) v.findViewById(R.id.main_image);
        titleText = (TextView) v.findViewById(R.id.title_text);
        deleteImage = (ImageView) v.findViewById(R.id.delete_image);
        infoContainer = v.findViewById(R.id.info_field);
        mainImage.setColorFilter(ContextCompat.getColor(getContext(),R.color.little_transp ));
        // Looked up after the tint; the filter only touches mainImage, so the order is free here.
        eyeImage = (ImageView) v.findViewById(R.id.eye_image);
        // Focusable so navigation can move onto the card.
        setFocusable(true);
    }

    /**
     * Returns null if tv_show_card_xml has no eye_image id.
     */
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
