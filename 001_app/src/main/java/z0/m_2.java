package z0;

import kotlin.text.StringsKt;

/** The renamed kotlin.text number parsing. */
public final class m_2 {
    private m_2() {
    }

    public static Integer c(String text) {
        return StringsKt.toIntOrNull(text);
    }
}
