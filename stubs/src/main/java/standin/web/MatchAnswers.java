// Part of the plain web stand-in (see StandInWeb): the football scoreboards. Fixtures come from a
// round-robin over each league's teams and the day; state, clock and score come from the kick-off
// time and the present moment, so a match goes from upcoming to live to finished while one watches.
package standin.web;

import java.text.Normalizer;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static standin.web.StandInWeb.mix;
import static standin.web.StandInWeb.obj;
import static standin.web.StandInWeb.unit;

public final class MatchAnswers {
    static final String LOGO_HOST = "https://espncdn.com/logos/";
    static final String WORLD = "Argentina,Brazil,France,Spain,England,Germany,Portugal,Netherlands,Morocco,Saudi Arabia,Japan,Mexico";
    static final String EUROPE = "Spain,England,France,Germany,Portugal,Netherlands,Italy,Belgium,Croatia,Switzerland,Denmark,Poland";
    static final String AMERICAS = "Argentina,Brazil,Uruguay,Colombia,Mexico,United States,Chile,Ecuador";
    static final String ASIA = "Saudi Arabia,Iraq,Iran,Jordan,Qatar,United Arab Emirates,Japan,South Korea,Australia,Oman,Kuwait,Bahrain";
    static final DateTimeFormatter KICK_OFF = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm'Z'", Locale.US);

    /** The teams of a league code, or null for a code this stand-in does not know. */
    static String roster(String code) {
        switch (code) {
            case "fifa.world": return WORLD;
            case "uefa.euro": case "uefa.nations": case "fifa.worldq.uefa": return EUROPE;
            case "conmebol.america": return AMERICAS;
            case "fifa.worldq.afc": case "afc.asian.cup": return ASIA;
            case "fifa.friendly": return "Egypt,Algeria,Tunisia,Morocco,Brazil,Argentina,Syria,Palestine";
            case "uefa.champions": return "Real Madrid,Manchester City,Bayern Munich,Paris Saint-Germain,Internazionale,"
                    + "Benfica,Porto,Celtic,Ajax,PSV Eindhoven,Arsenal,Barcelona";
            case "esp.1": return "Real Madrid,Barcelona,Atl\u00e9tico Madrid,Sevilla,Valencia,Villarreal,Real Sociedad,"
                    + "Real Betis,Girona,Getafe";
            case "eng.1": return "Arsenal,Chelsea,Liverpool,Manchester City,Manchester United,Tottenham Hotspur,"
                    + "Newcastle United,Aston Villa,Everton,Brentford";
            case "ita.1": return "Juventus,Internazionale,AC Milan,Napoli,AS Roma,Lazio,Atalanta,Fiorentina";
            case "ger.1": return "Bayern Munich,Borussia Dortmund,Bayer Leverkusen,RB Leipzig,Eintracht Frankfurt,"
                    + "VfB Stuttgart,VfL Wolfsburg,Borussia M\u00f6nchengladbach";
            case "fra.1": return "Paris Saint-Germain,Marseille,AS Monaco,Lyon,Lille,Nice,Lens,Rennes";
            default: return null;
        }
    }

    /** Whether a league plays on a day: tournaments in their summer (or winter) weeks, the rest by weekday. */
    static boolean plays(String code, LocalDate d) {
        int y = d.getYear(), m = d.getMonthValue(), md = m * 100 + d.getDayOfMonth();
        DayOfWeek w = d.getDayOfWeek();
        switch (code) {
            case "fifa.world": return y % 4 == 2 && md >= 611 && md <= 719;
            case "uefa.euro": return y % 4 == 0 && md >= 614 && md <= 714;
            case "conmebol.america": return y % 4 == 0 && md >= 620 && md <= 714;
            case "afc.asian.cup": return y % 4 == 3 && md >= 112 && md <= 210;
            case "fifa.worldq.afc": case "fifa.worldq.uefa": case "uefa.nations":
                // The international windows, early in March, June, September, October and November.
                return (m == 3 || m == 6 || m >= 9) && d.getDayOfMonth() >= 4 && d.getDayOfMonth() <= 12
                        && (mix(code, d) & 1) == 0;
            case "fifa.friendly": return w == DayOfWeek.THURSDAY;
            case "uefa.champions": return w == DayOfWeek.TUESDAY || w == DayOfWeek.WEDNESDAY;
            default: return w == DayOfWeek.FRIDAY || w == DayOfWeek.SATURDAY || w == DayOfWeek.SUNDAY
                    || w == DayOfWeek.MONDAY;
        }
    }

    static boolean nations(String code) {
        return code.startsWith("fifa.") || code.startsWith("conmebol.") || code.startsWith("afc.")
                || code.equals("uefa.euro") || code.equals("uefa.nations");
    }

