// Part of the plain web stand-in (see StandInWeb): the weekly top-10 pages and the TV-show look-up.
// Titles are made from word lists by a seed that follows the week, so each title enters at rank 1
// and moves down one rank a week; ratings and years come from the asked title.
package standin.web;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.util.List;

import static standin.web.StandInWeb.mix;
import static standin.web.StandInWeb.obj;
import static standin.web.StandInWeb.round1;
import static standin.web.StandInWeb.unit;

/**
 * One row of a page, as the launcher's top-10 pattern reads it (groups: id, backdrop URL, colour,
 * logo URL, HTML-escaped title); the colour may be empty:
 * <pre>
 * &lt;tr class="top10-row" data-entity-id="top10-ID" data-rank="N"&gt;&lt;td class="rank"&gt;N&lt;/td&gt;&lt;td class="art"&gt;
 * &lt;img class="backdrop" src="BACKDROP" data-color="#RRGGBB" alt=""&gt;&lt;img class="logo" src="LOGO" alt="TITLE"&gt;&lt;/td&gt;...&lt;/tr&gt;
 * </pre>
 */
public final class TopTenAnswers {
    static final String IMAGE_HOST = "https://nflxso.net/top10/";
    /** The four lists by path suffix; odd ones are series. */
    static final String[] LISTS = {"", "/tv", "/films-non-english", "/tv-non-english"};
    static final String[] LIST_NAMES = {"Films (English)", "TV (English)", "Films (Non-English)", "TV (Non-English)"};
    static final String[] ADJECTIVES = {"Silent", "Crimson", "Hidden", "Last", "Broken", "Golden", "Winter's",
            "Midnight", "Lost", "Wild", "Northern", "Burning", "Quiet", "Electric", "Hollow", "Iron"};
    static final String[] NOUNS = {"Harbor", "Kingdom", "Signal", "Orchard", "Frontier", "Witness", "Tide",
            "Salt & Stone", "Empire", "Lighthouse", "Pact", "Garden", "Run", "Circuit", "Echo", "Heirs"};
    static final String[] PLACES = {"of Seoul", "in Madrid", "of the Andes", "in Lagos", "of Kyoto", "in Bogot\u00e1"};

    /** Item ids carry their seed, so the picture server can draw a title's logo from the id alone. */
    static final long ID_BASE = 80_000_000L;

    /** The title of a seed: list 1 and 3 are series, with a season or a limited-series mark. */
    static String title(long seed) {
        int list = (int) (seed / 100_000);
        long s = Math.floorMod(mix("title", seed), 1L << 40);
        String t = (s % 3 == 0 ? "The " : "") + ADJECTIVES[(int) (s / 3 % 16)] + " " + NOUNS[(int) (s / 48 % 16)];
        if (list >= 2) t += " " + PLACES[(int) (s / 768 % PLACES.length)];
        if (list % 2 == 1) {
            long kind = s / 5000 % 5;
            if (kind == 0) t += ": Limited Series";
            else if (kind > 1) t += ": Season " + kind;
        }
        return t;
    }

    /** The accent colour of an item, "#RRGGBB"; every fourth item has none, so the launcher takes the picture's. */
    static String accent(long id) {
        if (id % 4 == 3) return "";
        return String.format("#%06X", java.awt.Color.HSBtoRGB((float) unit("sky", id), 0.6f, 0.55f) & 0xFFFFFF);
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    /** The page of one list for the week holding the asked date (yyyy-MM-dd), or for last week. */
    static StandInWeb.Answer page(String suffix, String week) {
        int list = List.of(LISTS).indexOf(suffix);
        LocalDate day;
        try {
            day = week == null ? LocalDate.now(ZoneOffset.UTC).minusDays(7) : LocalDate.parse(week);
        } catch (DateTimeParseException e) {
            throw new IllegalArgumentException("bad week " + week);
        }
        LocalDate monday = day.minusDays(day.getDayOfWeek().getValue() - 1);
        long weekIndex = Math.floorDiv(monday.toEpochDay(), 7);
        StringBuilder sb = new StringBuilder("<!DOCTYPE html>\n<html lang=\"en\"><head><meta charset=\"utf-8\">")
                .append("<title>Top 10 ").append(LIST_NAMES[list]).append(" \u2014 week of ").append(monday)
                .append("</title></head>\n<body><main class=\"top10\">\n<h1>Top 10 ").append(LIST_NAMES[list])
                .append("</h1>\n<p class=\"week\">").append(monday).append(" \u2013 ").append(monday.plusDays(6)).append("</p>\n<nav>");
        for (int i = 0; i < LISTS.length; i++) {
            sb.append("<a href=\"/tudum/top10").append(LISTS[i]).append("\">").append(LIST_NAMES[i]).append("</a>");
        }
        sb.append("</nav>\n<table class=\"top10-table\"><tbody>\n");
        for (int rank = 1; rank <= 10; rank++) {
            long seed = list * 100_000L + weekIndex - rank + 1;
            long id = ID_BASE + seed;
            sb.append("<tr class=\"top10-row\" data-entity-id=\"top10-").append(id).append("\" data-rank=\"").append(rank)
                    .append("\"><td class=\"rank\">").append(rank).append("</td><td class=\"art\">")
                    .append("<img class=\"backdrop\" src=\"").append(IMAGE_HOST).append(id).append("/backdrop-1280x720.jpg\" data-color=\"")
                    .append(accent(id)).append("\" alt=\"\">")
                    .append("<img class=\"logo\" src=\"").append(IMAGE_HOST).append(id).append("/logo-640x240.png\" alt=\"")
                    .append(escape(title(seed))).append("\"></td><td class=\"weeks\">").append(rank)
                    .append("</td><td class=\"views\">").append(String.format("%,d", (long) ((11 - rank) * 1_900_000 * (0.6 + unit(id)))))
                    .append("</td></tr>\n");
        }
        // The archive of earlier weeks makes the tail after the last row longer than the launcher's
        // early-stop needs (4000 characters), as on a full page.
        sb.append("</tbody></table>\n<section class=\"archive\"><h2>Earlier weeks</h2><ul>\n");
        for (int w = 1; w <= 52; w++) {
            LocalDate earlier = monday.minusWeeks(w);
            sb.append("<li><a href=\"/tudum/top10").append(suffix).append("?week=").append(earlier).append("\">Week of ")
                    .append(earlier).append("</a></li>\n");
        }
        return StandInWeb.Answer.html(sb.append("</ul></section></main></body></html>\n").toString());
    }

    /** A show for any asked title: a rating (none for some) and a first-air date, both from the title. */
    static StandInWeb.Answer show(String q) {
        if (q == null || q.isBlank()) return StandInWeb.Answer.error(404, "Not Found");
        String key = q.trim().toLowerCase();
        double r = unit(key, "rating");
        LocalDate premiered = LocalDate.of(2008, 1, 1).plusDays((long) (unit(key, "premiered") * 16 * 365));
        return StandInWeb.Answer.json(obj("id", Math.floorMod(mix(key), 90_000L) + 1, "name", q.trim(),
                "type", "Scripted", "language", "English", "premiered", premiered.toString(),
                "rating", obj("average", r < 0.12 ? null : round1(5.5 + 4 * (r - 0.12) / 0.88))));
    }
}
