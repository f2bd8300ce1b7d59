package app.wallpaper;

import java.util.Comparator;

import kotlin.Triple;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

// Kind 0: ascending by the pair's second value; kind 1: descending by the first value;
// any other kind: the "home" side of a match first.
public final class SortComparator
        implements Comparator {
    public final int kind;

    public SortComparator(int i) {
        super();
        this.kind = i;
    }

    @Override  // java.util.Comparator
    public int compare(Object param1, Object param2) {
        switch (kind) {
            case 0: return UtilsKt.compareNullable((Long) ((Triple) param1).getSecond(), (Long) ((Triple) param2).getSecond());
            // The arguments are swapped to sort in descending order.
            case 1: return UtilsKt.compareNullable((Integer) ((Triple) param2).getFirst(), (Integer) ((Triple) param1).getFirst());
            // "home" maps to 0 and anything else to 1, so home sorts first. A missing "homeAway"
            // counts as not home.
            default: return UtilsKt.compareNullable(!Intrinsics.areEqual(((JSONObject) param1).optString("homeAway"), "home") ? 1 : 0, !Intrinsics.areEqual(((JSONObject) param2).optString("homeAway"), "home") ? 1 : 0);
        }
    }
}
