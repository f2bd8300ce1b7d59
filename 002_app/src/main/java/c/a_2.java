package c;

import java.util.Iterator;
import java.util.List;

/**
 * Two small stdlib lambdas merged into one Function0, picked by kind: 1 is withIndex()'s iterator
 * factory over a list, 2 is generateSequence's seed, handed back as captured.
 */
public final class a_2 implements i.a_2 {
    public final int kind;
    public final Object captured;

    public a_2(int kind, Object captured) {
        this.kind = kind;
        this.captured = captured;
    }

    @Override
    public Object a() {
        switch (kind) {
            case 1: {
                Iterator it = ((List) captured).iterator();
                return it;
            }
            default:
                return captured;
        }
    }
}
