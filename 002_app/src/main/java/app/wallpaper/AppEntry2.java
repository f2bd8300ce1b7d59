package app.wallpaper;

/**
 * Immutable: every field is final and set only in the constructor.
 */
public final class AppEntry2 {
    public final String name;
    public final String title;
    public final String key;
    public final int position;
    public final boolean enabled;

    public AppEntry2(String name, String title, String key, int position, boolean enabled) {
        super();

        this.name = name;
        this.title = title;
        this.key = key;
        this.position = position;
        this.enabled = enabled;
    }
}
