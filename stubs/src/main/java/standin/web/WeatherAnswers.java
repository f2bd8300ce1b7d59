// Part of the plain web stand-in (see StandInWeb): the location look-up, the forecast, the air
// quality and the place-name search. Values come from a small climate model of latitude, longitude,
// season and hour, and from the sun's position; nothing is measured.
package standin.web;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static standin.web.StandInWeb.mix;
import static standin.web.StandInWeb.obj;
import static standin.web.StandInWeb.round1;
import static standin.web.StandInWeb.unit;

public final class WeatherAnswers {
    /**
     * The places the location look-up hands out and the name search finds: name, ISO country code,
     * latitude, longitude. One name is in two countries, so the search's country pick matters.
     */
    static final Object[][] PLACES = {
            {"Riyadh", "SA", 24.7136, 46.6753}, {"Jeddah", "SA", 21.5433, 39.1728},
            {"Cairo", "EG", 30.0444, 31.2357}, {"Alexandria", "US", 38.8048, -77.0469},
            {"Alexandria", "EG", 31.2001, 29.9187}, {"Dubai", "AE", 25.2048, 55.2708},
            {"Kuwait City", "KW", 29.3759, 47.9774}, {"Doha", "QA", 25.2854, 51.531},
            {"Amman", "JO", 31.9454, 35.9284}, {"Casablanca", "MA", 33.5731, -7.5898},
            {"London", "GB", 51.5072, -0.1276}, {"Madrid", "ES", 40.4168, -3.7038},
            {"Oslo", "NO", 59.9139, 10.7522}};
    static final DateTimeFormatter ISO_MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm", Locale.US);

    /** The place of a client address: the same address always gets the same place. */
    static StandInWeb.Answer where(String client) {
        Object[] p = PLACES[(int) Math.floorMod(mix(client), (long) PLACES.length)];
        return StandInWeb.Answer.json(obj("ip", client, "lat", p[2], "lon", p[3], "city", p[0], "country", p[1]));
    }

    /** The hot dry belt from the Atlantic coast of Africa to the Gulf: warmer, clearer and dustier. */
    static boolean desert(double lat, double lon) {
        return lat >= 12 && lat <= 36 && lon >= -17 && lon <= 60;
    }

    /** Air temperature at a local time (seconds, local clock read as UTC): season, hour and a daily swing. */
    static double temperature(double lat, double lon, long t) {
        double day = t / 86400.0;
        double yearDay = LocalDateTime.ofEpochSecond(t, 0, ZoneOffset.UTC).getDayOfYear();
        // Warmest near 15 July in the north and mid-January in the south.
        double season = Math.cos(2 * Math.PI * (yearDay - 196) / 365.25) * (lat >= 0 ? 1 : -1);
        double mean = 27 - 0.3 * Math.abs(lat) + season * 0.2 * Math.abs(lat) + (desert(lat, lon) ? 3 + 5 * season : 0);
        double hour = (t % 86400) / 3600.0;
        double daily = 5 * Math.cos(2 * Math.PI * (hour - 15) / 24);
        long d = (long) Math.floor(day);
        double f = day - d;
        // Day-to-day weather, blended across midnight so the curve has no step.
        double swing = 6 * ((1 - f) * unit(place(lat, lon), d) + f * unit(place(lat, lon), d + 1) - 0.5);
        return round1(mean + daily + swing);
    }

    static String place(double lat, double lon) {
        return Math.round(lat * 10) + "," + Math.round(lon * 10);
    }

    /** A WMO weather code for the three-hour block holding t: mostly the day's weather, partly the block's. */
    static int weatherCode(double lat, double lon, long t) {
        double r = 100 * (0.7 * unit(place(lat, lon), "sky", Math.floorDiv(t, 86400))
                + 0.3 * unit(place(lat, lon), "sky", Math.floorDiv(t, 10800)));
        if (r < 38) return 0;
        if (r < 52) return 1;
        if (r < 64) return 2;
        if (r < 74) return 3;
        if (r < 77) return desert(lat, lon) ? 1 : 45;
        if (desert(lat, lon) && r < 96) return 2;
        int code = r < 82 ? 53 : r < 92 ? 63 : r < 95 ? 80 : 95;
        if (code != 95 && temperature(lat, lon, t) < 1) code = code == 80 ? 85 : 73;
        return code;
    }

