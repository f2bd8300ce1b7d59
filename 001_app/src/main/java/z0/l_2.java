package z0;

import kotlin.text.StringsKt;

/** The renamed kotlin.text number parsing. */
public final class l_2 {
    private l_2() {
    }

    public static Double b(String text) {
        return StringsKt.toDoubleOrNull(text);
    }
}
