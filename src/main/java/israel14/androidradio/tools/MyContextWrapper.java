/*
 * Builds a context whose configuration carries the chosen language and returns it wrapped in this
 * class. It starts from a copy of the current configuration, so other settings such as screen size
 * stay as they were.
 */
package israel14.androidradio.tools;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Applies the app's own language to a context's resources, independent of the system locale.
 */
public class MyContextWrapper extends ContextWrapper {

    public MyContextWrapper(Context base) {
        super(base);
    }

    public static ContextWrapper wrap(Context context, String language) {
        Locale locale = new Locale(language);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        // uuu stands for Hebrew (the strings in values/), but no platform data marks it as
        // right-to-left, so its direction is taken from Hebrew.
        if (SettingManager.Language.uuu.name().equals(language)) {
            config.setLayoutDirection(new Locale("iw"));
        } else {
            // For any other code, the layout direction follows the locale itself; for example, en
            // gives left to right.
            config.setLayoutDirection(locale);
        }
        return new MyContextWrapper(context.createConfigurationContext(config));
    }
}
