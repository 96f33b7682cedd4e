/*
 * When a view inside the grid frame takes focus, this listener refills the fragment's title and
 * description views from its currently selected card. It reaches that fragment through the
 * callbacks object it is given. Focus entering the frame's descendants is left to the frame's
 * default handling.
 */
package israel14.androidradio.v2.vod.tvshow;

import android.graphics.Rect;
import androidx.leanback.widget.BrowseFrameLayout;
import android.view.View;

import israel14.androidradio.fragments.vod.VodSubcategoryFragment;
import israel14.androidradio.fragments.vod.VodTvShowVideoFragment;
import israel14.androidradio.models.SetgetVodTvShowVideoPlay;

class ChildFocusListener implements BrowseFrameLayout.OnChildFocusListener {
    final GridFocusLifecycleCallbacks callbacks;
    ChildFocusListener(GridFocusLifecycleCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void onRequestChildFocus(View child, View focused) {
        if (callbacks.fragment.selectedCard != null) {
            // selectedCard is set by the fragment's onItemSelected, so this repeats that text
            // update whenever focus comes back into the grid, for example after it returned from
            // the episode list button or the back button.
            SetgetVodTvShowVideoPlay cat = (SetgetVodTvShowVideoPlay) callbacks.fragment.selectedCard.getMainObject();
            if (cat != null && callbacks.fragment.channelnameVodTvshowVideoplay != null) {

                String description = cat.getDescription();
                callbacks.fragment.channelnameVodTvshowVideoplay.setText(VodSubcategoryFragment.vod_subcategory_name + " - " + VodTvShowVideoFragment.season_name + " - " + cat.getName(callbacks.fragment.getActivity()));
                callbacks.fragment.descriptionVodTvshowVideoplay.setText(description);
                // Compares the text the laid-out view holds with the full description; any
                // difference makes the show-more view visible, otherwise it is removed from
                // layout.
                if (!callbacks.fragment.descriptionVodTvshowVideoplay.getLayout().getText().toString().equalsIgnoreCase(description))
                    callbacks.fragment.showMore.setVisibility(View.VISIBLE);
                else
                    callbacks.fragment.showMore.setVisibility(View.GONE);
            }
        }


    }

    @Override
    public boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        // Returning false makes BrowseFrameLayout fall through to the normal descendant focus
        // search.
        return false;
    }
}
