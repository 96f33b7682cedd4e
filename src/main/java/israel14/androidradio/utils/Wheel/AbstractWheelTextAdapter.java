package israel14.androidradio.utils.Wheel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import israel14.androidradio.R;
import israel14.androidradio.activities.players.LiveChannelsPlayActivity;
import israel14.androidradio.utils.Constant;
import israel14.androidradio.utils.ImageCacheUtil;

/**
 * Base wheel adapter that shows channel icons in item views
 */
public abstract class AbstractWheelTextAdapter extends AbstractWheelAdapter {

    public static boolean selected = false;
    public static int selectedID;
    public static boolean bHorizontal = false;
    // Text settings
    public static final int DEFAULT_TEXT_SIZE = 24;
    // Default text color
    public static final int DEFAULT_TEXT_COLOR = 0xFF101010;
    // Label color
    public static final int LABEL_COLOR = 0xFF700070;
    /**
     * Sentinel for "no resource": getView returns null for it, and the view lookup helpers then
     * treat the item view itself as the target view.
     */
    protected static final int NO_RESOURCE = 0;
    // View types
    public static final int TEXT_VIEW_ITEM_RESOURCE = -1;
    protected Context context;
    protected LayoutInflater inflater;
    // Items layout resource Id
    protected int itemResourceId;
    protected int itemNumResourceId;
    protected int itemIconResourceId;
    protected int itemTextResourceId;
    protected int emptyItemResourceId;
    private int textColor = DEFAULT_TEXT_COLOR;
    private int textSize = DEFAULT_TEXT_SIZE;
    private int playingItemIndex = 0;
    private boolean playingImageFlag = true;
    private boolean isBig;
    private Typeface textTypeface;
    private View currentView = null;

    /**
     * Constructor
     *
     * @param context the current context
     * @param itemResource the resource ID for a layout file to use when
     * instantiating items views
     * @param itemTextResource the resource ID for a TextView inside the item layout
     */
    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
        // The context must supply the layout inflater service; every inflated item depends on it.
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Constructor
     *
     * @param context the current context
     * @param itemResource the resource ID for a layout file to use when
     * instantiating items views
     */
    protected AbstractWheelTextAdapter(Context context, int itemResource) {
        // No text view id is given, so text lookups fall back to the item view itself.
        this(context, itemResource, NO_RESOURCE);
    }

    /**
     * Constructor
     *
     * @param context the current context
     */
    protected AbstractWheelTextAdapter(Context context) {
        // With TEXT_VIEW_ITEM_RESOURCE, getView builds a bare ImageView instead of inflating a
        // layout.
        this(context, TEXT_VIEW_ITEM_RESOURCE);
    }

    /**
     * Every icon gets the not-playing overlay except the one at this index. The default is 0.
     */
    public int getPlayingItem() {
        return playingItemIndex;
    }

    public void setPlayingItem(int playingItemIndex) {
        this.playingItemIndex = playingItemIndex;
    }


    /**
     * Gets text color
     *
     * @return the text color
     */
    public int getTextColor() {
        return textColor;
    }

    /**
     * Sets text color
     *
     * @param textColor the text color to set
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }


    /**
     * When false, getItem hides the not-playing overlay on every item.
     */
    public void withPlayingImage(boolean playingImageFlag) {
        this.playingImageFlag = playingImageFlag;
    }

    /**
     * Sets typeface
     *
     * @param typeface the typeface to set
     */
    public void setTextTypeface(Typeface typeface) {
        this.textTypeface = typeface;
    }

    /**
     * Gets text size
     *
     * @return the text size
     */
    public int getTextSize() {
        return textSize;
    }

    /**
     * Sets text size
     *
     * @param textSize the text size to set
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    /**
     * Gets resource Id for items views
     *
     * @return the item resource Id
     */
    public int getItemResource() {
        return itemResourceId;
    }

    /**
     * Sets resource Id for items views
     *
     * @param itemResourceId the resource Id to set
     */
    public void setItemResource(int itemResourceId) {
        this.itemResourceId = itemResourceId;
    }

    /**
     * Gets resource Id for text views in items
     *
     * @return the item text resource Id
     */
    public int getItemTextResource(int selectedId) {
        return itemTextResourceId;
    }

