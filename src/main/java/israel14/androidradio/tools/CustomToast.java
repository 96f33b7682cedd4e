/*
 * Shows the short reminder-added toast; the text is a string resource, so it follows the language
 * of the context that is passed in.
 */
package israel14.androidradio.tools;

import android.content.Context;
import android.widget.Toast;

import israel14.androidradio.R;

public class CustomToast {

    public static void addedReminder(Context context) {
        Toast.makeText(context, R.string.reminder_added, Toast.LENGTH_SHORT).show();
    }
}
