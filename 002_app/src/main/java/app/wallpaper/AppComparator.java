/*
 * Sorts AppEntry values in two layers. AppUtils.sortApps builds a kind-0 instance over a
 * package-to-rank map and wraps it in a kind-1 instance. The outer compare therefore asks the
 * inner rank comparison first and falls back to labels only on ties. The comparator keeps no
 * mutable state, and what order holds depends on kind.
 */
package app.wallpaper;

import kotlin.jvm.internal.Intrinsics;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Kind 0 orders apps by their package's position in the order map (unlisted ones last); other
 * kinds apply the wrapped comparator and break ties by lower-cased label.
 */
public final class AppComparator implements Comparator {
    public final int kind;
    /**
     * For kind 0 this must be a LinkedHashMap from package name to Integer rank; for any other
     * kind it must be another AppComparator, or the casts in compare throw ClassCastException.
     */
    public final Object order;

    public AppComparator(int kind, Object order) {
        this.kind = kind;
        this.order = order;
    }


    @Override
    public final int compare(Object entry, Object entry2) {
        int compare;
        switch (kind) {
            case 0:
                String pkg = ((AppEntry) entry).pkg;
                LinkedHashMap orderMap = (LinkedHashMap) order;
                Integer num = (Integer) orderMap.get(pkg);
                // Packages missing from the map get Integer.MAX_VALUE, so with ranks {a=0, b=1} an
                // unlisted app sorts after both, and two unlisted apps tie.
                Integer rank = num != null ? num : Integer.MAX_VALUE;
                Integer num2 = (Integer) orderMap.get(((AppEntry) entry2).pkg);
                return UtilsKt.compareNullable(rank, num2 != null ? num2 : Integer.MAX_VALUE);
            default:
                int compare2 = ((AppComparator) order).compare(entry, entry2);
                // Ties, including two apps both absent from the order map, fall back to a
                // case-insensitive label order under Locale.ROOT, so the result does not change
                // with the device language.
                if (compare2 == 0) {
                    String label = ((AppEntry) entry).label;
                    Locale locale = Locale.ROOT;
                    String lowerCase = label.toLowerCase(locale);
                    Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                    String lowerCase2 = ((AppEntry) entry2).label.toLowerCase(locale);
                    Intrinsics.checkNotNullExpressionValue(lowerCase2, "toLowerCase(...)");
                    compare = UtilsKt.compareNullable(lowerCase, lowerCase2);
                } else {
                    compare = compare2;
                }
                return compare;
        }
    }
}
