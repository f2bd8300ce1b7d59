package l;

import java.util.Iterator;

import kotlin.ranges.IntProgression;

/** kotlin.ranges.IntProgression under its shrunk name: first to last (inclusive) by step. */
public class c_2 implements Iterable<Integer> {
    public final int first;
    public final int last;
    public final int step;

    public c_2(int first, int last, int step) {
        this.first = first;
        this.last = last;
        this.step = step;
    }

    @Override
    public Iterator<Integer> iterator() {
        return new b_2(IntProgression.Companion.fromClosedRange(first, last, step).iterator());
    }
}
