package q0;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

/** The renamed kotlin.collections iterable helpers. */
public final class g {
    private g() {
    }

    public static List f(Iterable iterable) {
        return CollectionsKt.distinct(iterable);
    }

    /** joinToString; a null separator, prefix or postfix takes Kotlin's default (", ", "", ""). defaultsMask is Kotlin's mask of defaulted arguments. */
    public static String h(Iterable iterable, CharSequence separator, CharSequence prefix, CharSequence postfix, Function1 transform, int defaultsMask) {
        return CollectionsKt.joinToString(iterable, separator == null ? ", " : separator, prefix == null ? "" : prefix, postfix == null ? "" : postfix, -1, "...", transform);
    }

    public static ArrayList i(Collection first, Iterable second) {
        return new ArrayList(CollectionsKt.plus(first, second));
    }
}