    /** The scoreboard of one league for the asked day (yyyyMMdd), or for today (UTC) when none is asked. */
    static StandInWeb.Answer scoreboard(String code, String dates) {
        String roster = roster(code);
        if (roster == null) return StandInWeb.Answer.error(404, "unknown league " + code);
        LocalDate day;
        try {
            day = dates == null ? LocalDate.now(ZoneOffset.UTC) : LocalDate.parse(dates, DateTimeFormatter.BASIC_ISO_DATE);
        } catch (DateTimeParseException e) {
            throw new IllegalArgumentException("bad dates " + dates);
        }
        List<String> calendar = new ArrayList<>();
        for (LocalDate d = day.minusDays(14); !d.isAfter(day.plusDays(14)); d = d.plusDays(1)) {
            if (plays(code, d)) calendar.add(d + "T07:00Z");
        }
        List<Object> logos = List.of(
                obj("href", LOGO_HOST + "leagues/500/" + code + ".png", "width", 500, "height", 500, "rel", List.of("full", "default")),
                obj("href", LOGO_HOST + "leagues/500-dark/" + code + ".png", "width", 500, "height", 500, "rel", List.of("full", "dark")));
        return StandInWeb.Answer.json(obj(
                "leagues", List.of(obj("id", Math.floorMod(mix("league", code), 900L) + 100, "slug", code,
                        "logos", logos, "calendar", calendar)),
                "day", obj("date", day.toString()),
                "events", events(code, roster.split(","), day, System.currentTimeMillis())));
    }

    /** Two or three matches of the day's round: the circle method pairs every team once a round. */
    static List<Object> events(String code, String[] teams, LocalDate d, long now) {
        List<Object> events = new ArrayList<>();
        if (!plays(code, d)) return events;
        int n = teams.length;
        long epochDay = d.toEpochDay();
        int round = (int) Math.floorMod(epochDay, (long) n - 1);
        int[] order = new int[n];
        for (int i = 1; i < n; i++) order[i] = 1 + (i - 1 + round) % (n - 1);
        int games = 2 + (int) Math.floorMod(mix(code, epochDay), 2L);
        int firstKick = 12 * 60 + 30 * (int) Math.floorMod(mix(code), 4L);
        for (int k = 0; k < games; k++) {
            String home = teams[order[k]], away = teams[order[n - 1 - k]];
            if ((round + k) % 2 == 1) {
                String t = home;
                home = away;
                away = t;
            }
            long kick = d.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli() + (firstKick + 150L * k) * 60000;
            String id = Long.toString(600_000 + Math.floorMod(mix(code, epochDay, k), 9_000_000L));
            long minutes = Math.floorDiv(now - kick, 60000);
            String state = minutes < 0 ? "pre" : minutes < 110 ? "in" : "post";
            // Forty-five minutes a half, fifteen at half time, and a few added at the end.
            int played = minutes < 0 ? 0 : minutes < 45 ? (int) minutes : minutes < 60 ? 45 : minutes < 105 ? (int) minutes - 15 : 90;
            String clock = state.equals("pre") ? "0'" : state.equals("post") ? "FT" : minutes < 45 ? (minutes + 1) + "'"
                    : minutes < 60 ? "HT" : minutes < 105 ? (minutes - 14) + "'" : "90'+" + (minutes - 104) + "'";
            boolean flags = nations(code);
            events.add(obj("id", id, "date", KICK_OFF.format(java.time.Instant.ofEpochMilli(kick).atOffset(ZoneOffset.UTC)),
                    "name", away + " at " + home,
                    "competitions", List.of(obj("id", id, "competitors", List.of(
                            competitor(id, "home", home, played, flags), competitor(id, "away", away, played, flags)))),
                    "status", obj("displayClock", clock, "type", obj("state", state, "completed", state.equals("post"))),
                    "links", List.of(obj("rel", List.of("summary", "desktop", "event"),
                            "href", "https://www.espn.com/soccer/match/_/gameId/" + id))));
        }
        return events;
    }

    /** One side: its goals are those of its scoring minutes already played. */
    static Object competitor(String matchId, String side, String name, int played, boolean flag) {
        int goals = 0, chances = (int) Math.floor(Math.pow(unit(matchId, side), 1.6) * 5);
        for (int j = 0; j < chances; j++) if (1 + (int) (unit(matchId, side, j) * 90) <= played) goals++;
        int id = teamId(name);
        return obj("id", Integer.toString(id), "homeAway", side, "score", Integer.toString(goals),
                "team", obj("id", Integer.toString(id), "displayName", name, "abbreviation", abbreviation(name),
                        "color", String.format("%06x", teamColor(id)),
                        "logo", LOGO_HOST + (flag ? "countries" : "teams") + "/500/" + id + ".png"));
    }

    static int teamId(String name) {
        return (int) Math.floorMod(mix("team", name), 90_000L) + 100;
    }

    /** The team's colour (RGB); its logo is drawn in the same colour. */
    static int teamColor(long id) {
        return java.awt.Color.HSBtoRGB((float) unit("hue", id), 0.75f, 0.85f) & 0xFFFFFF;
    }

    /** Three letters: the first three of a one-word name, else the first word's initial and two of the last. */
    static String abbreviation(String name) {
        String plain = Normalizer.normalize(name, Normalizer.Form.NFD).replaceAll("[^A-Za-z ]", "");
        String[] words = plain.split(" ");
        String s = words.length == 1 ? plain : words[0].charAt(0) + words[words.length - 1];
        return s.substring(0, Math.min(3, s.length())).toUpperCase(Locale.ROOT);
    }
}
