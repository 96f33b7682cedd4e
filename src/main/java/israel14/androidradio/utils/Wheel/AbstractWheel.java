/*
 * A wheel that keeps a current index and a fixed number of slots. Every change, whether a new
 * adapter, an adapter invalidation or a new current item, ends in rebuildItems, which removes all
 * children and adds one view per slot. Item views are cached per slot in slotViews and passed back
 * to the adapter as convertView. Subclasses supply the layout parameters and item size, and the
 * step animation that setCurrentItem runs after a rebuild.
 */
package israel14.androidradio.utils.Wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A wheel showing the adapter's item views around the current item. Subclasses give the item
 * layout parameters and the step animation; moving the current item rebuilds the visible items.
 */
public abstract class AbstractWheel extends LinearLayout {

    private static final int DEFAULT_VISIBLE_ITEMS = 5;

    protected AbstractWheelAdapter viewAdapter;
    protected int currentItem = 0;
    protected int visibleItems = DEFAULT_VISIBLE_ITEMS;
    // Item views kept per visible slot and handed back to the adapter as convertView
    private View[] slotViews = new View[DEFAULT_VISIBLE_ITEMS];

    /**
     * Registered with the adapter, which calls it from notifyDataInvalidatedEvent: the slot cache
     * is dropped so old views are not refilled for new data, then the index is clamped and the
     * slots are rebuilt.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onInvalidated() {
            slotViews = new View[visibleItems];
            clampCurrentItem();
            rebuildItems();
        }
    };

    public AbstractWheel(Context context) {
        this(context, null);
    }

    public AbstractWheel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbstractWheel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Only the wheel itself is made non-focusable; the item views keep their own focus
        // settings.
        setFocusable(false);
    }

    protected abstract LayoutParams createItemLayoutParams();

    /**
     * Animates the freshly built items from where they stood before a move of delta items.
     */
    protected abstract void animateStep(int delta, int itemSize);

    protected abstract int getItemSize();

    public void setViewAdapter(AbstractWheelAdapter adapter) {
        // Unregistering from the previous adapter stops its later invalidations from rebuilding
        // this wheel.
        if (viewAdapter != null) {
            viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        viewAdapter = adapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        // A new slot cache keeps views built by the old adapter from reaching the new one as
        // convertView.
        slotViews = new View[visibleItems];
        clampCurrentItem();
        rebuildItems();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Makes index the centre item; an index outside the items is ignored. The items are rebuilt
     * even when index is already current, so adapter state set meanwhile (playing item) shows.
     */
    public void setCurrentItem(int index, boolean animated) {
        if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount()) {
            return;
        }
        int old = currentItem;
        // Read before rebuildItems replaces the children, from the views that are already laid
        // out.
        int itemSize = getItemSize();
        currentItem = index;
        rebuildItems();
        // An animation runs only for a real move, a known size and a jump smaller than the window:
        // with 5 slots, 3 to 7 animates (delta 4), but 3 to 9 just redraws.
        if (animated && old != index && itemSize > 0 && Math.abs(index - old) < visibleItems) {
            animateStep(index - old, itemSize);
        }
    }

    private void clampCurrentItem() {
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        // Only lowers the index: with 5 items an index of 8 becomes 4, and with none it becomes 0.
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
    }

    /**
     * Lays out visibleItems slots centred on the current item: item views where an item exists,
     * the adapter's empty view (or a blank view) elsewhere.
     */
    protected void rebuildItems() {
        removeAllViews();
        if (viewAdapter == null) {
            return;
        }
        int count = viewAdapter.getItemsCount();
        // With 5 slots and current item 0, first is -2, so slots 0 and 1 take empty views and the
        // centre slot shows item 0.
        int first = currentItem - visibleItems / 2;
        for (int slot = 0; slot < visibleItems; slot++) {
            int index = first + slot;
            View view = null;
            if (index >= 0 && index < count) {
                // The cache is keyed by slot, not by item, so after a move each slot's old view is
                // refilled with a different item.
                view = viewAdapter.getItem(index, slotViews[slot], this, currentItem);
                slotViews[slot] = view;
            } else {
                // Empty views get no convertView and are not cached, so the adapter builds a new
                // one each time.
                view = viewAdapter.getEmptyItem(null, this);
            }
            if (view == null) {
                view = new View(getContext());
            }
            // addView throws if the view already has a parent, so a view returned again while
            // still attached is detached first.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // Clears any offset left by an unfinished step animation, so the children start from
            // rest before animateStep sets new offsets.
            view.setTranslationX(0);
            view.setTranslationY(0);
            addView(view, createItemLayoutParams());
        }
    }
}
