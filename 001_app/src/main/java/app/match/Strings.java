package app.match;

import java.util.List;

import kotlin.text.StringsKt;

/** The renamed kotlin.text string helpers. */
public final class Strings {
    private Strings() {
    }

    public static boolean isBlank(CharSequence text) {
        return StringsKt.isBlank(text);
    }

    public static CharSequence trim(CharSequence text) {
        return StringsKt.trim(text);
    }

    /** Splits on any of the delimiters; limit 0 means no limit. defaultsMask is Kotlin's mask of defaulted arguments. */
    public static List split(CharSequence text, char[] delimiters, int limit, int defaultsMask) {
        return StringsKt.split(text, delimiters, false, limit);
    }
}
