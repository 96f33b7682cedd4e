package israel14.androidradio.utils.Wheel;

import android.content.Context;

/**
 * The simple Array wheel adapter
 *
 * @param <T> the element type
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

    // items
    private T[] items;

    private String[] nums;

    private String[] icons;

    /**
     * Constructor
     *
     * @param context the current context
     * @param nums the channel numbers
     * @param icons the channel icon addresses
     */
    @SuppressWarnings("unchecked")
    public ArrayWheelAdapter(Context context, String[] nums, String[] icons) {
        // Uses the default item resource, TEXT_VIEW_ITEM_RESOURCE.
        super(context);
        this.nums = nums;
        this.icons = icons;
        // The icons are the wheel's items: getItemsCount counts them too.
        this.items = (T[]) icons;
    }

    @Override
    public String getItemNum(int index) {
        // Without numbers, every index yields null.
        if (nums == null) {
            return null;
        }
        if (index >= 0 && index < icons.length) {
            return nums[index];
        }
        return null;
    }

    @Override
    public String getItemIcon(int index) {
        if (icons == null) {
            return null;
        }
        // An out-of-range index yields null, so getItem skips loading an icon.
        if (index >= 0 && index < icons.length) {
            return icons[index];
        }
        return null;
    }

    @Override
    public CharSequence getItemText(int index) {
        if (index >= 0 && index < items.length) {
            T item = items[index];
            if (item instanceof CharSequence) {
                return (CharSequence) item;
            }
            return item.toString();
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        // The item count comes from icons, so a null icons array makes this throw
        // NullPointerException.
        return icons.length;
    }
}
