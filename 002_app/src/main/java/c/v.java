package c;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.collections.MapsKt;

/** mapCapacity() and mapOf(vararg pairs) of kotlin-stdlib under their shrunk names. */
public final class v {
    private v() {
    }

    public static int w(int expectedSize) {
        return MapsKt.mapCapacity(expectedSize);
    }

    /** Later pairs win over earlier ones with the same key; the map keeps insertion order. */
    public static Map x(b.b_2... pairs) {
        LinkedHashMap map = new LinkedHashMap(w(pairs.length));
        for (b.b_2 pair : pairs) {
            map.put(pair.a, pair.b);
        }
        return map;
    }
}
