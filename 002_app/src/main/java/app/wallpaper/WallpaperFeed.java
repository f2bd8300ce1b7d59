package app.wallpaper;

import android.util.Log;

import kotlin.Triple;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paged wallpaper feed over a list of Wikimedia Commons categories: images are fetched category
 * by category in continued batches, duplicates are skipped, and pages of up to 12 items are served.
 */
public final class WallpaperFeed implements ItemSource {

    // Commons featured-picture categories behind the "Scenes" tab.
    public static final String[] featuredCategories;
    public static final Set fallbackCategories;

    /** The filter tabs: English label, Arabic label and the Commons categories behind each. */
    public static final List CATEGORIES;

    /** CATEGORIES preceded by an "All" tab holding every distinct category, order-preserved. */
    public static final ArrayList allCategories;

    /** Index of the last filter tab. */
    public static final int lastIndex;

    static {
        featuredCategories = new String[]{
                "Featured_pictures_of_landscapes", "Featured_pictures_of_mountains",
                "Featured_pictures_of_lakes", "Featured_pictures_of_sunsets",
                "Featured_pictures_of_skylines", "Featured_pictures_of_the_Milky_Way",
                "Featured_pictures_of_waterfalls", "Featured_pictures_of_beaches",
                "Featured_pictures_of_clouds", "Featured_pictures_of_forests",
                "Featured_pictures_of_coasts", "Featured_pictures_of_galaxies"
        };
        fallbackCategories = UtilsKt.setOfArgs(new String[]{"Night_skylines", "Mesquite_Flat_Sand_Dunes"});
        String[] rain = WallpaperUtils.prefixFeaturedTitles("Quality_images_of_rain", "lightning");
        CATEGORIES = CollectionsKt.listOf(new Triple[]{
                new Triple("Scenes", "\u0645\u0646\u0627\u0638\u0631", featuredCategories),
                new Triple("Space", "\u0641\u0636\u0627\u0621",
                        WallpaperUtils.prefixFeaturedTitles("the_Milky_Way", "galaxies", "astronomy",
                                "Earth_from_space", "aurora")),
                new Triple("Cities at night", "\u0645\u062f\u0646 \u0628\u0627\u0644\u0644\u064a\u0644",
                        WallpaperUtils.prefixFeaturedTitles("Night_skylines", "light_trails")),
                new Triple("Sea & beaches", "\u0628\u062d\u0631 \u0648\u0634\u0648\u0627\u0637\u0626",
                        WallpaperUtils.prefixFeaturedTitles("beaches", "coasts", "islands")),
                new Triple("Mountains & snow", "\u062c\u0628\u0627\u0644 \u0648\u062b\u0644\u062c",
                        WallpaperUtils.prefixFeaturedTitles("mountains", "snow", "ice")),
                new Triple("Forests", "\u063a\u0627\u0628\u0627\u062a",
                        WallpaperUtils.prefixFeaturedTitles("forests", "trees")),
                new Triple("Desert", "\u0635\u062d\u0631\u0627\u0621",
                        WallpaperUtils.prefixFeaturedTitles("Death_Valley_National_Park", "Monument_Valley",
                                "Antelope_Canyon", "Bryce_Canyon_National_Park", "Grand_Canyon_National_Park",
                                "Mesquite_Flat_Sand_Dunes")),
                new Triple("Cars", "\u0633\u064a\u0627\u0631\u0627\u062a",
                        WallpaperUtils.prefixFeaturedTitles("automobiles")),
                new Triple("Abstract", "\u062a\u062c\u0631\u064a\u062f\u064a",
                        WallpaperUtils.prefixFeaturedTitles("texture_photography", "fractals", "light_trails")),
                new Triple("Close-up nature", "\u0637\u0628\u064a\u0639\u0629 \u0642\u0631\u064a\u0628\u0629",
                        WallpaperUtils.prefixFeaturedTitles("flowers", "Lepidoptera", "plants")),
                new Triple("Rain", "\u0623\u0645\u0637\u0627\u0631", rain)
        });
        // The "All" tab chains every tab's categories and then drops repeats in first-seen order.
        // For example, "light_trails" is listed under both "Cities at night" and "Abstract" but
        // appears once in All.
        ArrayList all = new ArrayList<>();
        for (Object category : CATEGORIES) CollectionsKt.addAll(all, ArraysKt.asList((Object[]) ((Triple) category).getThird()));
        Object[] files = CollectionsKt.toList(new LinkedHashSet<>(all)).toArray(new String[0]);
        allCategories = new ArrayList(CollectionsKt.plus(
                UtilsKt.singletonListOf(new Triple("All", "\u0627\u0644\u0643\u0644", files)), CATEGORIES));
        // With "All" plus the 11 tabs above this is 11.
        lastIndex = allCategories.size() - 1;
    }

