/*
 * Holds one parsed app-list entry: a folder, package name, label and file names, built by
 * AppListTask from each valid asset line.
 */
package app.installer;

import java.util.List;

public final class AppEntry {
    public final String folder;
    public final String packageName;
    public final String label;
    public final List<String> files;

    public AppEntry(String folder, String packageName, String label, List<String> files) {
        this.folder = folder;
        this.packageName = packageName;
        this.label = label;
        this.files = files;
    }
}
