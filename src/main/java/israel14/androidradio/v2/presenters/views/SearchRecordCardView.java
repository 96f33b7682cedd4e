/*
 * Search result card with image, title, delete icon and info area but no content text, inflated
 * into itself and read through getters after the constructor has found every view once.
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

public class SearchRecordCardView extends BaseCardView {

    private final ImageView mainImage;
    private final TextView titleText;
    private final ImageView deleteImage;
    private final View infoContainer;

    public SearchRecordCardView(Context context) {
        super(context, null, R.style.TextCardStyle);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating with this card as root attaches search_record_card_view's views to the card.
        View v = inflater.inflate(R.layout.search_record_card_view, this);
        mainImage = (ImageView) v.findViewById(R.id.main_image);
        titleText = (TextView) v.findViewById(R.id.title_text);
        deleteImage = (ImageView) v.findViewById(R.id.delete_image);
        infoContainer = v.findViewById(R.id.info_field);
        // Tinting needs mainImage found first, as a missing id would leave it null.
        mainImage.setColorFilter(ContextCompat.getColor(getContext(),R.color.little_transp ));
        setFocusable(true);
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

    public View getInfoContainer() {
        return infoContainer;
    }

    /**
     * Only the view is exposed; the card sets no listener on it, so any delete action is attached
     * by the caller.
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
