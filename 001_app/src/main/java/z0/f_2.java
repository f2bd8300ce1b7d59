package z0;

import java.util.List;

import kotlin.text.StringsKt;

/** The renamed kotlin.text string helpers. */
public final class f_2 {
    private f_2() {
    }

    public static boolean g(CharSequence text, boolean ignoreCase, CharSequence other) {
        return StringsKt.contains(text, other, ignoreCase);
    }

    /** The text without its last character. */
    public static String i(String text) {
        return StringsKt.dropLast(text, 1);
    }

    public static boolean n(CharSequence text) {
        return StringsKt.isBlank(text);
    }

    public static List o(CharSequence text) {
        return StringsKt.lines(text);
    }

    /** At most the first count characters. */
    public static String u(int count, String text) {
        return StringsKt.take(text, count);
    }

    public static CharSequence v(CharSequence text) {
        return StringsKt.trim(text);
    }
}
