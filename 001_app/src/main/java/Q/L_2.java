package Q;

import kotlin.ranges.RangesKt;

/** The renamed coerceAtMost. */
public final class L_2 {
    private L_2() {
    }

    public static int a(int value, int maximum) {
        return RangesKt.coerceAtMost(value, maximum);
    }
}
