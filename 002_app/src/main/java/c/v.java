package c;

import kotlin.collections.MapsKt;

/** mapCapacity() of kotlin-stdlib under its shrunk name. */
public final class v {
    private v() {
    }

    public static int w(int expectedSize) {
        return MapsKt.mapCapacity(expectedSize);
    }
}
