/*
 * Callback interface with one method that takes no arguments and returns nothing.
 */
package israel14.androidradio.callBacks;

public interface ConnectionChange {
    void OnNetworkChange();
}
