/*
 * One static helper chooses between a Hebrew and an English string; each model name getter calls
 * it with its two fields, so the language rule lives in one place.
 */
package israel14.androidradio.models;

import android.content.Context;

import israel14.androidradio.tools.SettingManager;

/**
 * Picks the text in the app's language for the models' name getters.
 */
public final class LocalName {

    private LocalName() {
    }

    /**
     * The English text in English mode when the server sent one (not empty, not the text "null"),
     * else the Hebrew one. A null context gives the Hebrew text.
     */
    public static String pick(Context context, String hebrew, String english) {
        // The setting is read on every call, so a language change shows on the next getter call.
        if (context != null && new SettingManager(context).isEn()
                && english != null && !english.isEmpty() && !english.equals("null"))
            return english;
        return hebrew;
    }
}
