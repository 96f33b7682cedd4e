/*
 * Memoizes findViewById by id alone: the first view found for an id is returned later whatever
 * root is passed, and a null lookup is retried next call.
 */
package israel14.androidradio.v2.utils;

import android.util.SparseArray;
import android.view.View;

public class ResourceCache {
    private final SparseArray<View> mCachedViews = new SparseArray<>();

    public <ViewType extends View> ViewType getViewById(View mainView, int id) {
        View resource = mCachedViews.get(id, null);

        if (resource == null) {
            resource = mainView.findViewById(id);

            mCachedViews.put(id, resource);
        }

        @SuppressWarnings("unchecked")
        ViewType result = (ViewType) resource;

        return result;
    }
}
