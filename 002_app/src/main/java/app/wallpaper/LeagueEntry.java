package app.wallpaper;

/**
 * A league the match feed loads: name is its code in the scoreboard URL, title and key its two
 * titles, position is added to the rank of its matches, and enabled shows all its matches.
 * Immutable: every field is final and set only in the constructor.
 */
public final class LeagueEntry {
    public final String name;
    public final String title;
    public final String key;
    public final int position;
    public final boolean enabled;

    public LeagueEntry(String name, String title, String key, int position, boolean enabled) {
        super();

        this.name = name;
        this.title = title;
        this.key = key;
        this.position = position;
        this.enabled = enabled;
    }
}
