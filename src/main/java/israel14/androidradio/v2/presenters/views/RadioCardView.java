/*
 * Image-only card with a delete icon and an info area, inflated into itself and read through
 * getters; unlike the other cards it has no title or text fields.
 */
package israel14.androidradio.v2.presenters.views;

import android.content.Context;
import androidx.leanback.widget.BaseCardView;
import androidx.core.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import israel14.androidradio.R;

public class RadioCardView extends BaseCardView {

    private final ImageView mainImage;
    private final ImageView deleteImage;
    private final View infoContainer;

    public RadioCardView(Context context) {
        super(context, null, R.style.TextCardStyle);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Attaches radio_card_view to this card, so the lookups below find views inside the card.
        View v = inflater.inflate(R.layout.radio_card_view, this);
        mainImage = (ImageView) v.findViewById(R.id.main_image);
        deleteImage = (ImageView) v.findViewById(R.id.delete_image);
        infoContainer = v.findViewById(R.id.info_field);
        mainImage.setColorFilter(ContextCompat.getColor(getContext(),R.color.little_transp ));
        // Makes the card focusable so navigation can select it.
        setFocusable(true);
    }

    @Override
    public boolean hasOverlappingRendering() {
        // Lets alpha fades draw the card directly without an offscreen layer.
        return false;
    }

    public View getInfoContainer() {
        return infoContainer;
    }

    public ImageView getDeleteImage() {
        return deleteImage;
    }


    public ImageView getMainImage() {
        return mainImage;
    }
}
