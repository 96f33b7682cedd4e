/*
 * Reads and writes the language as the enum name under one key in private preferences. A missing
 * or unknown value always reads back as uuu, so callers always get a valid language. isEn and
 * isHeb repeat the lookup on every call, with no cached value.
 */
package israel14.androidradio.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The interface language, kept in the "settings" preferences. uuu has no resource folder of its
 * own, so it falls back to the Hebrew strings in values/.
 */
public class SettingManager {

    public enum Language { en, uuu }

    private static final String PREFS = "settings";
    private static final String KEY_LANGUAGE = "language";

    private final SharedPreferences prefs;

    public SettingManager(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public Language getLanguageEnum() {
        // A stored value that matches no enum name, such as a misspelled code, falls through the
        // loop to uuu below.
        String stored = prefs.getString(KEY_LANGUAGE, Language.uuu.name());
        for (Language language : Language.values()) {
            if (language.name().equals(stored)) {
                return language;
            }
        }
        return Language.uuu;
    }

    public String getLanguage() {
        return getLanguageEnum().name();
    }

    /**
     * Written at once with commit, because callers restart the app right after.
     */
    public void setLanguage(Language language) {
        prefs.edit().putString(KEY_LANGUAGE, language.name()).commit();
    }

    public boolean isEn() {
        return getLanguageEnum() == Language.en;
    }

    public boolean isHeb() {
        return getLanguageEnum() == Language.uuu;
    }
}
