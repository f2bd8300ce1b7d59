/*
 * Produces items lazily in one of two modes chosen by the constructor. Mode 0 walks a generated
 * chain: a supplier gives the first value, a step function maps each value to the next, and null
 * ends it. Mode 1 walks a sequence of regex matches and turns each into a ContentItem. For series
 * it adds a rating and year from a blocking network lookup, and a localized type and season label.
 * The shared state and current fields mean different things in each mode.
 */
package app.media

import android.graphics.Color
import app.wallpaper.AppJob
import app.wallpaper.ContentItem
import app.wallpaper.HeroFeed

class MediaItemIterator : MutableIterator<Any> {
    /**
     * In mode 0: -2 means not started, -1 means the value was handed out, 1 means a value is
     * ready, 0 means done. In mode 1 it counts the items returned so far.
     */
    var state: Int
    val mode: Int
    val source: MediaSource
    /**
     * Holds the pending generated value in mode 0, or the match iterator in mode 1.
     */
    var current: Any? = null

    constructor(media: MediaSource) {
        state = -2
        source = media
        mode = 0
    }

    constructor(media: MediaSource, flag: Byte) {
        state = 0
        source = media
        mode = 1
        current = (media.input as Sequence<*>).iterator()
    }

    /**
     * The first call uses the supplier and later calls apply the step function to the previous
     * value, so current must be non-null whenever state is -1.
     */
    fun advance() {
        current = if (state == -2)
            (source.input as () -> Any?)()
        else
            (source.extra as (Any) -> Any?)(current!!)
        state = if (current != null) 1 else 0
    }

    override fun hasNext(): Boolean = when (mode) {
        0 -> {
            // Only a negative state computes a value, so repeated hasNext calls never skip
            // elements.
            if (state < 0) advance()
            state == 1
        }
        else -> (current as Iterator<*>).hasNext()
    }

    override fun next(): Any = when (mode) {
        0 -> {
            // From a generated sequence
            if (state < 0)
                advance()
            if (state == 0)
                throw NoSuchElementException()
            val result = current as Any
            // Marks the value as consumed so the next call to hasNext or next computes a new one.
            state = -1
            result
        }
        else -> {
            // Maps each regex match to a content item
            val job = source.extra as AppJob
            // The zero-based position, which goes negative only once the counter overflows Int.
            val index = state++
            if (index < 0)
                throw ArithmeticException("Index overflow has happened.")
            val item = (current as Iterator<*>).next() as MatchResult
            val groupValues = item.groupValues
            val groupValues1 = groupValues[1]
            val groupValues2 = groupValues[2]
            val groupValues3 = groupValues[3]
            val groupValues4 = groupValues[4]
            val groupValues5 = groupValues[5]

            val parser = job.source as HeroFeed
            val raw = android.text.Html.fromHtml(groupValues5).toString()
            val cutoff = raw.indexOf(": ")

            // Series titles may carry a season or part after ": "
            val isSeries = job.arg == "Series"
            // A cutoff of 0 is not treated as a split. For example, "Dark: Season 2" gives cutoff
            // 4, the title "Dark" and the subtitle "Season 2".
            val hasSeason = isSeries && cutoff > 0

            val displayTitle = if (hasSeason) raw.substring(0, cutoff) else raw
            val subtitle = if (hasSeason) raw.substring(cutoff + 2) else null
            // Any network or JSON failure yields "". For example, an average of 8.46 and premiered
            // "2017-12-01" give "★ 8.5   ·   2017".
            val basename = if (isSeries) {
                try {
                    val url = "https://api.tvmaze.com/singlesearch/shows?q=" + java.net.URLEncoder.encode(displayTitle, "UTF-8")
                    val raw = app.wallpaper.WallpaperUtils.fetchString(url, "Mozilla/5.0 (Linux; Android 10; TV) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/130.0 Safari/537.36")
                    val obj = org.json.JSONObject(raw)
                    val rating = obj.optJSONObject("rating")?.optDouble("average", Double.NaN) ?: Double.NaN
                    val premiered = obj.optString("premiered").take(4).takeIf { it.length == 4 && it.all { c -> c.isDigit() } }
                    listOfNotNull(
                        if (!rating.isNaN() && rating > 0) "★ " + "%.1f".format(java.util.Locale.US, rating) else null,
                        premiered
                    ).joinToString("   ·   ")
                } catch (e: Exception) { "" }
            } else ""
            // Limited series get their own label
            val isLimitedSeries = subtitle != null && subtitle.endsWith("Limited Series")
            val seriesOrMovie = when {
                isLimitedSeries -> app.wallpaper.Localizer.localize("Limited Series", "مسلسل قصير")
                job.arg == "Series" -> app.wallpaper.Localizer.localize("Series", "مسلسل")
                else -> app.wallpaper.Localizer.localize("Movie", "فيلم")
            }
            // The subtitle is rewritten only when Arabic is active or translations exist. In that
            // case, anything other than "Season/Part/Volume N" is dropped, so "Part 3" in Arabic
            // becomes the part word plus "3".
            val seasonLabel = if (isLimitedSeries) null else subtitle?.let {
                if (app.wallpaper.Localizer.isArabic() || app.wallpaper.Localizer.translations.isNotEmpty()) {
                    val m = Regex("^(Season|Part|Volume) (\\d+)$").find(it)
                    if (m == null) null
                    else if (app.wallpaper.Localizer.isArabic()) {
                        val word = if (m.groupValues[1] == "Season") "الموسم " else "الجزء "
                        word + m.groupValues[2]
                    } else app.wallpaper.Localizer.format(when (m.groupValues[1]) {
                        "Season" -> "Season %s"
                        "Part" -> "Part %s"
                        else -> "Volume %s"
                    }, "", m.groupValues[2])
                } else it
            }
            // The parser cache is keyed one-based, so the first match asks for 1. Null and empty
            // parts are dropped before joining.
            val details = listOf(seriesOrMovie, seasonLabel, basename.takeIf { it.isNotEmpty() }, (parser.cache as (Int) -> String?)(index + 1))
                .filterNotNull().filter { it.isNotEmpty() }.joinToString("   ·   ")
            // If the third group is not a parsable color, the item falls back to transparent.
            ContentItem(
                groupValues1, displayTitle, details, groupValues2,
                groupValues4, try { Color.parseColor(groupValues3) } catch (e: Exception) { Color.TRANSPARENT },
                "ys:" + displayTitle + " official trailer", ""
            )
        }
    }

    /**
     * Removal is refused in both modes.
     */
    override fun remove() {
        when (mode) {
            0 -> throw UnsupportedOperationException("Operation is not supported for read-only collection")
            else -> throw UnsupportedOperationException("Operation is not supported for read-only collection")
        }
    }
}
