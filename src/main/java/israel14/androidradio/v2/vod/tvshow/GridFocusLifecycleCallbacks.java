/*
 * Lifecycle callbacks, registered on the activity's fragment manager, wait for a
 * VerticalGridSupportFragment to start and then attach two listeners to its grid_frame. One
 * redirects focus searches that leave the grid and restores the main description as it does so.
 * The other, a ChildFocusListener, restores the selected episode's text when focus comes back.
 * Both read and change state on the owning fragment.
 */
package israel14.androidradio.v2.vod.tvshow;

import androidx.annotation.NonNull;
import androidx.leanback.app.VerticalGridSupportFragment;
import androidx.leanback.widget.BrowseFrameLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;

import israel14.androidradio.R;

class GridFocusLifecycleCallbacks extends FragmentManager.FragmentLifecycleCallbacks {
    final NewVodSubTvShowFragment fragment;

    GridFocusLifecycleCallbacks(NewVodSubTvShowFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFragmentStarted(@NonNull final FragmentManager fm, @NonNull Fragment f) {
        // Because registration is recursive, this check is what limits the wiring to grid
        // fragments; other fragments are ignored.
        if (f instanceof VerticalGridSupportFragment) {
            final View upDownButton = fragment.getActivity().findViewById(R.id.btn_episodelist_up_down);
            final BrowseFrameLayout frameLayout = f.getView().findViewById(R.id.grid_frame);
            // routes focus leaving the grid: up to the episode list button, sideways (by layout direction) to the back button
            frameLayout.setOnFocusSearchListener((focused, direction) -> {
                        // Up and down are handled in this branch; left and right fall to the
                        // sideways test below.
                        if (direction != View.FOCUS_LEFT && direction != View.FOCUS_RIGHT) {
                            if (direction != View.FOCUS_UP) {
                                // Null makes BrowseFrameLayout continue its normal search, so
                                // moving down stays inside the grid.
                                return null;
                            } else {
                                // The top listener is called with a null view, so it must not
                                // depend on its argument.
                                if (fragment.onTOpCLicked != null) {
                                    fragment.onTOpCLicked.onClick(null);
                                    // Lets the grid's children take focus before the frame itself
                                    // the next time focus comes in.
                                    frameLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                                }
                                fragment.showMainDescription();
                                return upDownButton;
                            }

                        } else if ((fragment.settings.isEn() && direction == View.FOCUS_LEFT) || (!fragment.settings.isEn() && direction == View.FOCUS_RIGHT)) {
                            fragment.showMainDescription();
                            return fragment.getActivity().findViewById(R.id.back_tv_show);
                        }


                        // Returning the focused view keeps focus where it is at the edge instead
                        // of letting it jump out of the grid.
                        return focused;
                    }
            );


            frameLayout.setOnChildFocusListener(new ChildFocusListener(this));
        }
    }

}
