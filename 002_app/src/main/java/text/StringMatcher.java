package text;

import kotlin.text.StringsKt;

/** startsWith(prefix) of kotlin-stdlib under a second name. */
public final class StringMatcher {
    private StringMatcher() {
    }

    public static boolean startsWith(String text, String prefix) {
        return StringsKt.startsWith(text, prefix, false);
    }
}
