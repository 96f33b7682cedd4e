package israel14.androidradio.utils.Wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel showing the adapter's item views around the current item. Subclasses give the item
 * layout parameters and the step animation; moving the current item rebuilds the visible items.
 */
public abstract class AbstractWheel extends LinearLayout {

    public static final int DEFAULT_VISIBLE_ITEMS = 5;

    protected AbstractWheelAdapter viewAdapter;
    protected int currentItem = 0;
    protected int visibleItems = DEFAULT_VISIBLE_ITEMS;
    // Item views kept per visible slot and handed back to the adapter as convertView
    private View[] slotViews = new View[DEFAULT_VISIBLE_ITEMS];
    private boolean scrolling;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private final List<OnWheelClickedListener> clickingListeners = new ArrayList<>();

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuildItems();
        }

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
        setFocusable(false);
    }

    protected abstract LayoutParams createItemLayoutParams();

    /**
     * Animates the freshly built items from where they stood before a move of delta items.
     */
    protected abstract void animateStep(int delta, int itemSize);

    protected abstract int getItemSize();

    public AbstractWheelAdapter getViewAdapter() {
        return viewAdapter;
    }

    public void setViewAdapter(AbstractWheelAdapter adapter) {
        if (viewAdapter != null) {
            viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        viewAdapter = adapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        slotViews = new View[visibleItems];
        clampCurrentItem();
        rebuildItems();
    }

    public int getVisibleItems() {
        return visibleItems;
    }

    public void setVisibleItems(int count) {
        visibleItems = Math.max(1, count);
        slotViews = new View[visibleItems];
        rebuildItems();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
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
        int itemSize = getItemSize();
        currentItem = index;
        rebuildItems();
        if (old != index) {
            notifyChangingListeners(old, index);
            if (animated && itemSize > 0 && Math.abs(index - old) < visibleItems) {
                animateStep(index - old, itemSize);
            }
        }
    }

    private void clampCurrentItem() {
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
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
        int first = currentItem - visibleItems / 2;
        for (int slot = 0; slot < visibleItems; slot++) {
            final int index = first + slot;
            View view = null;
            if (index >= 0 && index < count) {
                view = viewAdapter.getItem(index, slotViews[slot], this, currentItem);
                slotViews[slot] = view;
                if (view != null && !clickingListeners.isEmpty()) {
                    view.setOnClickListener(v -> notifyClickListenersAboutClick(index));
                }
            } else {
                view = viewAdapter.getEmptyItem(null, this);
            }
            if (view == null) {
                view = new View(getContext());
            }
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            view.setTranslationX(0);
            view.setTranslationY(0);
            addView(view, createItemLayoutParams());
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void removeScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.remove(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
        rebuildItems();
    }

    public void removeClickingListener(OnWheelClickedListener listener) {
        clickingListeners.remove(listener);
    }

    protected void notifyChangingListeners(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    protected void notifyScrollingListenersAboutStart() {
        if (scrolling) {
            return;
        }
        scrolling = true;
        for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
            listener.onScrollingStarted(this);
        }
    }

    protected void notifyScrollingListenersAboutEnd() {
        if (!scrolling) {
            return;
        }
        scrolling = false;
        for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
            listener.onScrollingFinished(this);
        }
    }

    protected void notifyClickListenersAboutClick(int item) {
        for (OnWheelClickedListener listener : new ArrayList<>(clickingListeners)) {
            listener.onItemClicked(this, item);
        }
    }
}
