package c;

import java.util.Iterator;

/** withIndex()'s iterator: c_3 is the wrapped iterator, and next() pairs each value with its index. */
public final class u implements Iterator {
    public final Iterator c_3;
    public int index;

    public u(Iterator wrapped) {
        this.c_3 = wrapped;
    }

    @Override
    public boolean hasNext() {
        return c_3.hasNext();
    }

    @Override
    public Object next() {
        return new s(index++, c_3.next());
    }
}
