/*
 * Pairs a preset name with the HeroFeed it selects; both fields are final.
 */
package app.wallpaper;

public final class PresetEntry { public final String name; public final HeroFeed provider;

    public PresetEntry(String name, HeroFeed provider) {
        super();

        this.name = name;
        this.provider = provider;
    }
};
