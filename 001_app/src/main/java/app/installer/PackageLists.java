package app.installer;

import java.util.Set;

import kotlin.collections.SetsKt;

/** Packages that are never offered for switching off: the store, Play services and the system UI. */
public final class PackageLists {
    public static final Set<String> protectedPackages = SetsKt.setOf(
            "com.android.vending", "com.google.android.gms", "com.google.android.gsf",
            "com.android.systemui", "com.android.shell", "com.android.providers.settings");

    private PackageLists() {
    }
}
