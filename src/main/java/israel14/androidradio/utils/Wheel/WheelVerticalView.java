/*
 * Lays the wheel out vertically and implements its three hooks. Each slot gets equal weight, the
 * item size is the first child's height, and a step is shown by offsetting the new children and
 * sliding them back into place.
 */
package israel14.androidradio.utils.Wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Vertical wheel: the visible items stacked top to bottom with equal weight, lower indexes on top.
 * A move of the current item slides the items from their old place.
 */
public class WheelVerticalView extends AbstractWheel {

    private static final long STEP_DURATION_MS = 150;

    public WheelVerticalView(Context context) {
        this(context, null);
    }

    public WheelVerticalView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelVerticalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
    }

    @Override
    protected LayoutParams createItemLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1f);
    }

    @Override
    protected int getItemSize() {
        // A wheel that has not been laid out yet reports 0 here, and setCurrentItem then skips the
        // animation.
        return getChildCount() > 0 ? getChildAt(0).getHeight() : 0;
    }

    @Override
    protected void animateStep(int delta, int itemSize) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // With delta 1 and 100 px items, every child starts 100 px lower and slides up to 0
            // over 150 ms, so the new centre item rises from the slot it held before.
            child.setTranslationY(delta * itemSize);
            child.animate().translationY(0).setDuration(STEP_DURATION_MS);
        }
    }
}
