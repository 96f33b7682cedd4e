/*
 * Callback interface whose one method receives an integer key code.
 */
package israel14.androidradio.callBacks;

public interface Keydown {
    public void OnKeydown(int keyCode);
}
