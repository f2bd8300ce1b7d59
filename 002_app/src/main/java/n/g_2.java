package n;

import java.util.Iterator;

import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

/** constrainOnce() of kotlin-stdlib under its shrunk name: the sequence can be iterated only once. */
public final class g_2 implements Sequence {
    public final Sequence once;

    public g_2(Sequence sequence) {
        this.once = SequencesKt.constrainOnce(sequence);
    }

    @Override
    public Iterator iterator() {
        return once.iterator();
    }
}
