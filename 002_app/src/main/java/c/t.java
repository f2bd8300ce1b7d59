package c;

import java.util.Iterator;

/** withIndex()'s iterable: each iterator walks the factory's fresh iterator and counts from 0. */
public final class t implements Iterable {
    public final a_2 factory;

    /** kind is the merged lambda's kind; withIndex() is the only one there is. */
    public t(int kind, a_2 factory) {
        this.factory = factory;
    }

    @Override
    public Iterator iterator() {
        return new u((Iterator) factory.a());
    }
}
