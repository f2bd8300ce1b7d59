package app.wallpaper;

/**
 * Immutable pair of a preset name and its provider kind.
 */
public final class PresetEntry { public final String name; public final ProviderKind provider;

    public PresetEntry(String name, ProviderKind provider) {
        super();

        this.name = name;
        this.provider = provider;
    }
};
