package o;

import java.util.List;

import kotlin.text.StringsKt;

/** CharSequence and String helpers of kotlin-stdlib under their shrunk names. */
public final class i_2 {
    private i_2() {
    }

    /** split(vararg delimiters). */
    public static List D(CharSequence text, char[] delimiters) {
        return StringsKt.split(text, delimiters, false, 0);
    }

    /** substringAfter(delimiter); the whole text when it is absent. */
    public static String E(String text, char delimiter) {
        return StringsKt.substringAfter(text, delimiter, text);
    }

    /** take(n). */
    public static String H(String text, int n) {
        return StringsKt.take(text, n);
    }

    /** trim(). */
    public static CharSequence I(CharSequence text) {
        return StringsKt.trim(text);
    }

    /** contains(other, ignoreCase). */
    public static boolean z(CharSequence text, CharSequence other, boolean ignoreCase) {
        return StringsKt.contains(text, other, ignoreCase);
    }
}
