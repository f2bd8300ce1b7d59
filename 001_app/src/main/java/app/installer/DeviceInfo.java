/*
 * Holds device facts: brand, model, API level, kind and two flags. displayName builds a readable
 * name from brand and model. The constructor rejects null for each of its string and kind
 * arguments.
 */
package app.installer;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class DeviceInfo {
    /** API level. */
    public final int apiLevel;
    public final java.lang.String brand;
    public final java.lang.String model;
    public final app.installer.DeviceKind kind;
    public final boolean leanback;
    public final boolean remote;

    public DeviceInfo(int apiLevel, java.lang.String brand, java.lang.String model, java.lang.String android, app.installer.DeviceKind kind, java.lang.String kindWhy, java.lang.String regionWhy, boolean leanback, boolean remote) {
        Intrinsics.checkNotNullParameter(brand, "brand");
        Intrinsics.checkNotNullParameter(model, "model");
        Intrinsics.checkNotNullParameter(android, "android");
        Intrinsics.checkNotNullParameter(kind, "kind");
        Intrinsics.checkNotNullParameter(kindWhy, "kindWhy");
        Intrinsics.checkNotNullParameter(regionWhy, "regionWhy");
        this.apiLevel = apiLevel;
        this.brand = brand;
        this.model = model;
        this.kind = kind;
        this.leanback = leanback;
        this.remote = remote;
    }

    /**
     * Blank parts are dropped before joining, so a blank brand with model X gives "X" rather than
     * " X". If both are blank, the name falls back to "Android TV".
     */
    public final java.lang.String displayName() {
        List<java.lang.String> parts = ArraysKt.asList(new java.lang.String[] { this.brand, this.model });
        ArrayList<java.lang.String> nonBlank = new ArrayList<>();
        for (java.lang.String part : parts) {
            if (!StringsKt.isBlank(part)) {
                nonBlank.add(part);
            }
        }
        // No limit (-1), so the "..." truncation text never appears.
        java.lang.String joined = CollectionsKt.joinToString(nonBlank, " ", "", "", -1, "...", null);
        return StringsKt.isBlank(joined) ? "Android TV" : joined;
    }
}
