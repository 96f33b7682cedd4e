/*
 * Recording card without a delete icon: it inflates its layout into itself, caches image, title,
 * content text and info area, tints the image, and exposes each view through a getter.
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

public class RecordCardView extends BaseCardView {

    private final ImageView mainImage;
    private final TextView titleText;
    private final TextView contentText;
    private final View infoContainer;

    public RecordCardView(Context context) {
        super(context, null, R.style.TextCardStyle);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The layout becomes this card's children, so v is the card itself and the lookups search
        // it.
        View v = inflater.inflate(R.layout.record_card_view, this);
        mainImage = (ImageView) v.findViewById(R.id.main_image);
        titleText = (TextView) v.findViewById(R.id.title_text);
        contentText = (TextView) v.findViewById(R.id.content_text);
        infoContainer = v.findViewById(R.id.info_field);
        // The filter stays on mainImage for the card's life, also over images set later.
        mainImage.setColorFilter(ContextCompat.getColor(getContext(),R.color.little_transp ));
        setFocusable(true);
    }

    /**
     * Returns the same TextView on every call; text set through it stays until a caller changes
     * it, since the card never resets it.
     */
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


    public TextView getTitleText() {
        return titleText;
    }

    public ImageView getMainImage() {
        return mainImage;
    }
}
