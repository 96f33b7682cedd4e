/*
 * Callback receiving an old position, a new position and a page number.
 */
package israel14.androidradio.callBacks;

public interface OnChangedFocus {
    public void onChangedFocus(int oldPos, int pos, int page);
}