    public void setItemNumResource(int itemResourceId) {
        this.itemNumResourceId = itemResourceId;
    }

    public void setItemIconResource(int itemResourceId) {
        this.itemIconResourceId = itemResourceId;
    }

    /**
     * Sets resource Id for text views in items
     *
     * @param itemResourceId the resource Id to set
     */
    public void setItemTextResource(int itemResourceId) {
        this.itemTextResourceId = itemResourceId;
    }

    /**
     * Gets resource Id for empty items views
     *
     * @return the empty item resource Id
     */
    public int getEmptyItemResource() {
        return emptyItemResourceId;
    }

    /**
     * Sets resource Id for empty items views
     *
     * @param emptyItemResourceId the empty item resource Id to set
     */
    public void setEmptyItemResource(int emptyItemResourceId) {
        this.emptyItemResourceId = emptyItemResourceId;
    }

    @Override
    public View getItem(int index, View convertView,
            final ViewGroup parent, int selectedPosition) {
        Log.e("GETITEM : ", String.valueOf(index) + " " + String.valueOf(selectedPosition));
        // Indexes outside 0..getItemsCount()-1 get no view; null is returned.
        if (index >= 0 && index < getItemsCount()) {
            View view = convertView;
            if (view == null) {
                // A layout is inflated, or TEXT_VIEW_ITEM_RESOURCE gives a bare ImageView; the
                // wheel sets the item's layout parameters when it adds it.
                view = getView(itemResourceId, parent);
            }
            final ImageView img, imgNotPlaying;
            // The flag only picks which icon id to look up; the overlay id is the same in both
            // layouts.
            if (Constant.bIschannel) {
                img = (ImageView) view.findViewById(R.id.image_child_live_channel);
                imgNotPlaying = (ImageView) view.findViewById(R.id.Iv_channel_not_playing);
            } else {
                img = (ImageView) view.findViewById(R.id.image_child_record_channel);
                imgNotPlaying = (ImageView) view.findViewById(R.id.Iv_channel_not_playing);
            }
            // A layout without the icon view is returned as is, with no loading and no scaling.
            if (img == null) {
                return view;
            }
            // Overlay visibility is only updated when an icon address exists. For an empty or null
            // icon, a recycled view keeps its previous overlay state.
            if (getItemIcon(index) != null && !getItemIcon(index).isEmpty()) {
                ImageCacheUtil.with(context).load(getItemIcon(index))
                        .placeholder(R.drawable.channel_placeholder)
                        .into(img);
                // Dim every channel except the one currently playing
                if (index == playingItemIndex || !playingImageFlag) {
                    imgNotPlaying.setVisibility(View.GONE);
                } else {
                    imgNotPlaying.setVisibility(View.VISIBLE);
                }
            }
            // Enlarge the selected item, shrink the others back to normal size
            if (index == selectedPosition) {
                // Remembers the last view built for the selected position; getCurrentView returns
                // it. Scaling needs an Activity context, otherwise the cast throws
                // ClassCastException.
                this.currentView = view;
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The selected icon and its overlay grow to 115% over 200 ms. Others go
                        // back to 100% in the other branch.
                        img.animate().scaleX(1.15f).scaleY(1.15f).setDuration(200).start();
                        imgNotPlaying.animate().scaleX(1.15f).scaleY(1.15f).setDuration(200).start();
                    }
                });
            } else {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        img.animate().scaleX(1.0f).scaleY(1.0f).setDuration(200).start();
                        imgNotPlaying.animate().scaleX(1.0f).scaleY(1.0f).setDuration(200).start();
                    }
                });
            }
            // The value is boxed, so the null check must come first to avoid a
            // NullPointerException on unboxing. This item is scaled at once, with no animation.
            if (LiveChannelsPlayActivity.tempItem != null && index == LiveChannelsPlayActivity.tempItem) {
                img.setScaleX(1.15f);
                img.setScaleY(1.15f);
                imgNotPlaying.setScaleX(1.15f);
                imgNotPlaying.setScaleY(1.15f);
            }
            return view;
        }
        return null;
    }

    public View getCurrentView() {
        return currentView;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A new view is only built when nothing is recycled. With the default
            // emptyItemResourceId of 0, getView returns null, so this method returns null.
            convertView = getView(emptyItemResourceId, parent);
        }
        if (convertView instanceof ImageView) {
            configureImageView((ImageView) convertView, false);
        }

        return convertView;
    }

    /**
     * Configures image view
     *
     * @param imageView the image view to configure
     * @param isItem the flag indicates if configuring item or empty image
     */
    protected void configureImageView(ImageView imageView, boolean isItem) {
        // The tag stores the role last applied. The hook then only runs for a fresh view or one
        // switching between item and empty roles.
        Boolean configuredState = (Boolean) imageView.getTag(R.id.wheel_text_view_configured_state);
        if (configuredState == null || configuredState.booleanValue() != isItem) {
            imageView.setTag(R.id.wheel_text_view_configured_state, Boolean.valueOf(isItem));

            onConfigureTextView(imageView, isItem);
        }

    }

    /**
     * Subclass hook, called by configureImageView only when the view's role changes.
     */
    protected void onConfigureTextView(ImageView imageView, boolean isItem) {
    }

    protected int getDefaultTextStyle() {
        return Typeface.BOLD;
    }

    // Helper methods
    private TextView getNumView(View convertView, int resourceId) {
        TextView view = null;
        try {
            // NO_RESOURCE means the item view must itself be the TextView. Other ids are looked up
            // once and cached in the view's keyed tag. View.setTag(int, Object) only accepts
            // application id resources as keys.
            if (resourceId == NO_RESOURCE && convertView instanceof TextView) {
                view = (TextView) convertView;
            } else if (resourceId != NO_RESOURCE) {
                view = (TextView) convertView.getTag(resourceId);
                // A lookup that finds nothing caches null, so the search repeats on the next call.
                if (view == null) {
                    view = (TextView) convertView.findViewById(resourceId);
                    convertView.setTag(resourceId, view);
                }
            }
        } catch (ClassCastException e) {
            Log.e("AbstractWheelAdapter", "You must supply a resource ID for a TextView");
            throw new IllegalStateException(
                    "AbstractWheelAdapter requires the resource ID to be a TextView", e);
        }
        return view;
    }

    private ImageView getIconView(View convertView, int resourceId) {
        ImageView view = null;
        try {
            if (resourceId == NO_RESOURCE && convertView instanceof ImageView) {
                view = (ImageView) convertView;
            } else if (resourceId != NO_RESOURCE) {
                view = (ImageView) convertView.getTag(resourceId);
                if (view == null) {
                    view = (ImageView) convertView.findViewById(resourceId);
                    convertView.setTag(resourceId, view);
                }
            }
        } catch (ClassCastException e) {
            // not an ImageView: no icon view
        }
        return view;
    }

    private TextView getTextView(View convertView, int resourceId) {
        TextView view = null;
        try {
            if (resourceId == NO_RESOURCE && convertView instanceof android.widget.TextView) {
                view = (TextView) convertView;
            } else if (resourceId != NO_RESOURCE) {
                view = (TextView) convertView.getTag(resourceId);
                if (view == null) {
                    view = (TextView) convertView.findViewById(resourceId);
                    convertView.setTag(resourceId, view);
                }
            }
        } catch (ClassCastException e) {
            Log.e("AbstractWheelAdapter", "You must supply a resource ID for a TextView");
            throw new IllegalStateException(
                    "AbstractWheelAdapter requires the resource ID to be a TextView", e);
        }
        return view;
    }

    private View getView(int resourceId, ViewGroup parent) {
        Log.e("GETVIEW : ", "resource");
        // 0 gives no view, -1 gives a plain ImageView, and any other value is inflated with the
        // parent's layout parameters but not attached to it.
        switch (resourceId) {
            case NO_RESOURCE:
                return null;
            case TEXT_VIEW_ITEM_RESOURCE:
                return new ImageView(context);
            default:
                return inflater.inflate(resourceId, parent, false);
        }
    }

    protected abstract CharSequence getItemText(int index);

    protected abstract String getItemIcon(int index);

    protected abstract String getItemNum(int index);

    /**
     * Public entry point for the base adapter's invalidation event.
     */
    public void notifyDataSetChanged() {
        notifyDataInvalidatedEvent();
    }

}
