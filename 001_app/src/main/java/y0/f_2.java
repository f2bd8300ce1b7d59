package y0;

import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

/** The renamed kotlin.sequences helpers. */
public final class f_2 {
    private f_2() {
    }

    /** joinToString: every element through transform, joined by separator. */
    public static String a(Sequence sequence, CharSequence separator, Function1 transform) {
        return SequencesKt.joinToString(sequence, separator, "", "", -1, "...", transform);
    }
}
