package app.wallpaper;

import kotlin.jvm.functions.Function1;

// True for timestamps more than seven hours before the threshold.
public final class StaleTimePredicate
        implements Function1 {
    public final long threshold;

    public StaleTimePredicate(long l) {
        super();
        this.threshold = l;
    }

    @Override
    public final Object invoke(Object param1) {
        // 25200000 ms is 7 h. With a threshold of 30000000, only values below 4800000 count as
        // stale.
        return ((Long) param1) < this.threshold - 25200000L;
    }
}
