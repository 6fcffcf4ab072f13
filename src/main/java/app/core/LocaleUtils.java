/*
 * Maps language codes to Locales and applies them, either by wrapping a new context or by updating
 * an existing context's resources. Both ways also set the JVM default locale. getCurrentLocale
 * goes the other way and matches the context's locale back to a code in CODES.
 */
package app.core;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The app language. Codes are en, zh_CN, zh_TW, ja, RU, TR, de, in, AR, es, pt, vi, fr, ms, hi,
 * ko, it, pl and th (compared case-insensitively); an empty code follows the system.
 */
public final class LocaleUtils {
    public static final String[] CODES = {"en", "zh_CN", "zh_TW", "ja", "RU", "TR", "de", "in", "AR",
            "es", "pt", "vi", "fr", "ms", "hi", "ko", "it", "pl", "th"};

    /** The locale of a language code, or the system locale for an empty code. */
    public static Locale toLocale(String code) {
        if (TextUtils.isEmpty(code)) {
            return Resources.getSystem().getConfiguration().locale;
        }
        String[] parts = code.split("_");
        // For example, "zh_TW" gives language zh and country TW, while "RU" has no underscore and
        // gives language ru with no country.
        return parts.length > 1 ? new Locale(parts[0].toLowerCase(Locale.ROOT), parts[1].toUpperCase(Locale.ROOT))
                : new Locale(parts[0].toLowerCase(Locale.ROOT));
    }

    /** A context whose resources use the language, for attachBaseContext. */
    public static Context wrap(Context base, String code) {
        Locale locale = toLocale(code);
        // The default is set too, so code that formats with Locale.getDefault() follows the chosen
        // language.
        Locale.setDefault(locale);
        // A copy of the configuration is changed, so the resources of base stay as they were.
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(locale);
        return base.createConfigurationContext(configuration);
    }

    /** Switches the resources of an existing context to the language. */
    @SuppressWarnings("deprecation")
    public static void applyLocale(Context context, String code) {
        if (context == null) {
            return;
        }
        Locale locale = toLocale(code);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        // Unlike wrap, this changes the live configuration in place.
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /** The code of the context's current locale among CODES, else "en". */
    public static String getCurrentLocale(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? configuration.getLocales().get(0) : configuration.locale;
        // For example, language ru with country RU gives "ru_RU", which matches no code, so the
        // second loop finds "RU". Language zh with country TW matches "zh_TW" in the first loop.
        String withCountry = locale.getLanguage() + "_" + locale.getCountry();
        for (String code : CODES) {
            if (code.equalsIgnoreCase(withCountry)) {
                return code;
            }
        }
        // This pass matches the language alone. "zh" never matches here, because both Chinese
        // codes include a country, so it falls through to "zh_CN" below.
        for (String code : CODES) {
            if (code.equalsIgnoreCase(locale.getLanguage())) {
                return code;
            }
        }
        // Java names Indonesian "in"; a system locale may report "id".
        return "id".equals(locale.getLanguage()) ? "in" : ("zh".equals(locale.getLanguage()) ? "zh_CN" : "en");
    }

    /** The language shown as chosen while none is saved: the system's. */
    public static String getDefaultLanguage(Context context) {
        // The result is never empty, so a system-following setting is shown as the concrete
        // language it resolves to.
        return getCurrentLocale(context);
    }
}
