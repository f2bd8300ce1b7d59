/*
 * Tests the parsing and picking rules of HeroFeed, WallpaperUtils and WallpaperFeed against a
 * local HttpServer, without the real services. Before each test the server starts on a free port,
 * aktv.web points at it, and the default zone loses its daylight saving. Each test fills answers
 * with URL prefixes and bodies before loading. The handler records every target in asked and
 * answers with the first matching prefix, so the order of the puts matters. After each test the
 * property, language and zone are restored and the server stops.
 */
package app.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * The parsing rules the web jobs rest on (the top-10 rows and their merge, the match filters and
 * ranking, the weather's hourly picks and words, the Commons filters, the day labels), each fed
 * fixed answers by a small server in this test that the aktv.web setting points at.
 */
@RunWith(RobolectricTestRunner.class)
public class WebRulesTest {
    /** Answers by target URL prefix, first match wins; every asked target is recorded. */
    private final Map<String, String> answers = new LinkedHashMap<>();
    /**
     * Synchronized because the server's handler thread appends while the test thread reads the
     * list.
     */
    private final List<String> asked = Collections.synchronizedList(new ArrayList<>());
    /**
     * Kept so that stopServer can undo the weather test's switch to Arabic.
     */
    private final String language = Localizer.language;
    private final TimeZone zone = TimeZone.getDefault();
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, read back when aktv.web is set.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String raw = exchange.getRequestURI().getRawQuery();
            String target = exchange.getRequestURI().getPath().equals("/p")
                    ? URLDecoder.decode(raw.substring(2), StandardCharsets.UTF_8) : exchange.getRequestURI().toString();
            asked.add(target);
            String body = null;
            // Insertion order decides, so a longer prefix must be put before a shorter one it
            // starts with: /tv-non-english before /tv, and both before the bare top-10 base.
            for (Map.Entry<String, String> answer : answers.entrySet()) {
                if (target.startsWith(answer.getKey())) {
                    body = answer.getValue();
                    break;
                }
            }
            // No match, or a key put with a null body, gives a 404 with body {}. The target is
            // still recorded, which the top-10 test checks for films-non-english.
            byte[] bytes = (body == null ? "{}" : body).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.setProperty("aktv.web", "http://127.0.0.1:" + server.getAddress().getPort());
        UtilsKt.shared = null;
        // The match window and the day labels count local days; one of 23 or 25 hours (daylight
        // saving) would change what they hold, so the machine's zone is kept without it.
        TimeZone.setDefault(new SimpleTimeZone(zone.getRawOffset(), zone.getID()));
    }

    @After
    public void stopServer() {
        System.clearProperty("aktv.web");
        Localizer.language = language;
        TimeZone.setDefault(zone);
        server.stop(0);
    }

    /**
     * Builds one top-10 row. data-rank is always 1, so the #N in a subtitle can only come from the
     * row's place in its list. The title is the logo's alt text, HTML-escaped as given.
     */
    static String row(long id, String colour, String title) {
        return "<tr class=\"top10-row\" data-entity-id=\"top10-" + id + "\" data-rank=\"1\"><td class=\"art\">"
                + "<img class=\"backdrop\" src=\"https://img.example/" + id + "/b.jpg\" data-color=\"" + colour + "\" alt=\"\">"
                + "<img class=\"logo\" src=\"https://img.example/" + id + "/l.png\" alt=\"" + title + "\"></td></tr>\n";
    }

    @Test
    public void topTenRowsBecomeItemsMergedRankByRank() throws Exception {
        String base = "https://www.netflix.com/tudum/top10";
        StringBuilder films = new StringBuilder("<table>");
        films.append(row(101, "#FF0000", "Salt &amp; Stone")).append(row(102, "", "Two: Parts"));
        for (int i = 3; i <= 10; i++) films.append(row(100 + i, "#102030", "Film " + i));
        // The reading stops once ten rows and 4000 more characters are in; an eleventh row much
        // later is never read.
        films.append("<p>").append("-".repeat(200_000)).append("</p>").append(row(111, "", "Too late"));
        // The series lists are mapped ahead of the base, which as a plain prefix would also match
        // them.
        answers.put(base + "/tv-non-english", row(301, "", "Casa: Part 3") + row(302, "", ": Lead"));
        answers.put(base + "/tv", row(201, "", "Dark Tide: Season 2") + row(202, "", "Quiet Run: Limited Series")
                + row(101, "", "Again"));
        // A null body makes this list answer 404, so it adds no items.
        answers.put(base + "/films-non-english", null);
        answers.put(base, films.toString());
        // Dark Tide's rating of 8.14 shows as ★ 8.1 and its premiere as 2019. Casa's null rating
        // and unparsable date add nothing, and Quiet Run gets a 404, so its subtitle has neither.
        answers.put("https://api.tvmaze.com/singlesearch/shows?q=Dark+Tide", "{\"rating\":{\"average\":8.14},\"premiered\":\"2019-04-02\"}");
        answers.put("https://api.tvmaze.com/singlesearch/shows?q=Casa", "{\"rating\":{\"average\":null},\"premiered\":\"soon\"}");

        // Merge trace: round one gives 101, 201, 301; round two 102, 202, 302; round three 103,
        // while the series' third row, 101, is dropped as shown. From then on only the films
        // remain, up to 110, which gives 14 ids.
        List<ContentItem> items = new HeroFeed(1).load();
        List<String> ids = new ArrayList<>();
        for (ContentItem item : items) ids.add(item.id);
        // Each list's first, then each list's second, ...; an id already shown is dropped.
        assertEquals(List.of("101", "201", "301", "102", "202", "302", "103", "104", "105", "106", "107", "108",
                "109", "110"), ids);
        ContentItem film = items.get(0);
        assertEquals("Salt & Stone", film.title);
        assertEquals("Movie   ·   #1 this week", film.subtitle);
        // The colour #FF0000 is kept as an ARGB int with full alpha.
        assertEquals(0xFFFF0000, film.index);
        assertEquals("https://img.example/101/b.jpg", film.imageUrl);
        assertEquals("https://img.example/101/l.png", film.logoUrl);
        assertEquals("ys:Salt & Stone official trailer", film.link);
        // A film's title keeps its colon; an empty colour is none.
        assertEquals("Two: Parts", items.get(3).title);
        assertEquals(0, items.get(3).index);
        // A series title is split at ": " into title and season; the show look-up adds rating and year.
        assertEquals("Dark Tide", items.get(1).title);
        assertEquals("Series   ·   Season 2   ·   ★ 8.1   ·   2019   ·   #1 this week", items.get(1).subtitle);
        // Quiet Run is the series list's second row, hence #2, and its part after ": " stands in
        // place of "Series".
        assertEquals("Limited Series   ·   #2 this week", items.get(4).subtitle);
        assertEquals("Series   ·   Part 3   ·   #1 this week", items.get(2).subtitle);
        // A title that starts with ": " stays whole, because splitting it would leave an empty
        // title.
        assertEquals(": Lead", items.get(5).title);
        assertTrue(asked.contains(base + "/films-non-english"));
    }

    /**
     * Formats to the minute in UTC, the form the match dates are given in.
     */
    static String iso(long ms) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(ms);
    }

    static JSONObject event(String id, long start, String state, String... homeThenAway) throws Exception {
        JSONArray sides = new JSONArray();
        for (int i = homeThenAway.length - 1; i >= 0; i--) {
            sides.put(new JSONObject().put("homeAway", i == 0 ? "home" : "away").put("score", String.valueOf(i + 1))
                    .put("team", new JSONObject().put("displayName", homeThenAway[i]).put("logo", "https://logo/" + i)
                            .put("color", "00ff00")));
        }
        return new JSONObject().put("id", id).put("date", iso(start))
                .put("status", new JSONObject().put("type", new JSONObject().put("state", state)))
                .put("links", new JSONArray().put(new JSONObject().put("rel", new JSONArray().put("summary")).put("href", "https://match/" + id)))
                .put("competitions", new JSONArray().put(new JSONObject().put("competitors", sides)));
    }

    @Test
    public void matchesAreFilteredRankedAndShownInKickOffOrder() throws Exception {
        String soccer = "https://site.api.espn.com/apis/site/v2/sports/soccer/";
        long now = System.currentTimeMillis(), hour = 3600_000L;
        // The world board has e6 three hours ahead and w0 to w6 at four to ten hours, with w0
        // already finished.
        JSONArray world = new JSONArray().put(event("e6", now + 3 * hour, "pre", "Japan", "Mexico"));
        for (int i = 0; i < 7; i++) world.put(event("w" + i, now + (4 + i) * hour, i == 0 ? "post" : "pre", "A" + i, "B" + i));
        JSONObject worldBoard = new JSONObject().put("events", world).put("leagues", new JSONArray().put(new JSONObject()
                .put("calendar", new JSONArray().put("2000-01-01T00:00Z"))
                .put("logos", new JSONArray().put(new JSONObject().put("href", "light").put("rel", new JSONArray().put("default")))
                        .put(new JSONObject().put("href", "dark").put("rel", new JSONArray().put("dark"))))));
        // e1 at five and a half hours falls between w1 at five and w2 at six in kick-off order.
        JSONArray champions = new JSONArray()
                .put(event("e1", now + 5 * hour + hour / 2, "pre", "Real Madrid", "Barcelona"))
                .put(event("e2", now + hour, "pre", "Celtic", "Ajax"))
                .put(event("e3", now + hour, "pre", "Arsenal", "Porto"))
                .put(event("e4", now + 80 * hour, "pre", "Liverpool", "Chelsea"))
                .put(event("e5", now + hour, "pre", "Liverpool"));
        answers.put(soccer + "fifa.world/scoreboard", worldBoard.toString());
        answers.put(soccer + "uefa.champions/scoreboard", new JSONObject().put("events", champions)
                .put("day", new JSONObject().put("date", "2000-01-01")).toString());
        // The bare soccer prefix comes last, so every other league asked for gets an empty event
        // list.
        answers.put(soccer, "{\"events\":[]}");

        // Ten matches pass the filters. With e1 ahead at 120 and ties in league order, the eight
        // kept leave out the world board's last match, w6, and e3.
        List<ContentItem> items = new HeroFeed(0).load();
        List<String> ids = new ArrayList<>();
        for (ContentItem item : items) ids.add(item.id);
        // In a league not shown in full only matches with a big team count (30 each, plus the
        // league's 60): e1 (120) and e3 (90) but not e2; e4 is out of the three days, e5 has one
        // side. The 8 best ranks stay, ties in league order (the World Cup's 90 before e3's), and
        // are shown by kick-off time.
        assertEquals(List.of("m-e6-pre", "m-w0-post", "m-w1-pre", "m-e1-pre", "m-w2-pre", "m-w3-pre", "m-w4-pre",
                "m-w5-pre"), ids);
        ContentItem big = items.get(3);
        assertEquals("Real Madrid  ×  Barcelona", big.title);
        assertEquals("web:https://match/e1", big.link);
        // The logo field is the away logo, the colour 00ff00 as 0xFF00FF00, then the league's dark
        // logo, which is empty here because the champions board has no leagues entry.
        assertEquals("https://logo/1|" + 0xFF00FF00 + "|", big.logoUrl);
        JSONObject card = new JSONObject(big.subtitle);
        assertEquals(0, card.getInt("state"));
        // Without an abbreviation the name's first three letters stand in.
        assertEquals("REA", card.getString("ha"));
        ContentItem finished = items.get(1);
        assertEquals("https://logo/1|" + 0xFF00FF00 + "|dark", finished.logoUrl);
        assertEquals("1 - 2", new JSONObject(finished.subtitle).getString("big"));
        // A finished match gets two highlight searches before its summary page, all joined by "|".
        assertEquals("ys:A0 vs B0 highlights|ysany:A0 vs B0 highlights|web:https://match/w0", finished.link);
        // Extra days are asked for only where the league's calendar lists them.
        int worldDays = 0, championsDays = 0;
        for (String target : asked) {
            worldDays += target.startsWith(soccer + "fifa.world/scoreboard?dates=") ? 1 : 0;
            championsDays += target.startsWith(soccer + "uefa.champions/scoreboard?dates=") ? 1 : 0;
        }
        // The world calendar holds only a date long past, so no dated request is expected. The
        // champions board has no calendar but a day, and three dated requests are expected.
        assertEquals(0, worldDays);
        assertEquals(3, championsDays);
    }

    /**
     * Builds hours 00:00 up to hours-1 on one day. The code equals the hour, daylight starts at
     * 06:00 and the temperature is 20.5 plus the hour, so 11:00 has code 11 and 31.5°, shown as
     * 32.
     */
    static String forecast(String now, int hours, String sunrise) throws Exception {
        JSONArray times = new JSONArray(), codes = new JSONArray(), days = new JSONArray(), temps = new JSONArray();
        for (int h = 0; h < hours; h++) {
            times.put(String.format(Locale.US, "2024-06-01T%02d:00", h));
            codes.put(h);
            days.put(h >= 6 ? 1 : 0);
            temps.put(20 + h + 0.5);
        }
        return new JSONObject()
                .put("current", new JSONObject().put("time", now).put("temperature_2m", 30.6).put("weather_code", 2).put("is_day", 1))
                .put("daily", new JSONObject().put("sunrise", new JSONArray().put(sunrise)).put("sunset", new JSONArray().put("2024-06-01T19:00"))
                        .put("temperature_2m_max", new JSONArray().put(41.4)).put("temperature_2m_min", new JSONArray().put(27.5)))
                .put("hourly", new JSONObject().put("time", times).put("weather_code", codes).put("is_day", days).put("temperature_2m", temps))
                .toString();
    }

    @Test
    public void weatherPicksEveryOtherHourAfterNowAndNamesTheSky() throws Exception {
        answers.put("/where.json", "{\"lat\":24.5,\"lon\":46.5,\"city\":\"Riyadh\",\"country\":\"SA\"}");
        String forecast = "https://api.open-meteo.com/v1/forecast?latitude=24.5&longitude=46.5&";
        String air = "https://air-quality-api.open-meteo.com/v1/air-quality?latitude=24.5&longitude=46.5&current=dust";
        // Now is 10:15 with hours up to 18:00. The picks are 11, 13, 15 and 17, and 19 does not
        // exist, so four. The sunrise at 09:40 is 35 minutes back, inside 45, so the phase is
        // dawn. 30.6 rounds to 31°, 41.4 to 41 and 27.5 to 28.
        answers.put(forecast, forecast("2024-06-01T10:15", 19, "2024-06-01T09:40"));
        // A dust value of 150 reaches the threshold, so the sky word is Dusty.
        answers.put(air, "{\"current\":{\"dust\":150.0}}");
        ContentItem weather = new HeroFeed(2).load().get(0);
        assertEquals("Riyadh   31°", weather.title);
        JSONObject card = new JSONObject(weather.subtitle);
        // The first hour after now, then every second one until the hours run out.
        JSONArray hours = card.getJSONArray("hours");
        assertEquals(4, hours.length());
        assertEquals("{\"h\":\"11:00\",\"c\":11,\"d\":true,\"t\":32}", hours.getJSONObject(0).toString());
        assertEquals("17:00", hours.getJSONObject(3).getString("h"));
        // Within 45 minutes of sunrise; dust of 150 or more names a clear or cloudy sky.
        assertEquals("dawn", card.getString("phase"));
        assertEquals("Dusty", card.getString("word"));
        assertEquals(41, card.getLong("hi"));
        assertEquals(28, card.getLong("lo"));

        // In Arabic a Latin city name is looked up once, in the place's own country.
        Localizer.language = "ar";
        UtilsKt.shared = null;
        answers.put("/where.json", "{\"lat\":24.5,\"lon\":46.5,\"city\":\"Alexandria\",\"country\":\"EG\"}");
        // The first result has country US. The second has eg, which matches the place's EG
        // regardless of case, and is the name expected.
        answers.put("https://geocoding-api.open-meteo.com/v1/search?count=5&language=ar&format=json&name=Alexandria",
                "{\"results\":[{\"name\":\"\u0623\u0644\u0643\u0633\u0627\u0646\u062f\u0631\u064a\u0627\",\"country_code\":\"US\"},"
                        + "{\"name\":\"\u0627\u0644\u0625\u0633\u0643\u0646\u062f\u0631\u064a\u0629\",\"country_code\":\"eg\"}]}");
        // The air answer becomes a 404, so there is no dust and the weather code alone names the
        // sky.
        answers.put(air, null);
        // At 23:30 no later hour exists in the 24, so the picks start again at 00:00.
        answers.put(forecast, forecast("2024-06-01T23:30", 24, "2024-06-01T05:00"));
        HeroFeed provider = new HeroFeed(2);
        card = new JSONObject(provider.load().get(0).subtitle);
        assertEquals("\u0627\u0644\u0625\u0633\u0643\u0646\u062f\u0631\u064a\u0629", card.getString("city"));
        // No later hour: the picks start at the first one. Without dust the code names the sky.
        assertEquals("00:00", card.getJSONArray("hours").getJSONObject(0).getString("h"));
        assertEquals("\u063a\u0627\u0626\u0645 \u062c\u0632\u0626\u064a\u0627\u064b", card.getString("word"));
        // A second load on the same feed must not ask the geocoder again, so the lookup count
        // stays 1.
        provider.load();
        int lookups = 0;
        for (String target : asked) lookups += target.startsWith("https://geocoding-api") ? 1 : 0;
        assertEquals(1, lookups);
    }

    static JSONObject picture(long id, int width, int height, String mime, String thumb) throws Exception {
        return new JSONObject().put("pageid", id).put("imageinfo", new JSONArray().put(new JSONObject()
                .put("width", width).put("height", height).put("mime", mime).put("thumburl", thumb)));
    }

    /**
     * Every page is a 1920 by 1080 JPEG over https, so all pass the filters. A non-null next adds
     * continue.gcmcontinue for the following request.
     */
    static String batch(String next, long... ids) throws Exception {
        JSONObject pages = new JSONObject();
        for (long id : ids) pages.put(String.valueOf(id), picture(id, 1920, 1080, "image/jpeg", "https://up/" + id + ".jpg"));
        JSONObject answer = new JSONObject().put("query", new JSONObject().put("pages", pages));
        return (next == null ? answer : answer.put("continue", new JSONObject().put("gcmcontinue", next))).toString();
    }

    @Test
    public void commonsPicturesAreFilteredAndPagedByTwelve() throws Exception {
        // Filter trace: 1 passes at 1.78; 2 is 1599 wide; 3 has a ratio of 1.28; 4 passes at
        // exactly 2.4 as PNG; 5 has 2.5; 6 is a GIF; 7 uses http.
        JSONObject pages = new JSONObject()
                .put("1", picture(1, 1920, 1080, "image/jpeg", "https://up/1"))
                .put("2", picture(2, 1599, 900, "image/jpeg", "https://up/2"))
                .put("3", picture(3, 1600, 1250, "image/jpeg", "https://up/3"))
                .put("4", picture(4, 2400, 1000, "image/png", "https://up/4"))
                .put("5", picture(5, 2500, 1000, "image/jpeg", "https://up/5"))
                .put("6", picture(6, 1920, 1080, "image/gif", "https://up/6"))
                .put("7", picture(7, 1920, 1080, "image/jpeg", "http://up/7"));
        List<Long> kept = new ArrayList<>();
        for (kotlin.Pair<Long, String> candidate : WallpaperUtils.parseImageCandidates(new JSONObject().put("query",
                new JSONObject().put("pages", pages)))) {
            kept.add(candidate.getFirst());
        }
        // At least 1600 wide, between 1.3 and 2.4 times as wide as high, JPEG or PNG, over https.
        assertEquals(List.of(1L, 4L), kept);

        // Category A in two batches (the second by its continuation), then B, whose 10 was seen.
        String query = "https://commons.wikimedia.org/w/api.php?action=query&format=json&generator=categorymembers&gcmtitle=Category:";
        // The continuation URL, with t|2 encoded as t%7C2, is put before the A& prefix, which
        // would also match it.
        answers.put(query + "A&gcmtype=file&gcmsort=timestamp&gcmdir=desc&gcmlimit=30&prop=imageinfo&iiprop=url%7Csize%7Cmime&iiurlwidth=500&gcmcontinue=t%7C2",
                batch(null, 9, 10));
        answers.put(query + "A&", batch("t|2", 1, 2, 3, 4, 5, 6, 7, 8));
        answers.put(query + "B&", batch(null, 10, 11, 12, 13, 14));
        WallpaperFeed feed = new WallpaperFeed(new String[]{"A", "B"});
        // Trace: A gives 8, then 2 more by continuation, 10 in all. B adds 11 to 14, because 10
        // was already seen, 14 in all. So page 0 holds 12, page 1 holds 2 and page 2 none.
        assertEquals(12, feed.itemsAt(0).size());
        assertEquals(2, feed.itemsAt(1).size());
        assertEquals(0, feed.itemsAt(2).size());
        // Exactly three requests, so asking for page 2 triggers no further fetch.
        assertEquals(3, asked.size());
    }

    @Test
    public void dayLabelsAndClockTimes() throws Exception {
        long day = 86_400_000L;
        // Labels made across midnight would compare two days: in a day's last 5 s, the next is awaited.
        long left = day - Math.floorMod(System.currentTimeMillis() + TimeZone.getDefault().getRawOffset(), day);
        Thread.sleep(left < 5000 ? left + 100 : 0);
        long now = System.currentTimeMillis();
        assertEquals("Today", HeroFeed.formatDayLabel(now));
        assertEquals("Tomorrow", HeroFeed.formatDayLabel(now + day));
        assertEquals("Yesterday", HeroFeed.formatDayLabel(now - day));
        // Three days out, the label is the weekday's full name in US English.
        assertEquals(new SimpleDateFormat("EEEE", Locale.US).format(now + 3 * day), HeroFeed.formatDayLabel(now + 3 * day));
        // 6 × 60 + 45 = 405 minutes after midnight.
        assertEquals(405, HeroFeed.timeToMinutes("2024-06-01T06:45"));
    }
}
