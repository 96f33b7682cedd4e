/*
 * Subclasses supply the item count and item views. The base class keeps the observers that wheels
 * register, and a subclass calls notifyDataInvalidatedEvent after changing its data so each
 * registered wheel rebuilds.
 */
package israel14.androidradio.utils.Wheel;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Base wheel adapter: item count, item views and the observers a wheel registers to rebuild
 * itself when the data changes.
 */
public abstract class AbstractWheelAdapter {

    /**
     * Stays null until the first registration; both other methods check for that.
     */
    private List<DataSetObserver> datasetObservers;

    public abstract int getItemsCount();

    /**
     * Builds (or refills convertView as) the view of item index; selectedPosition is the wheel's
     * current item, so the adapter can mark it.
     */
    public abstract View getItem(int index, View convertView, ViewGroup parent, int selectedPosition);

    /**
     * View for a slot outside the items; null leaves the slot blank.
     */
    public View getEmptyItem(View convertView, ViewGroup parent) {
        return null;
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        if (datasetObservers == null) {
            datasetObservers = new ArrayList<>();
        }
        // Duplicates are not filtered, so registering one observer twice means two callbacks, and
        // unregistering removes only one of them.
        datasetObservers.add(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (datasetObservers != null) {
            datasetObservers.remove(observer);
        }
    }

    protected void notifyDataInvalidatedEvent() {
        if (datasetObservers != null) {
            // Iterating a copy lets an observer unregister, or set a new adapter, during its
            // callback without a ConcurrentModificationException.
            for (DataSetObserver observer : new ArrayList<>(datasetObservers)) {
                observer.onInvalidated();
            }
        }
    }
}
