package l;

/** kotlin.ranges.IntRange under its shrunk name: start to endInclusive by 1. */
public final class a_2 extends c_2 {
    public a_2(int start, int endInclusive) {
        super(start, endInclusive, 1);
    }
}
