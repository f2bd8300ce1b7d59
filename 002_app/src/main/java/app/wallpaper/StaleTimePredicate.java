package app.wallpaper;

import functions.Comparator2;

// True for timestamps more than seven hours before the threshold.
public final class StaleTimePredicate
        implements Comparator2 {
    public final long threshold;

    public StaleTimePredicate(long l) {
        super();
        this.threshold = l;
    }

    @Override
    public final Object apply(Object param1) {
        // 25200000 ms is 7 h. With a threshold of 30000000, only values below 4800000 count as
        // stale.
        return ((Long) param1) < this.threshold - 25200000L;
    }
}
