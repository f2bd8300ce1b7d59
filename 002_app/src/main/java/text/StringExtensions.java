package text;

import kotlin.text.StringsKt;

/** substringAfterLast('.') of kotlin-stdlib under a second name. */
public final class StringExtensions {
    private StringExtensions() {
    }

    /** The text after the last dot, or missing when there is no dot. */
    public static String substringAfterLastDot(String text, String missing) {
        return StringsKt.substringAfterLast(text, '.', missing);
    }
}
