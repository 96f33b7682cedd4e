/*
 * Callback that is given a link number when a link is clicked.
 */
package israel14.androidradio.utils;

public interface LinkClickListener {
    void clickLink(int currentLinkNum);
}
