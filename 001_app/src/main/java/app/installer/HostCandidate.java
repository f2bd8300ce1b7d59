/*
 * Plain holder for one candidate app: the key stored as packageName, a label, a path and an
 * enabled flag. ActionMapper reads the label and the enabled flag.
 */
package app.installer;

public final class HostCandidate {
    public final String packageName;
    public final String label;
    public final boolean enabled;
    public final String path;

    public HostCandidate(java.lang.String key, java.lang.String label, java.lang.String path, boolean enabled) {
        this.packageName = key;
        this.label = label;
        this.enabled = enabled;
        this.path = path;
    }
}
