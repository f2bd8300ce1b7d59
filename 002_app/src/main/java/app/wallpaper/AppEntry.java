/*
 * Immutable value type for one launchable app, created by AppUtils.addApps and keyed there by
 * package. Equality and hashing cover all four fields, so two entries for the same package with
 * different components or tv flags are distinct.
 */
package app.wallpaper;

import android.content.ComponentName;

import kotlin.jvm.internal.Intrinsics;

/** A launchable app: package, label, launch component and its tv flag. */
public final class AppEntry {
    public final String pkg;
    public final String label;
    public final ComponentName component;
    public final boolean tv;
    public AppEntry(String pkg, String label, ComponentName component, boolean tv) {
        // Only label is null-checked here, but equals and hashCode dereference pkg and component
        // directly, so those must be non-null too.
        Intrinsics.checkNotNullParameter(label, "label");
        this.pkg = pkg; this.label = label; this.component = component; this.tv = tv;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AppEntry)) {
            return false;
        }
        AppEntry other = (AppEntry) o;
        if (!pkg.equals(other.pkg)) {
            return false;
        }
        if (!Intrinsics.areEqual(label, other.label)) {
            return false;
        }
        if (!component.equals(other.component)) {
            return false;
        }
        return tv == other.tv;
    }

    @Override
    public final int hashCode() {
        int result = pkg.hashCode() * 31;
        result = (label.hashCode() + result) * 31;
        // Combines the fields with the 31 multiplier and uses 1231/1237 for true/false, the same
        // constants Boolean.hashCode uses.
        return (component.hashCode() + result) * 31 + (tv ? 1231 : 1237);
    }

    @Override
    public final String toString() {
        return "App(pkg=" + pkg + ", label=" + label + ", component=" + component + ", tv=" + tv + ")";
    }
}