    public final String[] categoryNames;

    /**
     * Pages already served, kept so that asking for the same index again returns the same list
     * without refetching.
     */
    public final ArrayList<List> pages = new ArrayList<>();
    /**
     * Items fetched but not yet cut into a page. Batches rarely line up with the page size of 12,
     * so leftovers carry over here.
     */
    public final ArrayList<TaskPair> pending = new ArrayList<>();
    /**
     * IDs from every category and batch, so an image listed in two categories is served only once.
     */
    public final HashSet<Long> seenIds = new HashSet<>();
    public int categoryIndex;  // which category is currently being consumed into `pending`
    public String continueToken = "";  // next Commons batch continuation within that category

    /**
     * The array order is the fetch order, and categories are consumed front to back until
     * categoryIndex reaches its length.
     */
    public WallpaperFeed(String[] cats) {
        Intrinsics.checkNotNullParameter(cats, "cats");
        categoryNames = cats;
    }

    /**
     * Returns the page at the given index: pages already fetched are cached, the next page is
     * fetched on demand, and an index further ahead yields an empty list.
     */
    @Override
    public final synchronized List itemsAt(int index) {
        // itemsAt is synchronized, so two callers asking for the next index can't both fetch and
        // append a page.
        if (index < pages.size()) return pages.get(index);
        if (index > pages.size()) return CollectionsKt.emptyList(); // never fetch ahead of the requested index
        // Fetch batches until a page's worth (12) is pending, the categories run out, or 6 batches were tried.
        try {
            int safety = 0;
            // The post-increment lets at most 6 fetchBatch calls run per page, even when batches
            // keep yielding only duplicates.
            while (pending.size() < 12 && categoryIndex < categoryNames.length && safety++ < 6) {
                fetchBatch();
            }
        } catch (Throwable t) {
            Log.w("ZalleTia", "wallpapers: " + t);
            // Null means failure with nothing to show. If items were pending before the failure,
            // they are still served as a page below.
            if (pending.isEmpty()) return null; // fetch failed with nothing pending
        }
        // An empty list means every category has been consumed and no items are left over.
        if (pending.isEmpty()) return CollectionsKt.emptyList();
        // The page gets its own list before the front of pending is cleared, so the cached page is
        // not changed by that clear.
        ArrayList take = new ArrayList<>(CollectionsKt.take(pending, 12));
        pending.subList(0, take.size()).clear();
        pages.add(take);
        return take;
    }

    /**
     * Pulls one batch of the current category's images into `pending`, advancing to the next
     * category once the current one has no continuation.
     */
    public final void fetchBatch() throws UnsupportedEncodingException, JSONException {

        // categoryIndex must be below categoryNames.length. itemsAt checks this before every call.
        String cat = categoryNames[categoryIndex];
        Intrinsics.checkNotNullExpressionValue(cat, "get(...)");
        // An empty token means the first batch of the category, so the continuation parameter is
        // left off.
        String url = WallpaperUtils.buildCommonsQueryUrl(cat, 30, 500)
                + (continueToken.length() > 0 ? "&gcmcontinue=" + URLEncoder.encode(continueToken, "UTF-8") : "");
        JSONObject response = new JSONObject(WallpaperUtils.fetchString(url,
                "ZalleTia/1.0-global-screen (https://launcher.example/home; TV launcher wallpaper picker)"));
        JSONObject cont = response.optJSONObject("continue");
        String next = cont != null ? cont.optString("gcmcontinue") : null;
        // When the response has no continuation, the token becomes "" and the category is treated
        // as finished.
        continueToken = next != null ? next : "";
        // Category exhausted -> next one for the next request.
        if (continueToken.length() == 0) { categoryIndex++; }
        for (kotlin.Pair<Long, String> candidate : WallpaperUtils.parseImageCandidates(response)) {
            long id = candidate.getFirst();
            String file = candidate.getSecond();
            // add returns false for an ID already seen, so repeats are skipped.
            if (seenIds.add(id)) pending.add(new TaskPair(new MediaSource(5, file), new WikiWallpaperLoader(this, id)));
        }
    }
}
