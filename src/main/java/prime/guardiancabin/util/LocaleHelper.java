/*
 * Keeps the app's preferences and its language in one SharedPreferences file ("CommonPrefs", where
 * MainActivity.saveLocale writes the language too) and applies a language to the resources.
 */
package prime.guardiancabin.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class LocaleHelper {
    private static final String PREFS_NAME = "CommonPrefs";
    private static final String SELECTED_LANGUAGE = "Selected.Language";

    public static String getPreferencesData(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void setPreferencesData(Context context, String key, String value) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /**
     * The stored language, else the device's.
     */
    public static String getLanguage(Context context) {
        return getPreferencesData(context, SELECTED_LANGUAGE, Locale.getDefault().getLanguage());
    }

    public static void setLocale(Context context, String language) {
        setPreferencesData(context, SELECTED_LANGUAGE, language);
        updateResources(context, language);
        changeLang(language);
    }

    /**
     * Applies the language to the application's resources.
     */
    public static void changeLang(String language) {
        updateResources(GlobalApplication.getAppContext(), language);
    }

    private static void updateResources(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
