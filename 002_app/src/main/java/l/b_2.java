package l;

import java.util.Iterator;

import kotlin.collections.IntIterator;

/** IntProgressionIterator under its shrunk name: c tells whether a() has a next int. */
public final class b_2 implements Iterator<Integer> {
    public final IntIterator ints;
    public boolean c;

    public b_2(IntIterator ints) {
        this.ints = ints;
        this.c = ints.hasNext();
    }

    public int a() {
        int next = ints.nextInt();
        c = ints.hasNext();
        return next;
    }

    @Override
    public boolean hasNext() {
        return c;
    }

    @Override
    public Integer next() {
        return a();
    }
}
