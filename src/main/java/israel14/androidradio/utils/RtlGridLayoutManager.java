/*
 * A GridLayoutManager that always reports right-to-left, so the first item of each row takes the
 * rightmost span even under a left-to-right layout; the constructors only pass their arguments
 * through.
 */
package israel14.androidradio.utils;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * A grid whose spans run right to left whatever the view's layout direction.
 */
public class RtlGridLayoutManager extends GridLayoutManager {

    public RtlGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public RtlGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    // Public so CustomRecyclerView can ask it; GridLayoutManager lays the spans out by it.
    @Override
    public boolean isLayoutRTL() {
        return true;
    }
}
