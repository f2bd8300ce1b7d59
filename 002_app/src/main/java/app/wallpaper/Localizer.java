package app.wallpaper;

import android.text.TextUtils;
import android.view.View;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The launcher's own texts come as English/Arabic pairs. Arabic is used when the UI language is
 * Arabic; otherwise a loaded translation table gives the English text in the device language, and
 * without one the English text stays.
 */
public final class Localizer {
    /** UI language code, the device's unless the activity sets another. */
    public static volatile String language = Locale.getDefault().getLanguage();
    /** English text to its translation; empty while no table is loaded. */
    public static volatile Map<String, String> translations = new HashMap<>();

    private Localizer() {
    }

    public static boolean isArabic() {
        return "ar".equals(language);
    }

    public static boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(new Locale(language)) == View.LAYOUT_DIRECTION_RTL;
    }

    public static String localize(String en, String ar) {
        if (isArabic()) {
            return ar;
        }
        String translated = translations.get(en);
        return translated != null ? translated : en;
    }

    public static String format(String enFormat, String arFormat, Object... args) {
        return String.format(localize(enFormat, arFormat), args);
    }
}
