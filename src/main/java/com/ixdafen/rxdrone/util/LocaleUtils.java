/*
 * Resolves a language code to a Locale, makes it the JVM default, applies it to a context's
 * resources and saves the code in the multi_language preferences under language_type. setLanguage
 * drives localeForCode and then updateContextLocale. wrapWithSavedLanguage reads the stored code
 * back, defaulting to system, and passes it to setLanguage. The raw code is what gets stored, so
 * system or an unrecognised code is saved as it is and resolved again from the device
 * configuration on each call.
 */
package com.ixdafen.rxdrone.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import com.ixdafen.rxdrone.ui.MainApplication;

import java.util.Locale;

/**
 * Locale configuration helper. Applies a language code to a context and stores it
 * as the selected app language.
 */

public class LocaleUtils {


    public static Context setLanguage(Context base, String language) {
        Locale locale = localeForCode(language);
        Locale.setDefault(locale);

        if (base instanceof MainApplication) {
            base.getApplicationContext();
        }

        // Callers must use the returned context in place of base on Android N and later, because
        // only there is a new configuration context created.
        Context updated = updateContextLocale(base, locale, language);

        base.getResources().getConfiguration();
        return updated;
    }


    public static Context wrapWithSavedLanguage(Context base) {
        String saved = base.getSharedPreferences("multi_language", Context.MODE_PRIVATE)
        .getString("language_type", "system");
        return setLanguage(base, saved);
    }


    private static Context updateContextLocale(Context base, Locale locale, String language) {
        Resources resources = base.getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics metrics = resources.getDisplayMetrics();

        Context updatedContext = base;
        // From N on, setLocale plus createConfigurationContext produce a context that carries the
        // locale. Older releases only get the locale field assigned on the existing configuration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocale(locale);
            updatedContext = base.createConfigurationContext(configuration);
        } else {
            configuration.locale = locale;
        }

        // This runs on both paths and pushes the changed configuration into base's own Resources
        // as well.
        resources.updateConfiguration(configuration, metrics);

        updatedContext.getSharedPreferences("multi_language", Context.MODE_PRIVATE)
        .edit()
        .putString("language_type", language)
        .apply();

        return updatedContext;
    }

    private static Locale localeForCode(String languageCode) {
        // Switching on a null code throws NullPointerException. Codes with no match fall through
        // to the device's system locale.
        switch (languageCode) {
            case "en":
                return Locale.US;
            case "zh-Hans":
                return Locale.SIMPLIFIED_CHINESE;
            case "zh-Hant":
                return Locale.TRADITIONAL_CHINESE;
            case "ar":
                return new Locale("ar", "SA");
            case "ja":
                return Locale.JAPAN;
            case "ko":
                return Locale.KOREA;
            case "fr":
                return new Locale("fr", "FR");
            case "es":
                return new Locale("es", "ES");
            case "th":
                return new Locale("th", "TH", "TH");
            case "tr":
                return new Locale("tr", "TR");
            case "id":
                // Java represents Indonesian with the legacy language code in, so the app code id
                // maps to in-ID.
                return new Locale("in", "ID");
            case "vi":
                return new Locale("vi", "VN");
            case "pt":
                return new Locale("pt", "PT");
            case "it":
                return new Locale("it", "IT");
            case "de":
                return new Locale("de", "DE");
            case "ru":
                return new Locale("ru", "RU");
            case "system":
            default:
                return getConfigurationLocale(Resources.getSystem().getConfiguration());
        }
    }

    @SuppressWarnings("deprecation")
    private static Locale getConfigurationLocale(Configuration configuration) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return configuration.locale;
        }
        return configuration.locale;
    }
}
