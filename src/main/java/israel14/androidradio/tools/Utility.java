/*
 * Builds the User-Agent text from the build fields each time it is called.
 */
package israel14.androidradio.tools;

import android.os.Build;

/**
 * Device description sent as the User-Agent of every API call.
 */
public class Utility {

    /**
     * For example "IsraelTV (Android 9; SDK 28; Xiaomi MIBOX4)". Header values must be printable
     * ASCII, so anything else in the device names becomes '_'.
     */
    public static String getDeviceInfo() {
        String info = "IsraelTV (Android " + Build.VERSION.RELEASE + "; SDK " + Build.VERSION.SDK_INT
                + "; " + Build.MANUFACTURER + " " + Build.MODEL + ")";
        StringBuilder ascii = new StringBuilder(info.length());
        for (int i = 0; i < info.length(); i++) {
            char c = info.charAt(i);
            // Keeps 0x20 to 0x7E, the printable ASCII range; a tab, a newline or an accented
            // letter becomes '_', so "Café" becomes "Caf_".
            ascii.append(c >= 0x20 && c < 0x7f ? c : '_');
        }
        return ascii.toString();
    }
}
