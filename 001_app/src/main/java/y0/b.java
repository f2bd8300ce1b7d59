package y0;

import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

/** The renamed empty sequence. */
public final class b {
    public static final Sequence a = SequencesKt.emptySequence();

    private b() {
    }
}
