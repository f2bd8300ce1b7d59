package D;

import java.util.ArrayList;
import java.util.Collections;

/** The renamed SpreadBuilder: collects single values and spread arrays into the list b. */
public final class o_2 {
    public final ArrayList b;

    public o_2(int capacity) {
        this.b = new ArrayList(capacity);
    }

    public final void b(Object element) {
        this.b.add(element);
    }

    public final void e(Object[] elements) {
        Collections.addAll(this.b, elements);
    }
}
