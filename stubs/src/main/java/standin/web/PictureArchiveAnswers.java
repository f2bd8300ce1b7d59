// Part of the plain web stand-in (see StandInWeb): the picture archive's query API. Each category
// holds a number of files, newest first, spread from 2009 to a recent day; a file's page id gives its
// size, shape and type, so the launcher's own filter (size, ratio, type) keeps only some of them.
package standin.web;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static standin.web.StandInWeb.mix;
import static standin.web.StandInWeb.obj;

public final class PictureArchiveAnswers {
    static final String UPLOAD = "https://upload.wikimedia.org/files/";
    static final long OLDEST = Instant.parse("2009-01-01T00:00:00Z").getEpochSecond();
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss", Locale.US);
    /** Width over height of the files, landscape mostly; the square and tall ones are left out by the launcher. */
    static final double[] SHAPES = {16 / 9.0, 3 / 2.0, 4 / 3.0, 2.0, 16 / 9.0, 2 / 3.0, 1.0, 2.8, 3 / 2.0, 16 / 10.0};

    static int fileCount(String category) {
        return 40 + (int) Math.floorMod(mix("count", category), 80L);
    }

    /** Every tenth file of a category is one of a shared pool, so categories overlap as real ones do. */
    static long pageId(String category, int index) {
        return index % 10 == 9 ? 500_000 + index : 1_000_000 + Math.floorMod(mix("base", category), 40_000L) * 200 + index;
    }

    /** Upload time of the index-th newest file: evenly spread from a recent day back to 2009. */
    static long uploaded(String category, int index) {
        long newest = Instant.now().getEpochSecond() / 86400 * 86400 - Math.floorMod(mix("new", category), 30L) * 86400;
        return newest - (newest - OLDEST) / fileCount(category) * index;
    }

    static int width(long pageId) {
        return 1024 + (int) Math.floorMod(mix("w", pageId), 2800L);
    }

    static int height(long pageId) {
        return (int) Math.round(width(pageId) / SHAPES[(int) Math.floorMod(mix("shape", pageId), (long) SHAPES.length)]);
    }

    static String extension(long pageId) {
        long m = Math.floorMod(mix("mime", pageId), 10L);
        return m == 0 ? "tif" : m == 1 ? "png" : "jpg";
    }

    /** The page of one file, with the image facts that iiprop names and a thumbnail at iiurlwidth. */
    static Map<String, Object> page(long pageId, String props, int thumbWidth) {
        int w = width(pageId), h = height(pageId);
        String ext = extension(pageId);
        Map<String, Object> info = obj();
        if (props.contains("url")) {
            String url = UPLOAD + pageId + "." + ext;
            if (thumbWidth > 0) {
                // No thumbnail is larger than its file: the file itself is given instead.
                int tw = Math.min(thumbWidth, w);
                info.put("thumburl", tw == w ? url : UPLOAD + "thumb/" + pageId + "." + ext + "/" + tw + "px-" + pageId + "."
                        + (ext.equals("tif") ? "jpg" : ext));
                info.put("thumbwidth", tw);
                info.put("thumbheight", (int) Math.round((double) tw * h / w));
            }
            info.put("url", url);
        }
        if (props.contains("size")) {
            info.put("size", (long) w * h / 3);
            info.put("width", w);
            info.put("height", h);
        }
        if (props.contains("mime")) info.put("mime", Pictures.mime(ext));
        return obj("pageid", pageId, "ns", 6, "title", "File:" + pageId + "." + ext, "imagerepository", "local",
                "imageinfo", List.of(info));
    }

    /** action=query with either generator=categorymembers (a batch of a category) or pageids. */
    static StandInWeb.Answer api(Map<String, String> q) {
        if (!"query".equals(q.get("action"))) return StandInWeb.Answer.json(obj("error", obj("code", "badvalue", "info", "Unrecognized action")));
        String props = q.containsKey("prop") ? q.getOrDefault("iiprop", "timestamp|user") : "";
        int thumbWidth = Integer.parseInt(q.getOrDefault("iiurlwidth", "-1"));
        Map<String, Object> pages = obj();
        Map<String, Object> out = obj("batchcomplete", "");
        if (q.containsKey("pageids")) {
            for (String id : q.get("pageids").split("\\|")) pages.put(id, page(Long.parseLong(id), props, thumbWidth));
        } else if ("categorymembers".equals(q.get("generator"))) {
            String title = q.getOrDefault("gcmtitle", "");
            if (!title.startsWith("Category:")) {
                return StandInWeb.Answer.json(obj("error", obj("code", "invalidcategory", "info", "The category name you entered is not valid.")));
            }
            String category = title.substring(9);
            int count = fileCount(category);
            int limit = Math.max(1, Math.min(500, Integer.parseInt(q.getOrDefault("gcmlimit", "10"))));
            int start = 0;
            if (q.containsKey("gcmcontinue")) {
                // The token is "<timestamp>|<index>" of the next file, as this API handed it out.
                start = Integer.parseInt(q.get("gcmcontinue").substring(q.get("gcmcontinue").indexOf('|') + 1));
            } else if (q.containsKey("gcmstart")) {
                // Newest first from the given moment: skip the files uploaded after it.
                long from;
                try {
                    from = Instant.parse(q.get("gcmstart")).getEpochSecond();
                } catch (DateTimeParseException e) {
                    throw new IllegalArgumentException("bad gcmstart");
                }
                while (start < count && uploaded(category, start) > from) start++;
            }
            int end = Math.min(count, start + limit);
            for (int i = start; i < end; i++) {
                long id = pageId(category, i);
                pages.put(Long.toString(id), page(id, props, thumbWidth));
            }
            if (end < count) {
                String token = LocalDateTime.ofEpochSecond(uploaded(category, end), 0, ZoneOffset.UTC).format(STAMP) + "|" + end;
                out = obj("batchcomplete", "", "continue", obj("gcmcontinue", token, "continue", "gcmcontinue||"));
            }
        }
        if (!pages.isEmpty()) out.put("query", obj("pages", pages));
        return StandInWeb.Answer.json(out);
    }
}
