/*
 * Callback receiving a name, an id and a position for removal.
 */
package israel14.androidradio.callBacks;

public interface OnRemoveItem {
    public void remove(String name, String id, int pos);
}
