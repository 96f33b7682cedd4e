/*
 * Keeps a RecyclerView snapped to one chosen adapter position rather than to the nearest row.
 * doUpdate or doUpdateIgnore stores that position and scrolls to it at once. SnapHelper's own
 * callbacks then keep returning the same position, so flings and settled scrolls come back to it.
 * attachToRecyclerView must run before an update can scroll; until then an update only stores the
 * position.
 */
package israel14.androidradio.views;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

/**
 * Snaps a vertical list so that the row its owner chose (doUpdate) starts at the top; scrolls and
 * flings end on that row rather than on the nearest one.
 */
public class ControllableSnapHelper extends SnapHelper {

    public interface OnSnapPositionChange {
        void onSnapPositionChange(int position);
    }

    private final OnSnapPositionChange listener;
    private RecyclerView recyclerView;
    /**
     * Adapter position that findSnapView and findTargetSnapPosition report; it starts at the first
     * row.
     */
    private int snapPosition = 0;

    public ControllableSnapHelper(OnSnapPositionChange listener) {
        this.listener = listener;
    }

    @Override
    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) throws IllegalStateException {
        super.attachToRecyclerView(recyclerView);
        // Kept so doUpdateIgnore can scroll. Passing null detaches the helper, and later updates
        // then only store the position.
        this.recyclerView = recyclerView;
    }

    /**
     * Makes position the snapped row, scrolls it to the top and tells the listener.
     */
    public void doUpdate(int position) {
        doUpdateIgnore(position);
        if (listener != null) {
            listener.onSnapPositionChange(position);
        }
    }

    /**
     * As doUpdate, without telling the listener.
     */
    public void doUpdateIgnore(int position) {
        // Negative positions clamp to 0, so -1 becomes 0. There is no upper clamp here;
        // findTargetSnapPosition handles a position beyond the item count.
        snapPosition = Math.max(0, position);
        if (recyclerView == null || recyclerView.getLayoutManager() == null) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // findViewByPosition returns only a laid-out view. An on-screen row is smooth-scrolled by
        // its measured distance, while an off-screen row is jumped to with offset 0, which puts it
        // at the top.
        View view = layoutManager.findViewByPosition(snapPosition);
        if (view != null) {
            int[] distance = calculateDistanceToFinalSnap(layoutManager, view);
            // A zero distance means the row is already at the top, so no scroll is started.
            if (distance[0] != 0 || distance[1] != 0) {
                recyclerView.smoothScrollBy(distance[0], distance[1]);
            }
        } else if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(snapPosition, 0);
        } else {
            // Fallback for other layout managers, which only bring the row into view and do not
            // place it at the top.
            recyclerView.scrollToPosition(snapPosition);
        }
    }

    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            OrientationHelper helper = OrientationHelper.createHorizontalHelper(layoutManager);
            // Offset of the view's decorated start from the padded start. A row whose top is
            // 120px, with 20px of top padding, gives 100, which is the scroll that puts it at the
            // top.
            out[0] = helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
        }
        if (layoutManager.canScrollVertically()) {
            OrientationHelper helper = OrientationHelper.createVerticalHelper(layoutManager);
            out[1] = helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
        }
        return out;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        return layoutManager.findViewByPosition(snapPosition);
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        // Velocity is ignored, so every fling targets the stored row. A position past the end,
        // such as 10 with 8 items, gives NO_POSITION, and SnapHelper then skips the fling snap.
        return snapPosition < layoutManager.getItemCount() ? snapPosition : RecyclerView.NO_POSITION;
    }
}
