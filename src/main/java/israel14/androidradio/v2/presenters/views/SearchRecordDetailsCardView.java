/*
 * Detail card for a search result that adds a time_epgtime text view to the usual image, title,
 * content text and info area. The constructor inflates the layout into itself, finds each view
 * once and tints the image; the getters then return those same views.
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

public class SearchRecordDetailsCardView extends BaseCardView {

    private final ImageView mainImage;
    private final TextView titleText;
    private final TextView contentText;
    private final View infoContainer;
    private final TextView timeEpgtime;

    public SearchRecordDetailsCardView(Context context) {
        super(context, null, R.style.TextCardStyle);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The layout's views become children of this card, which the lookups below rely on.
        View v = inflater.inflate(R.layout.search_record_details_card_view, this);
        mainImage = (ImageView) v.findViewById(R.id.main_image);
        titleText = (TextView) v.findViewById(R.id.title_text);
        contentText = (TextView) v.findViewById(R.id.content_text);
        infoContainer = v.findViewById(R.id.info_field);
        // Looked up like the other fields; the cast throws if time_epgtime in this layout is not a
        // TextView.
        timeEpgtime = (TextView) v.findViewById(R.id.time_epgtime);
        mainImage.setColorFilter(ContextCompat.getColor(getContext(),R.color.little_transp ));
        setFocusable(true);
    }

    /**
     * Kept apart from contentText, so the two views can be set independently.
     */
    public TextView getTimeEpgtime() {
        return timeEpgtime;
    }

    @Override
    public boolean hasOverlappingRendering() {
        // False lets alpha changes draw the card without an offscreen buffer.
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

    public TextView getContentText() {
        return contentText;
    }
}
