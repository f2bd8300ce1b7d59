package o;

import kotlin.text.StringsKt;

/** String comparisons of kotlin-stdlib under their shrunk names. */
public final class q {
    private q() {
    }

    /** equals(other, ignoreCase = true). */
    public static boolean w(String text, String other) {
        return StringsKt.equals(text, other, true);
    }

    /** startsWith(prefix). */
    public static boolean y(String text, String prefix) {
        return StringsKt.startsWith(text, prefix, false);
    }
}
