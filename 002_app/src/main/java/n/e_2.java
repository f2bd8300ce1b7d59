package n;

import java.util.List;

import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

/** Sequence.toList() of kotlin-stdlib under its shrunk name. */
public final class e_2 {
    private e_2() {
    }

    public static List w(Object sequence) {
        return SequencesKt.toList((Sequence) sequence);
    }
}
