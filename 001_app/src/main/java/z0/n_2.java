package z0;

import kotlin.text.StringsKt;

/** The renamed kotlin.text replace. */
public final class n_2 {
    private n_2() {
    }

    public static String e(String text, String oldValue, String newValue) {
        return StringsKt.replace(text, oldValue, newValue, false);
    }
}
