/*
 * Static tables: a fallback feed, two named feed presets and two package-name lists. The short
 * list repeats the first three packages of the long one.
 */
package app.wallpaper;

import java.util.List;

import kotlin.collections.CollectionsKt;

/** Built-in provider presets and streaming app package lists. */
public abstract class Defaults {
    /**
     * HeroFeed kind 1, kept outside the presets list.
     */
    public static final HeroFeed fallback = new HeroFeed(1);

    /**
     * Each preset name picks a HeroFeed kind: "sky4" gives 2 and "big-matches5" gives 0.
     */
    public static final List<PresetEntry> presets = CollectionsKt.listOf(new PresetEntry[] {
            new PresetEntry("sky4", new HeroFeed(2)),
            new PresetEntry("big-matches5", new HeroFeed(0)),
    });

    public static final List<String> streamingApps = CollectionsKt.listOf(new String[] {
        "com.netflix.ninja", "com.google.android.youtube.tv", "com.amazon.amazonvideo.livingroom",
    });

    public static final List<String> videoApps = CollectionsKt.listOf(new String[] {
        "com.netflix.ninja", "com.google.android.youtube.tv", "com.amazon.amazonvideo.livingroom",
        "com.disney.disneyplus", "com.hbo.hbonow", "com.wbd.stream", "com.apple.atve.androidtv.appletv",
        "com.spotify.tv.android", "com.google.android.youtube.tvmusic", "org.xbmc.kodi",
        "com.android.vending", "com.google.android.videos",
    });
}