    /** Sunrise and sunset (local seconds) of the day starting at dayStart, from the sun's declination. */
    static long[] sun(double lat, double lon, long dayStart, int offset) {
        int yearDay = LocalDateTime.ofEpochSecond(dayStart, 0, ZoneOffset.UTC).getDayOfYear();
        double decl = Math.toRadians(23.44) * Math.sin(2 * Math.PI * (284 + yearDay) / 365.0);
        double cosH = -Math.tan(Math.toRadians(lat)) * Math.tan(decl);
        // Past the polar circles the sun stays up (or down): the half-day is clamped to 12 h (or 0).
        double halfDay = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosH)))) * 240;
        double noon = 12 * 3600 + (offset / 3600.0 * 15 - lon) * 240;
        long rise = Math.max(0, Math.round((noon - halfDay) / 60) * 60);
        long set = Math.min(86340, Math.round((noon + halfDay) / 60) * 60);
        return new long[]{dayStart + rise, dayStart + set};
    }

    static String iso(long localSeconds) {
        return LocalDateTime.ofEpochSecond(localSeconds, 0, ZoneOffset.UTC).format(ISO_MINUTE);
    }

    /** One variable of the current or hourly block, by its name in the request. */
    static Object value(String name, double lat, double lon, long t, int offset) {
        switch (name) {
            case "temperature_2m": return temperature(lat, lon, t);
            case "weather_code": return weatherCode(lat, lon, t);
            case "is_day": {
                long[] s = sun(lat, lon, t - Math.floorMod(t, 86400), offset);
                return t >= s[0] && t < s[1] ? 1 : 0;
            }
            default: throw new IllegalArgumentException("unknown variable " + name);
        }
    }

    /** One variable of the daily block for the day starting at dayStart. */
    static Object dailyValue(String name, double lat, double lon, long dayStart, int offset) {
        switch (name) {
            case "sunrise": return iso(sun(lat, lon, dayStart, offset)[0]);
            case "sunset": return iso(sun(lat, lon, dayStart, offset)[1]);
            case "temperature_2m_max":
            case "temperature_2m_min": {
                double hi = -999, lo = 999;
                for (int h = 0; h < 24; h++) {
                    double v = temperature(lat, lon, dayStart + h * 3600L);
                    hi = Math.max(hi, v);
                    lo = Math.min(lo, v);
                }
                return name.endsWith("max") ? hi : lo;
            }
            default: throw new IllegalArgumentException("unknown daily variable " + name);
        }
    }

    /** Serves exactly the current, hourly and daily variables the request names, for its coordinates. */
    static StandInWeb.Answer forecast(Map<String, String> q) {
        double lat = Double.parseDouble(q.get("latitude")), lon = Double.parseDouble(q.get("longitude"));
        int days = Math.max(1, Math.min(16, Integer.parseInt(q.getOrDefault("forecast_days", "7"))));
        // "auto" gives the place's own clock; here that is the hour zone of its longitude.
        int offset = "auto".equals(q.get("timezone")) ? (int) Math.round(lon / 15) * 3600 : 0;
        long now = Instant.now().getEpochSecond() + offset;
        long dayStart = now - Math.floorMod(now, 86400);
        Map<String, Object> out = obj("latitude", lat, "longitude", lon, "utc_offset_seconds", offset,
                "timezone", offset == 0 ? "GMT" : String.format(Locale.US, "GMT%+d", offset / 3600),
                "elevation", Math.round(unit(place(lat, lon), "height") * 900));
        if (q.containsKey("current")) {
            long t = now - Math.floorMod(now, 900);
            Map<String, Object> current = obj("time", iso(t), "interval", 900);
            for (String name : q.get("current").split(",")) current.put(name, value(name, lat, lon, t, offset));
            out.put("current", current);
        }
        if (q.containsKey("hourly")) {
            Map<String, Object> hourly = obj();
            List<String> times = new ArrayList<>();
            for (int h = 0; h < 24 * days; h++) times.add(iso(dayStart + h * 3600L));
            hourly.put("time", times);
            for (String name : q.get("hourly").split(",")) {
                List<Object> column = new ArrayList<>();
                for (int h = 0; h < 24 * days; h++) column.add(value(name, lat, lon, dayStart + h * 3600L, offset));
                hourly.put(name, column);
            }
            out.put("hourly", hourly);
        }
        if (q.containsKey("daily")) {
            Map<String, Object> daily = obj();
            List<String> dates = new ArrayList<>();
            for (int d = 0; d < days; d++) dates.add(iso(dayStart + d * 86400L).substring(0, 10));
            daily.put("time", dates);
            for (String name : q.get("daily").split(",")) {
                List<Object> column = new ArrayList<>();
                for (int d = 0; d < days; d++) column.add(dailyValue(name, lat, lon, dayStart + d * 86400L, offset));
                daily.put(name, column);
            }
            out.put("daily", daily);
        }
        return StandInWeb.Answer.json(out);
    }

    /** Current dust in micrograms a cubic metre: high and often above 150 in the dry belt on windy days, low elsewhere. */
    static StandInWeb.Answer airQuality(Map<String, String> q) {
        double lat = Double.parseDouble(q.get("latitude")), lon = Double.parseDouble(q.get("longitude"));
        long now = Instant.now().getEpochSecond();
        long t = now - Math.floorMod(now, 3600);
        Map<String, Object> current = obj("time", iso(t), "interval", 3600);
        for (String name : q.getOrDefault("current", "").split(",")) {
            if (name.isEmpty()) continue;
            if (!name.equals("dust")) throw new IllegalArgumentException("unknown variable " + name);
            double u = unit(place(lat, lon), "wind", Math.floorDiv(t, 21600));
            current.put(name, round1(desert(lat, lon) ? 30 + 400 * u * u : 2 + 20 * u));
        }
        return StandInWeb.Answer.json(obj("latitude", lat, "longitude", lon, "utc_offset_seconds", 0,
                "timezone", "GMT", "current", current));
    }

    /** Places whose name starts with the asked name; in Arabic the name is spelled in Arabic letters. */
    static StandInWeb.Answer geocode(Map<String, String> q) {
        String name = q.getOrDefault("name", "").trim().toLowerCase(Locale.ROOT);
        int count = Integer.parseInt(q.getOrDefault("count", "10"));
        boolean arabic = "ar".equals(q.get("language"));
        List<Object> results = new ArrayList<>();
        for (Object[] p : PLACES) {
            String english = (String) p[0];
            if (name.length() < 2 || !english.toLowerCase(Locale.ROOT).startsWith(name) || results.size() >= count) continue;
            results.add(obj("id", Math.floorMod(mix(english, p[1]), 9_000_000L) + 100_000, "name",
                    arabic ? arabicLetters(english) : english, "latitude", p[2], "longitude", p[3],
                    "country_code", p[1]));
        }
        // No match: the answer has no "results" at all, as the parser expects.
        return StandInWeb.Answer.json(results.isEmpty() ? obj("generationtime_ms", 0.2)
                : obj("results", results, "generationtime_ms", 0.4));
    }

    /** A letter-by-letter Arabic spelling of a Latin name, so the search answers any place in Arabic. */
    static String arabicLetters(String latin) {
        String[][] pairs = {{"sh", "\u0634"}, {"kh", "\u062e"}, {"th", "\u062b"}, {"gh", "\u063a"},
                {"ch", "\u062a\u0634"}, {"dh", "\u0630"}};
        // a to z, one spelling each (x takes two letters).
        String[] letters = ("\u0627 \u0628 \u0643 \u062f \u064a \u0641 \u063a \u0647 \u064a \u062c \u0643 \u0644 \u0645"
                + " \u0646 \u0648 \u0628 \u0642 \u0631 \u0633 \u062a \u0648 \u0641 \u0648 \u0643\u0633 \u064a \u0632").split(" ");
        StringBuilder sb = new StringBuilder();
        String s = latin.toLowerCase(Locale.ROOT);
        outer:
        for (int i = 0; i < s.length(); i++) {
            for (String[] p : pairs) {
                if (s.startsWith(p[0], i)) {
                    sb.append(p[1]);
                    i++;
                    continue outer;
                }
            }
            char c = s.charAt(i);
            sb.append(c >= 'a' && c <= 'z' ? letters[c - 'a'] : String.valueOf(c));
        }
        return sb.toString();
    }
}
