/*
 * Produces the ContentItem list for one wallpaper row, with the source chosen by kind. Kind 0
 * queries a soccer scoreboard for each configured league, ranks the matches that start between
 * yesterday's midnight and the end of tomorrow, and builds up to eight match items through
 * buildMatch. Kind 1 reads a top-10 page and its sub-pages and turns regex row matches into items.
 * Every other kind takes a weather path that finds a location, reads a forecast and a dust level,
 * and returns one weather item. The constructor fills input, cache and names with kind-specific
 * types that load, mergeFeeds and fetchFeed cast back, so an instance only works for the kind it
 * was built with; the weather path also reuses cache and names as a per-city lookup cache and
 * shares its location across instances through UtilsKt.
 */
package app.wallpaper;

import android.graphics.Color;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.Pair;
import kotlin.Triple;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public final class HeroFeed {
    /**
     * Drives both the constructor and load: 0 yields match items from the league list, 1 merges
     * the top-10 feeds, and every other value falls to the weather branch of load. The constructor
     * gives kind 2 a null input and gives every kind other than 1 and 2 the league list.
     */
    public final int kind;
    /**
     * Kind 1 holds the feed base URL here and kind 2 holds null. The other kinds hold the league
     * list, which load casts to List<LeagueEntry>.
     */
    public final Object input;
    /**
     * Its meaning depends on kind. For kind 1 it holds a ValueMapper. For kind 2 it holds the last
     * city title sent to the name lookup in load, starting as the empty string. For the remaining
     * kinds it is a team-name map that buildMatch consults only after names and that never raises
     * a match's rank.
     */
    public Object cache;
    /**
     * Its meaning depends on kind. For kind 1 it is the row Regex that fetchFeed casts to. For
     * kind 2 it is the cached lookup result for the city title held in cache. For the remaining
     * kinds it is the primary team-name map: a team found here adds 30 to its match's rank in
     * load, and its translation wins over cache in buildMatch.
     */
    public Object names;

    public HeroFeed(int kind) {
        this.kind = kind;
        switch (kind) {
            case 1: {
                ValueMapper mapper = new ValueMapper(4);
                // Stored without a trailing slash, because mergeFeeds appends sub-paths such as
                // /tv directly and checks that the base ends with top10 before adding the
                // non-English paths.
                input = "https://www.netflix.com/tudum/top10";
                cache = mapper;
                // Compiled once here, so every fetchFeed call on this instance reuses the same
                // pattern instead of building a new one per request.
                names = new Regex(TopTenPage.ROW_PATTERN);
                return;
            }
            // Both start as empty strings. Any non-empty city title therefore differs from cache
            // on the first weather call, which forces one name lookup before anything is cached.
            case 2:
                input = null;
                cache = "";
                names = "";
                return;
            default:
                // Each entry carries the key used in the scoreboard path, two display labels
                // passed to Localizer.localize, a base rank weight and a flag. When the flag is
                // true, load keeps that league's matches even if neither team is in names; when it
                // is false, a match needs at least one listed team.
                input = CollectionsKt.listOf(new LeagueEntry[]{
                        new LeagueEntry("fifa.world", "World Cup",
                                "\u0643\u0623\u0633 \u0627\u0644\u0639\u0627\u0644\u0645", 90, true),
                        new LeagueEntry("uefa.euro", "Euro",
                                "\u0643\u0623\u0633 \u0623\u0645\u0645 \u0623\u0648\u0631\u0648\u0628\u0627", 80, true),
                        new LeagueEntry("conmebol.america", "Copa Am\u00e9rica",
                                "\u0643\u0648\u0628\u0627 \u0623\u0645\u0631\u064a\u0643\u0627", 70, true),
                        new LeagueEntry("uefa.champions", "Champions League",
                                "\u062f\u0648\u0631\u064a \u0623\u0628\u0637\u0627\u0644 \u0623\u0648\u0631\u0648\u0628\u0627",
                                60, false),
                        new LeagueEntry("fifa.worldq.afc", "World Cup Qualifiers",
                                "\u062a\u0635\u0641\u064a\u0627\u062a \u0643\u0623\u0633 \u0627\u0644\u0639\u0627\u0644\u0645",
                                55, false),
                        new LeagueEntry("afc.asian.cup", "Asian Cup", "\u0643\u0623\u0633 \u0622\u0633\u064a\u0627", 55, false),
                        new LeagueEntry("uefa.nations", "Nations League",
                                "\u062f\u0648\u0631\u064a \u0627\u0644\u0623\u0645\u0645 \u0627\u0644\u0623\u0648\u0631\u0648\u0628\u064a\u0629",
                                40, false),
                        new LeagueEntry("fifa.worldq.uefa", "World Cup Qualifiers",
                                "\u062a\u0635\u0641\u064a\u0627\u062a \u0643\u0623\u0633 \u0627\u0644\u0639\u0627\u0644\u0645",
                                40, false),
                        new LeagueEntry("fifa.friendly", "Friendly",
                                "\u0645\u0628\u0627\u0631\u0627\u0629 \u0648\u062f\u064a\u0629", 20, false),
                        new LeagueEntry("esp.1", "LaLiga",
                                "\u0627\u0644\u062f\u0648\u0631\u064a \u0627\u0644\u0625\u0633\u0628\u0627\u0646\u064a", 35,
                                false),
                        new LeagueEntry("eng.1", "Premier League",
                                "\u0627\u0644\u062f\u0648\u0631\u064a \u0627\u0644\u0625\u0646\u0643\u0644\u064a\u0632\u064a",
                                35, false),
                        new LeagueEntry("ita.1", "Serie A",
                                "\u0627\u0644\u062f\u0648\u0631\u064a \u0627\u0644\u0625\u064a\u0637\u0627\u0644\u064a", 30,
                                false),
                        new LeagueEntry("ger.1", "Bundesliga",
                                "\u0627\u0644\u062f\u0648\u0631\u064a \u0627\u0644\u0623\u0644\u0645\u0627\u0646\u064a", 30,
                                false),
                        new LeagueEntry("fra.1", "Ligue 1",
                                "\u0627\u0644\u062f\u0648\u0631\u064a \u0627\u0644\u0641\u0631\u0646\u0633\u064a", 25, false)});
                // Secondary translations. buildMatch falls back to this map only when names has no
                // entry for a team, and teams found only here add nothing to a match's rank.
                cache = MapsKt.mapOf(new Pair("Brighton & Hove Albion", "\u0628\u0631\u0627\u064a\u062a\u0648\u0646"),
                        new Pair("Aston Villa", "\u0623\u0633\u062a\u0648\u0646 \u0641\u064a\u0644\u0627"),
                        new Pair("West Ham United", "\u0648\u0633\u062a \u0647\u0627\u0645"),
                        new Pair("Everton", "\u0625\u064a\u0641\u0631\u062a\u0648\u0646"),
                        new Pair("Nottingham Forest",
                                "\u0646\u0648\u062a\u0646\u063a\u0647\u0627\u0645 \u0641\u0648\u0631\u0633\u062a"),
                        new Pair("Crystal Palace",
                                "\u0643\u0631\u064a\u0633\u062a\u0627\u0644 \u0628\u0627\u0644\u0627\u0633"),
                        new Pair("Fulham", "\u0641\u0648\u0644\u0647\u0627\u0645"),
                        new Pair("Brentford", "\u0628\u0631\u064a\u0646\u062a\u0641\u0648\u0631\u062f"),
                        new Pair("AFC Bournemouth", "\u0628\u0648\u0631\u0646\u0645\u0648\u062b"),
                        new Pair("Wolverhampton Wanderers",
                                "\u0648\u0648\u0644\u0641\u0631\u0647\u0627\u0645\u0628\u062a\u0648\u0646"),
                        new Pair("Leeds United", "\u0644\u064a\u062f\u0632 \u064a\u0648\u0646\u0627\u064a\u062a\u062f"),
                        new Pair("Burnley", "\u0628\u064a\u0631\u0646\u0644\u064a"),
                        new Pair("Sunderland", "\u0633\u0646\u062f\u0631\u0644\u0627\u0646\u062f"),
                        new Pair("Sevilla", "\u0625\u0634\u0628\u064a\u0644\u064a\u0629"),
                        new Pair("Valencia", "\u0641\u0627\u0644\u0646\u0633\u064a\u0627"),
                        new Pair("Villarreal", "\u0641\u064a\u0627\u0631\u064a\u0627\u0644"),
                        new Pair("Real Sociedad",
                                "\u0631\u064a\u0627\u0644 \u0633\u0648\u0633\u064a\u062f\u0627\u062f"),
                        new Pair("Athletic Club",
                                "\u0623\u062a\u0644\u062a\u064a\u0643 \u0628\u0644\u0628\u0627\u0648"),
                        new Pair("Real Betis", "\u0631\u064a\u0627\u0644 \u0628\u064a\u062a\u064a\u0633"),
                        new Pair("Girona", "\u062c\u064a\u0631\u0648\u0646\u0627"),
                        new Pair("Celta Vigo", "\u0633\u064a\u0644\u062a\u0627 \u0641\u064a\u063a\u0648"),
                        new Pair("Osasuna", "\u0623\u0648\u0633\u0627\u0633\u0648\u0646\u0627"),
                        new Pair("Getafe", "\u062e\u064a\u062a\u0627\u0641\u064a"),
                        new Pair("Mallorca", "\u0645\u0627\u064a\u0648\u0631\u0643\u0627"),
                        new Pair("Rayo Vallecano",
                                "\u0631\u0627\u064a\u0648 \u0641\u0627\u064a\u0643\u0627\u0646\u0648"),
                        new Pair("Lazio", "\u0644\u0627\u062a\u0633\u064a\u0648"),
                        new Pair("Atalanta", "\u0623\u062a\u0627\u0644\u0627\u0646\u062a\u0627"),
                        new Pair("Fiorentina", "\u0641\u064a\u0648\u0631\u0646\u062a\u064a\u0646\u0627"),
                        new Pair("Bologna", "\u0628\u0648\u0644\u0648\u0646\u064a\u0627"),
                        new Pair("Torino", "\u062a\u0648\u0631\u064a\u0646\u0648"),
                        new Pair("RB Leipzig", "\u0644\u0627\u064a\u0628\u0632\u064a\u063a"),
                        new Pair("Eintracht Frankfurt",
                                "\u0622\u064a\u0646\u062a\u0631\u0627\u062e\u062a \u0641\u0631\u0627\u0646\u0643\u0641\u0648\u0631\u062a"),
                        new Pair("VfB Stuttgart", "\u0634\u062a\u0648\u062a\u063a\u0627\u0631\u062a"),
                        new Pair("Borussia M\u00f6nchengladbach",
                                "\u0645\u0648\u0646\u0634\u0646\u063a\u0644\u0627\u062f\u0628\u0627\u062e"),
                        new Pair("VfL Wolfsburg", "\u0641\u0648\u0644\u0641\u0633\u0628\u0648\u0631\u063a"),
                        new Pair("AS Monaco", "\u0645\u0648\u0646\u0627\u0643\u0648"),
                        new Pair("Lyon", "\u0644\u064a\u0648\u0646"), new Pair("Lille", "\u0644\u064a\u0644"),
                        new Pair("Nice", "\u0646\u064a\u0633"), new Pair("Lens", "\u0644\u0627\u0646\u0633"),
                        new Pair("Rennes", "\u0631\u064a\u0646"),
                        new Pair("Benfica", "\u0628\u0646\u0641\u064a\u0643\u0627"),
                        new Pair("Porto", "\u0628\u0648\u0631\u062a\u0648"),
                        new Pair("Sporting CP",
                                "\u0633\u0628\u0648\u0631\u062a\u064a\u0646\u063a \u0644\u0634\u0628\u0648\u0646\u0629"),
                        new Pair("PSV Eindhoven", "\u0622\u064a\u0646\u062f\u0647\u0648\u0641\u0646"),
                        new Pair("Ajax", "\u0623\u064a\u0627\u0643\u0633"),
                        new Pair("Celtic", "\u0633\u064a\u0644\u062a\u0643"),
                        new Pair("Galatasaray", "\u063a\u0644\u0637\u0629 \u0633\u0631\u0627\u064a"),
                        new Pair("Club Brugge", "\u0643\u0644\u0648\u0628 \u0628\u0631\u0648\u062c"),
                        new Pair("Shakhtar Donetsk", "\u0634\u0627\u062e\u062a\u0627\u0631"),
                        new Pair("Red Bull Salzburg", "\u0633\u0627\u0644\u0632\u0628\u0648\u0631\u063a"),
                        new Pair("Iran", "\u0625\u064a\u0631\u0627\u0646"),
                        new Pair("Jordan", "\u0627\u0644\u0623\u0631\u062f\u0646"),
                        new Pair("Qatar", "\u0642\u0637\u0631"),
                        new Pair("United Arab Emirates", "\u0627\u0644\u0625\u0645\u0627\u0631\u0627\u062a"),
                        new Pair("Kuwait", "\u0627\u0644\u0643\u0648\u064a\u062a"),
                        new Pair("Oman", "\u0639\u064f\u0645\u0627\u0646"),
                        new Pair("Bahrain", "\u0627\u0644\u0628\u062d\u0631\u064a\u0646"),
                        new Pair("Syria", "\u0633\u0648\u0631\u064a\u0627"),
                        new Pair("Palestine", "\u0641\u0644\u0633\u0637\u064a\u0646"),
                        new Pair("Japan", "\u0627\u0644\u064a\u0627\u0628\u0627\u0646"),
                        new Pair("South Korea",
                                "\u0643\u0648\u0631\u064a\u0627 \u0627\u0644\u062c\u0646\u0648\u0628\u064a\u0629"),
                        new Pair("Australia", "\u0623\u0633\u062a\u0631\u0627\u0644\u064a\u0627"),
                        new Pair("Egypt", "\u0645\u0635\u0631"),
                        new Pair("Algeria", "\u0627\u0644\u062c\u0632\u0627\u0626\u0631"),
                        new Pair("Tunisia", "\u062a\u0648\u0646\u0633"),
                        new Pair("Mexico", "\u0627\u0644\u0645\u0643\u0633\u064a\u0643"),
                        new Pair("United States", "\u0623\u0645\u0631\u064a\u0643\u0627"),
                        new Pair("Colombia", "\u0643\u0648\u0644\u0648\u0645\u0628\u064a\u0627"),
                        new Pair("Switzerland", "\u0633\u0648\u064a\u0633\u0631\u0627"),
                        new Pair("Denmark", "\u0627\u0644\u062f\u0646\u0645\u0627\u0631\u0643"),
                        new Pair("Poland", "\u0628\u0648\u0644\u0646\u062f\u0627"),
                        new Pair("Austria", "\u0627\u0644\u0646\u0645\u0633\u0627"),
                        new Pair("Scotland", "\u0627\u0633\u0643\u062a\u0644\u0646\u062f\u0627"),
                        new Pair("Wales", "\u0648\u064a\u0644\u0632"),
                        new Pair("Serbia", "\u0635\u0631\u0628\u064a\u0627"),
                        new Pair("Turkey", "\u062a\u0631\u0643\u064a\u0627"));
                // Primary translations, which also act as the set of favoured teams: each
                // participant found here adds 30 to the match rank. The accented and unaccented
                // spellings of one club map to the same value, so either form sent by the feed is
                // found.
                names = MapsKt.mapOf(new Pair("Real Madrid", "\u0631\u064a\u0627\u0644 \u0645\u062f\u0631\u064a\u062f"),
                        new Pair("Barcelona", "\u0628\u0631\u0634\u0644\u0648\u0646\u0629"),
                        new Pair("Atletico Madrid",
                                "\u0623\u062a\u0644\u062a\u064a\u0643\u0648 \u0645\u062f\u0631\u064a\u062f"),
                        new Pair("Atl\u00e9tico Madrid",
                                "\u0623\u062a\u0644\u062a\u064a\u0643\u0648 \u0645\u062f\u0631\u064a\u062f"),
                        new Pair("Manchester City",
                                "\u0645\u0627\u0646\u0634\u0633\u062a\u0631 \u0633\u064a\u062a\u064a"),
                        new Pair("Liverpool", "\u0644\u064a\u0641\u0631\u0628\u0648\u0644"),
                        new Pair("Arsenal", "\u0622\u0631\u0633\u0646\u0627\u0644"),
                        new Pair("Chelsea", "\u062a\u0634\u064a\u0644\u0633\u064a"),
                        new Pair("Manchester United",
                                "\u0645\u0627\u0646\u0634\u0633\u062a\u0631 \u064a\u0648\u0646\u0627\u064a\u062a\u062f"),
                        new Pair("Tottenham Hotspur", "\u062a\u0648\u062a\u0646\u0647\u0627\u0645"),
                        new Pair("Newcastle United", "\u0646\u064a\u0648\u0643\u0627\u0633\u0644"),
                        new Pair("Bayern Munich", "\u0628\u0627\u064a\u0631\u0646 \u0645\u064a\u0648\u0646\u062e"),
                        new Pair("Borussia Dortmund",
                                "\u0628\u0648\u0631\u0648\u0633\u064a\u0627 \u062f\u0648\u0631\u062a\u0645\u0648\u0646\u062f"),
                        new Pair("Bayer Leverkusen",
                                "\u0628\u0627\u064a\u0631 \u0644\u064a\u0641\u0631\u0643\u0648\u0632\u0646"),
                        new Pair("Juventus", "\u064a\u0648\u0641\u0646\u062a\u0648\u0633"),
                        new Pair("Internazionale", "\u0625\u0646\u062a\u0631 \u0645\u064a\u0644\u0627\u0646"),
                        new Pair("AC Milan", "\u0645\u064a\u0644\u0627\u0646"),
                        new Pair("Napoli", "\u0646\u0627\u0628\u0648\u0644\u064a"),
                        new Pair("AS Roma", "\u0631\u0648\u0645\u0627"),
                        new Pair("Paris Saint-Germain",
                                "\u0628\u0627\u0631\u064a\u0633 \u0633\u0627\u0646 \u062c\u064a\u0631\u0645\u0627\u0646"),
                        new Pair("Marseille", "\u0645\u0627\u0631\u0633\u064a\u0644\u064a\u0627"),
                        new Pair("Iraq", "\u0627\u0644\u0639\u0631\u0627\u0642"),
                        new Pair("Saudi Arabia", "\u0627\u0644\u0633\u0639\u0648\u062f\u064a\u0629"),
                        new Pair("Argentina", "\u0627\u0644\u0623\u0631\u062c\u0646\u062a\u064a\u0646"),
                        new Pair("Brazil", "\u0627\u0644\u0628\u0631\u0627\u0632\u064a\u0644"),
                        new Pair("France", "\u0641\u0631\u0646\u0633\u0627"),
                        new Pair("Spain", "\u0625\u0633\u0628\u0627\u0646\u064a\u0627"),
                        new Pair("England", "\u0625\u0646\u0643\u0644\u062a\u0631\u0627"),
                        new Pair("Germany", "\u0623\u0644\u0645\u0627\u0646\u064a\u0627"),
                        new Pair("Portugal", "\u0627\u0644\u0628\u0631\u062a\u063a\u0627\u0644"),
                        new Pair("Netherlands", "\u0647\u0648\u0644\u0646\u062f\u0627"),
                        new Pair("Italy", "\u0625\u064a\u0637\u0627\u0644\u064a\u0627"),
                        new Pair("Belgium", "\u0628\u0644\u062c\u064a\u0643\u0627"),
                        new Pair("Croatia", "\u0643\u0631\u0648\u0627\u062a\u064a\u0627"),
                        new Pair("Uruguay", "\u0627\u0644\u0623\u0648\u0631\u0648\u063a\u0648\u0627\u064a"),
                        new Pair("Morocco", "\u0627\u0644\u0645\u063a\u0631\u0628"));
                return;
        }
    }

    /**
     * Returns a relative label for today, tomorrow or yesterday, and otherwise the full weekday
     * name. Only DAY_OF_YEAR numbers are compared, so the year of the timestamp plays no part. For
     * example, a timestamp three days ahead falls through to the weekday name in the chosen
     * locale.
     */
    public static String formatDayLabel(long timestamp) {
        Calendar cal = Calendar.getInstance();
        int nowDay = cal.get(Calendar.DAY_OF_YEAR);

        // Adding 1 and then -2 leaves the calendar one day before now. This yields the day numbers
        // for tomorrow and yesterday from a single Calendar without creating a second instance.
        cal.add(Calendar.DAY_OF_YEAR, 1);
        int tomDay = cal.get(Calendar.DAY_OF_YEAR);

        cal.add(Calendar.DAY_OF_YEAR, -2);
        int yestDay = cal.get(Calendar.DAY_OF_YEAR);

        // setTimeInMillis replaces the shifted date entirely, so the earlier adds do not affect
        // itemDay.
        cal.setTimeInMillis(timestamp);
        int itemDay = cal.get(Calendar.DAY_OF_YEAR);

        if (itemDay == nowDay) {
            return Localizer.localize(
                    "Today",
                    "\u0627\u0644\u064a\u0648\u0645");
        } else if (itemDay == tomDay) {
            return Localizer.localize(
                    "Tomorrow",
                    "\u063a\u062f\u0627\u064b");
        } else if (itemDay == yestDay) {
            return Localizer.localize(
                    "Yesterday",
                    "\u0623\u0645\u0633");
        } else {
            // Arabic mode formats with the ar locale. If any translations are loaded, the device
            // locale is used; otherwise the weekday name comes out in US English.
            Locale locale;
            if (Localizer.isArabic()) {
                locale = new Locale("ar");
            } else if (!((Map) Localizer.translations).isEmpty()) {
                locale = Locale.getDefault();
            } else {
                locale = Locale.US;
            }
            SimpleDateFormat sdf = new SimpleDateFormat("EEEE", locale);
            return sdf.format(timestamp);
        }
    }

    /**
     * Builds the kind 1 list from up to four fetches. The first two run outside any try block, so
     * an exception from them leaves both mergeFeeds and load; only the two non-English fetches are
     * optional.
     */
    private final List<ContentItem> mergeFeeds() {
        List movies;
        List shows;
        List movies_ar = CollectionsKt.emptyList();
        List shows_ar = CollectionsKt.emptyList();

        String feedUrl = (String) this.input;

        movies = fetchFeed(feedUrl, "Movie");
        shows = fetchFeed(feedUrl + "/tv", "Series");

        // the non-English lists are optional
        try {
            // The extra lists exist only under a base URL ending in "top10". For any other base,
            // the initial empty list is kept.
            if (feedUrl.endsWith("top10")) {
                movies_ar = fetchFeed(feedUrl + "/films-non-english", "Movie");
            }
        } catch (Exception ex) {
        }

        try {
            if (feedUrl.endsWith("top10")) {
                shows_ar = fetchFeed(feedUrl + "/tv-non-english", "Series");
            }
        } catch (Exception ex) {
        }

        // Lists that were skipped or failed remain the initial empty lists, so interleaveRows
        // always receives four lists in the order movies, shows, non-English movies, non-English
        // shows.
        return com.zalletia.launcher.MainActivity.interleaveRows((List) CollectionsKt.listOf(new List[]{
                movies,
                shows,
                movies_ar,
                shows_ar
        }));
    }

    /**
     * Converts the time-of-day part of an ISO-like string to minutes after midnight, ignoring the
     * date and any seconds. The text after the first T (or the whole string if there is none) is
     * split on colons, and the first two fields are used. Example: ...T07:30 and 07:30:15 both
     * give 7*60+30 = 450. Fewer than two fields, or non-numeric fields, make it throw.
     */
    public static final int timeToMinutes(String iso) {
        String part = StringsKt.substringAfter(iso, 'T', iso);
        List bits = StringsKt.split(part, new char[]{':'}, false, 0);
        return (Integer.parseInt((String) bits.get(0)) * 60
                + Integer.parseInt((String) bits.get(1)));
    }

    /**
     * Reads the team's color field as hex without the leading #. Any parse failure returns the
     * fixed fallback, including a missing field, where optString gives an empty string and only
     * "#" is parsed. Example: ff0000 becomes #ff0000, which Color.parseColor reads as opaque red.
     */
    public static final int parseColor(JSONObject team) {
        int fallback = -14800326;
        try {
            String token = "#" + team.optString("color");
            fallback = Color.parseColor(token);
        } catch (Exception ignored) {
        }
        return fallback;
    }

    /**
     * Main entry point; it dispatches on kind and performs network requests. It throws IOException
     * when no league scoreboard parsed (kind 0) or no location is known (weather), and
     * JSONException when the forecast lacks a required field.
     */
    public final List<ContentItem> load() throws IOException, JSONException {
        Object source = this.input;
        switch (this.kind) {
            case 0: {
                Calendar today = Calendar.getInstance();
                today.set(Calendar.HOUR_OF_DAY, 0);
                today.set(Calendar.MINUTE, 0);
                today.set(Calendar.SECOND, 0);
                today.set(Calendar.MILLISECOND, 0);
                // The kept window runs from midnight minus 24 hours up to the midnight that ends
                // tomorrow. That end is found with Calendar.add, so it follows calendar days. Only
                // matches starting in [from, to) survive the filter further down.
                long midnight = today.getTimeInMillis();
                long from = midnight - 86400000L;
                today.add(Calendar.DAY_OF_YEAR, 2);
                long to = today.getTimeInMillis();
                // Event dates are truncated to minutes and read as UTC with this pattern, so epoch
                // values compare correctly against the local window bounds.
                SimpleDateFormat fmt = new SimpleDateFormat(
                        "yyyy-MM-dd'T'HH:mm",
                        Locale.US);
                fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
                SimpleDateFormat daySdf = new SimpleDateFormat(
                        "yyyy-MM-dd",
                        Locale.US);
                daySdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                // UTC day keys, starting 31 hours before local midnight and ending before the upper bound
                Long seed = midnight - 111600000L;
                // ValueMapper(2) derives each next sequence element from the previous one,
                // starting from seed. takeWhile with StaleTimePredicate(to) ends the sequence, and
                // the map step, given daySdf, yields the day-key strings that are compared and
                // sent below.
                ValueMapper nextDay = new ValueMapper(2);
                Iterable days = SequencesKt.toList(SequencesKt.map(
                        SequencesKt.takeWhile(
                                SequencesKt.generateSequence(seed, nextDay),
                                new StaleTimePredicate(to)),
                        new MediaSource(3, daySdf)));
                // Collects Triples of (rank, start epoch, ContentItem) from every league, before
                // the final selection.
                ArrayList matches = new ArrayList();
                // reached becomes true after the first league whose base scoreboard body parsed as
                // JSON. attempt counts leagues whose events could not be loaded.
                boolean reached = false;
                int attempt = 0;
                // Example: if the first two leagues both fail, attempt reaches 2 while reached is
                // still false. Every later league is then skipped with an empty event list, and
                // the IOException after the loop is thrown.
                for (LeagueEntry app : (List<LeagueEntry>) source) {
                    List events = CollectionsKt.emptyList();
                    // while no scoreboard answered, give up after two failed leagues
                    if (reached || attempt < 2) {
                        String scoreboard = "https://site.api.espn.com/apis/site/v2/sports/soccer/" + app.name + "/scoreboard";
                        String darkLogo = "";
                        boolean loaded = false;
                        try {
                            String body = WallpaperUtils.fetchString(
                                    scoreboard,
                                    "Mozilla/5.0 (Linux; Android 10; TV) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/130.0 Safari/537.36");
                            JSONObject root = new JSONObject(body);
                            try {
                                JSONArray leagues = root.optJSONArray("leagues");
                                JSONObject league = leagues != null ? leagues.optJSONObject(0) : null;
                                if (league != null) {
                                    JSONArray logos = league.optJSONArray("logos");
                                    if (logos != null) {
                                        IntRange logoIndices = UtilsKt.rangeUntil(0, logos.length());
                                        ArrayList logoList = new ArrayList(CollectionsKt.collectionSizeOrDefault(logoIndices, 10));
                                        IntIterator logoIt = logoIndices.iterator();
                                        while (logoIt.hasNext()) {
                                            int idx = logoIt.nextInt();
                                            logoList.add(logos.getJSONObject(idx));
                                        }
                                        Iterator logoCandIt = logoList.iterator();
                                        JSONObject darkCandidate = null;
                                        while (logoCandIt.hasNext()) {
                                            JSONObject logoObj = (JSONObject) logoCandIt.next();
                                            JSONArray relArr = logoObj.optJSONArray("rel");
                                            if (relArr == null) {
                                                continue;
                                            }
                                            String relStr = relArr.toString();
                                            // The first logo whose rel array contains "dark" wins.
                                            // Otherwise logoList's first entry, if any, is used.
                                            if (relStr != null && StringsKt.contains(relStr, "dark", false)) {
                                                darkCandidate = logoObj;
                                                break;
                                            }
                                        }
                                        JSONObject darkLogoObj = darkCandidate != null
                                                ? darkCandidate
                                                : (JSONObject) CollectionsKt.firstOrNull(logoList);
                                        // A logo without href already gives the empty string
                                        // through optString. A null only comes from an empty logo
                                        // list, and both cases end as the empty string passed to
                                        // buildMatch.
                                        if (darkLogoObj != null) {
                                            darkLogo = darkLogoObj.optString("href");
                                        } else {
                                            darkLogo = null;
                                        }
                                        if (darkLogo == null) {
                                            darkLogo = "";
                                        }
                                    }
                                }
                                JSONArray calendar = league != null ? league.optJSONArray("calendar") : null;
                                HashSet availableDates = null;
                                // Calendar entries are used as a filter only when the first one is
                                // a string; their first 10 characters are taken as the yyyy-MM-dd
                                // day. Otherwise availableDates stays null and every generated day
                                // is requested.
                                if (calendar != null && calendar.length() > 0 && calendar.opt(0) instanceof String) {
                                    IntRange calIndices = UtilsKt.rangeUntil(0, calendar.length());
                                    ArrayList calList = new ArrayList(CollectionsKt.collectionSizeOrDefault(calIndices, 10));
                                    IntIterator calIt = calIndices.iterator();
                                    while (calIt.hasNext()) {
                                        int idx = calIt.nextInt();
                                        String iso = calendar.getString(idx);
                                        calList.add(StringsKt.take(iso, 10));
                                    }
                                    availableDates = new HashSet(calList);
                                }
                                // The day reported by the base response is left out of the extra
                                // per-day requests, because the base response's own events are
                                // already included through weeks.
                                JSONObject offWeek = root.optJSONObject("day");
                                String weekKey = offWeek != null ? offWeek.optString("date") : null;
                                List weeks = UtilsKt.singletonListOf(root);
                                ArrayList derivedDays = new ArrayList();
                                for (Object dayVal : days) {
                                    String dayStr = (String) dayVal;
                                    if (Intrinsics.areEqual(dayStr, weekKey)) continue;
                                    if (availableDates == null || availableDates.contains(dayStr)) {
                                        derivedDays.add(dayVal);
                                    }
                                }
                                ArrayList fetched = new ArrayList();
                                Iterator derivedIt = derivedDays.iterator();
                                while (derivedIt.hasNext()) {
                                    String day = (String) derivedIt.next();
                                    JSONObject dayObj = null;
                                    try {
                                        Intrinsics.checkNotNull(day);
                                        // The dates query parameter takes the day with its dashes
                                        // removed, so yyyy-MM-dd becomes yyyyMMdd.
                                        String dayClean = day.replace("-", "");
                                        String dayBody = WallpaperUtils.fetchString(
                                                scoreboard + "?dates=" + dayClean,
                                                "Mozilla/5.0 (Linux; Android 10; TV) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/130.0 Safari/537.36");
                                        dayObj = new JSONObject(dayBody);
                                    } catch (Exception ignored) {
                                    }
                                    if (dayObj != null) {
                                        fetched.add(dayObj);
                                    }
                                }
                                // The base response comes first, then the day responses in request
                                // order, so when an event appears more than once the earliest copy
                                // is the one kept.
                                List mergedWeeks = CollectionsKt.plus(weeks, fetched);
                                HashSet seen = new HashSet();
                                ArrayList flattened = new ArrayList();
                                for (JSONObject week : (List<JSONObject>) mergedWeeks) {
                                    JSONArray weekEvents = week.optJSONArray("events");
                                    int count = weekEvents != null ? weekEvents.length() : 0;
                                    IntRange idxRange = UtilsKt.rangeUntil(0, count);
                                    ArrayList evList = new ArrayList(CollectionsKt.collectionSizeOrDefault(idxRange, 10));
                                    IntIterator idxIt = idxRange.iterator();
                                    while (idxIt.hasNext()) {
                                        int idx = idxIt.nextInt();
                                        Intrinsics.checkNotNull(weekEvents);
                                        evList.add(weekEvents.getJSONObject(idx));
                                    }
                                    CollectionsKt.addAll(flattened, evList);
                                }
                                ArrayList deduped = new ArrayList();
                                for (Object event : flattened) {
                                    // Events are deduplicated by id. Events without an id all get
                                    // the empty string from optString, so only the first of them
                                    // survives.
                                    if (seen.add(((JSONObject) event).optString("id"))) {
                                        deduped.add(event);
                                    }
                                }
                                // loaded is set only when the whole inner parse finished. An
                                // exception anywhere in that block leaves events empty for this
                                // league, although reached still becomes true.
                                events = deduped;
                                loaded = true;
                            } catch (Exception ignored) {
                            }
                            // Set even when the inner block failed, because the base request
                            // itself answered and parsed as JSON.
                            reached = true;
                        } catch (Exception ignored) {
                        }
                        // Once reached is true, this count no longer changes which leagues are
                        // requested.
                        if (!loaded) {
                            attempt++;
                        }
                        ArrayList pairs = new ArrayList();
                        for (JSONObject event : (List<JSONObject>) events) {
                            Triple ranked = null;
                            try {
                                String dateStr = event.getString("date");
                                // The first 16 characters hold the date, hour and minute. Seconds
                                // and any zone suffix are cut off before parsing as UTC.
                                String safeStr = StringsKt.take(dateStr, 16);
                                Date parsed = fmt.parse(safeStr);
                                Intrinsics.checkNotNull(parsed);
                                long epoch = parsed.getTime();
                                if (epoch >= from && epoch < to) {
                                    JSONArray competitors = event
                                            .getJSONArray("competitions")
                                            .getJSONObject(0)
                                            .getJSONArray("competitors");
                                    IntRange cRange = UtilsKt.rangeUntil(0, competitors.length());
                                    ArrayList compList = new ArrayList(CollectionsKt.collectionSizeOrDefault(cRange, 10));
                                    IntIterator cIt = cRange.iterator();
                                    while (cIt.hasNext()) {
                                        int idx = cIt.nextInt();
                                        compList.add(competitors.getJSONObject(idx));
                                    }
                                    // SortComparator(2) decides which competitor is index 0 and
                                    // which is index 1. buildMatch uses that order for scores,
                                    // abbreviations, logos and colors.
                                    List ordered = CollectionsKt.sortedWith(
                                            compList,
                                            new SortComparator(2));
                                    // Events with anything other than exactly two competitors are
                                    // dropped.
                                    if (ordered.size() == 2) {
                                        ArrayList teamNames = new ArrayList(CollectionsKt.collectionSizeOrDefault(ordered, 10));
                                        Iterator teamIt = ordered.iterator();
                                        while (teamIt.hasNext()) {
                                            JSONObject comp = (JSONObject) teamIt.next();
                                            JSONObject team = comp.getJSONObject("team");
                                            teamNames.add(team.optString("displayName"));
                                        }
                                        // Counts how many of the two display names are keys of
                                        // names, so the value is 0, 1 or 2.
                                        int localHits = 0;
                                        if (!teamNames.isEmpty()) {
                                            Iterator nameIt = teamNames.iterator();
                                            while (nameIt.hasNext()) {
                                                String name = (String) nameIt.next();
                                                if (((Map) this.names).containsKey(name)) {
                                                    localHits++;
                                                    if (localHits < 0) {
                                                        throw new ArithmeticException("Count overflow has happened.");
                                                    }
                                                }
                                            }
                                        }
                                        // Rank example: a Premier League match (weight 35, flag
                                        // false) with one listed team gets 1*30+35 = 65; with no
                                        // listed team it is dropped. A World Cup match (90, flag
                                        // true) with no listed team is still kept, at rank 90.
                                        if (localHits != 0 || app.enabled) {
                                            Integer rank = localHits * 30 + app.position;
                                            ContentItem match = buildMatch(
                                                    app,
                                                    darkLogo,
                                                    event,
                                                    ordered,
                                                    teamNames,
                                                    epoch);
                                            ranked = new Triple(rank, epoch, match);
                                        }
                                    }
                                }
                            } catch (Exception ignored) {
                                // A missing field, an unparsable date or a buildMatch failure
                                // drops only this event; the rest of the league is still
                                // processed.
                                ranked = null;
                            }
                            if (ranked != null) {
                                pairs.add(ranked);
                            }
                        }
                        // events is reused to hold the ranked Triples, which are what get added to
                        // matches. Skipped leagues add their initial empty list.
                        events = pairs;
                    }
                    CollectionsKt.addAll(matches, events);
                }
                // Thrown only when no league's base scoreboard parsed. Leagues that answered but
                // produced no matches still give an empty, non-throwing result.
                if (!reached) {
                    throw new IOException("no scoreboard reachable");
                }
                // The inner sort with SortComparator(1) selects at most 8 Triples. The outer sort
                // reorders those with SortComparator(0), and only the ContentItem of each Triple
                // is returned.
                List sortedMatches = CollectionsKt.sortedWith(
                        CollectionsKt.take(
                                CollectionsKt.sortedWith(matches, new SortComparator(1)), 8),
                        new SortComparator(0));
                ArrayList mapped = new ArrayList(
                        CollectionsKt.collectionSizeOrDefault(sortedMatches, 10));
                Iterator pairIt = sortedMatches.iterator();
                while (pairIt.hasNext()) {
                    Triple pair = (Triple) pairIt.next();
                    mapped.add((ContentItem) pair.getThird());
                }
                return mapped;
            }
            case 1:
                return mergeFeeds();
            default: {
                LabelPair loc;
                // The location lives in UtilsKt rather than on this object, so it is shared across
                // calls and instances and reused for 12 hours (43200000 ms) before a refresh is
                // tried.
                if (UtilsKt.shared != null
                        && System.currentTimeMillis() - UtilsKt.stampMs < 43200000L) {
                    loc = UtilsKt.shared;
                } else {
                    // If the refresh fails, or the response lacks lat or lon, UtilsKt.shared is
                    // left unchanged. An older location past the 12-hour limit is therefore still
                    // used below.
                    try {
                        String geoBody = WallpaperUtils.fetchString(
                                // The setting aktv.web points this at another address too.
                                System.getProperty("aktv.web", "https://location.example") + "/where.json",
                                "Mozilla/5.0 (Linux; Android 10; TV) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/130.0 Safari/537.36");
                        JSONObject geo = new JSONObject(geoBody);
                        if (!geo.isNull("lat") && !geo.isNull("lon")) {
                            double geoLat = geo.getDouble("lat");
                            double geoLon = geo.getDouble("lon");
                            String city = geo.optString("city");
                            String country = geo.optString("country");
                            LabelPair found = new LabelPair(geoLat, geoLon, city, country);
                            UtilsKt.shared = found;
                            UtilsKt.stampMs = System.currentTimeMillis();
                        }
                    } catch (Exception ignored) {
                    }
                    loc = UtilsKt.shared;
                }
                // For kind 2 the constructor stores null in input, so without any shared location
                // this branch throws "place unknown".
                if (loc == null) {
                    loc = (LabelPair) source;
                    if (loc == null) {
                        throw new IOException("place unknown");
                    }
                }
                // weight is sent as the latitude and scale as the longitude, in both the forecast
                // and the air-quality requests.
                double currentLat = loc.weight;
                double currentLon = loc.scale;
                String base =
                        "https://api.open-meteo.com/v1/forecast"
                                + "?latitude=" + currentLat
                                + "&longitude=" + currentLon
                                + "&current=temperature_2m,weather_code,is_day"
                                + "&hourly=temperature_2m,weather_code,is_day"
                                + "&daily=temperature_2m_max,temperature_2m_min,sunrise,sunset"
                                + "&timezone=auto&forecast_days=2";
                // Unlike the location, dust and city-name requests, a failure here is not caught
                // and propagates out of load.
                String metaBody = WallpaperUtils.fetchString(base,
                        "Mozilla/5.0 (Linux; Android 10; TV) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/130.0 Safari/537.36");
                JSONObject meta = new JSONObject(metaBody);
                JSONObject liveCurrent = meta.getJSONObject("current");
                JSONObject dayBlock = meta.getJSONObject("daily");
                int weatherCode = liveCurrent.getInt("weather_code");
                boolean dayTime = liveCurrent.optInt("is_day", 1) == 1;
                // Temperatures are rounded to the nearest whole degree, here and for the hourly,
                // high and low values.
                long tempNow = Math.round(liveCurrent.getDouble("temperature_2m"));
                String nowTime = liveCurrent.getString("time");
                int nowMins = timeToMinutes(nowTime);
                JSONArray sunriseArr = dayBlock.getJSONArray("sunrise");
                String sunriseIso = sunriseArr.getString(0);
                String phase = "";
                // Dawn and dusk mean within 45 minutes either side of the first day's sunrise or
                // sunset, compared as minutes after midnight. Example: now 06:10 (370) and sunrise
                // 06:40 (400) differ by 30, giving dawn. Sunset is read only when dawn did not
                // match.
                if (Math.abs(nowMins - timeToMinutes(sunriseIso)) < 45) {
                    phase = "dawn";
                } else {
                    JSONArray sunsetArr = dayBlock.getJSONArray("sunset");
                    String sunsetIso = sunsetArr.getString(0);
                    if (Math.abs(nowMins - timeToMinutes(sunsetIso)) < 45) {
                        phase = "dusk";
                    }
                }
                JSONObject hourly = meta.getJSONObject("hourly");
                JSONArray hourTimes = hourly.getJSONArray("time");
                // Hourly times and the current time share one ISO layout, so string comparison
                // orders them. The first hourly entry strictly later than now becomes the start,
                // or index 0 if no entry is later.
                Object firstLaterIdx = null;
                Iterator hourIt = UtilsKt.rangeUntil(0, hourTimes.length()).iterator();
                while (hourIt.hasNext()) {
                    Object idx = hourIt.next();
                    String hourIso = hourTimes.getString(((Number) idx).intValue());
                    String nowIso = liveCurrent.getString("time");
                    if (hourIso.compareTo(nowIso) > 0) {
                        firstLaterIdx = idx;
                        break;
                    }
                }
                Integer startAny = (Integer) firstLaterIdx;
                int start = startAny != null ? startAny : 0;
                JSONArray hourly5 = new JSONArray();
                // Takes up to five entries two hours apart, beginning at start. Example: a current
                // time of 14:15 gives start 15:00 and entries for 15, 17, 19, 21 and 23. Fewer
                // entries are produced when the arrays end first.
                for (int bucket = 0; bucket < 5; bucket++) {
                    int pos = start + bucket * 2;
                    if (pos >= hourTimes.length()) {
                        break;
                    }
                    String tStr = hourTimes.getString(pos);
                    // Only the hour survives, formatted as HH:00 under the US locale.
                    int hr = timeToMinutes(tStr) / 60;
                    int hourCode = hourly
                            .getJSONArray("weather_code")
                            .getInt(pos);
                    boolean hourDay = hourly
                            .getJSONArray("is_day")
                            .getInt(pos) == 1;
                    long hourTemp = Math.round(hourly
                            .getJSONArray("temperature_2m")
                            .getDouble(pos));
                    JSONObject hr5 = new JSONObject()
                            .put("h", String.format(Locale.US, "%02d:00", hr))
                            .put("c", hourCode)
                            .put("d", hourDay)
                            .put("t", hourTemp);
                    hourly5.put(hr5);
                }
                // dust is true when the current dust reading is at least 150. Any failure,
                // including a missing current block, counts as no dust.
                boolean dust;
                try {
                    String aqi =
                            "https://air-quality-api.open-meteo.com/v1/air-quality"
                                    + "?latitude=" + currentLat
                                    + "&longitude=" + currentLon
                                    + "&current=dust";
                    String aqiBody = WallpaperUtils.fetchString(aqi,
                            "Mozilla/5.0 (Linux; Android 10; TV) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/130.0 Safari/537.36");
                    JSONObject aqiJson = new JSONObject(aqiBody);
                    double dustVal = aqiJson.getJSONObject("current").optDouble("dust", 0.0);
                    dust = dustVal >= 150.0;
                } catch (Throwable ignored) {
                    dust = false;
                }
                boolean isAr = Localizer.isArabic();
                String cityTitle = loc.title;
                String cityClean = cityTitle;
                // In Arabic mode, a city title containing any character from U+0600 up to U+06FF
                // is shown unchanged; otherwise the scan reaches the end and the name is looked
                // up. An empty title skips both and falls back to the default label below.
                if (isAr) {
                    String country = loc.subtitle;
                    if (cityTitle.length() != 0) {
                        int i = 0;
                        while (true) {
                            if (i >= cityTitle.length()) {
                                // no Arabic letters in the city name: look one up, cached per city
                                if (!cityTitle.equals((String) this.cache)) {
                                    try {
                                        // Up to five results are requested. The first whose
                                        // country_code equals the location's country, ignoring
                                        // case, is taken; when the country is empty, the first
                                        // result is taken.
                                        String q = URLEncoder.encode(cityTitle, "UTF-8");
                                        String geoUrl =
                                                "https://geocoding-api.open-meteo.com/v1/search"
                                                        + "?count=5&language=ar&format=json&name=" + q;
                                        String geoBody = WallpaperUtils.fetchString(
                                                geoUrl,
                                                "Mozilla/5.0 (Linux; Android 10; TV) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/130.0 Safari/537.36");
                                        JSONArray hits =
                                                new JSONObject(geoBody).optJSONArray("results");
                                        int len = hits != null ? hits.length() : 0;
                                        IntRange geoIdx = UtilsKt.rangeUntil(0, len);
                                        ArrayList options = new ArrayList(CollectionsKt.collectionSizeOrDefault(geoIdx, 10));
                                        IntIterator geoIt = geoIdx.iterator();
                                        while (geoIt.hasNext()) {
                                            int idx = geoIt.nextInt();
                                            Intrinsics.checkNotNull(hits);
                                            options.add(hits.getJSONObject(idx));
                                        }
                                        Iterator optIt = options.iterator();
                                        JSONObject picked = null;
                                        while (optIt.hasNext()) {
                                            JSONObject opt = (JSONObject) optIt.next();
                                            if (country.length() == 0
                                                    || StringsKt.equals(opt.optString("country_code"), country, true)) {
                                                picked = opt;
                                                break;
                                            }
                                        }
                                        String arName = picked != null ? picked.optString("name") : null;
                                        if (arName == null) {
                                            arName = "";
                                        }
                                        // The looked-up name is kept only if it contains a
                                        // character from the same range. Otherwise the empty
                                        // string is cached, and the default label is shown for
                                        // this city until its title changes.
                                        String nameLocal = arName;
                                        int j = 0;
                                        while (true) {
                                            if (j >= nameLocal.length()) {
                                                nameLocal = null;
                                                break;
                                            }
                                            char ch = nameLocal.charAt(j);
                                            if ('\u0600' <= ch && ch < '\u0700') {
                                                break;
                                            }
                                            j++;
                                        }
                                        // names and cache are written together, so later calls
                                        // with the same title reuse the stored name without
                                        // another request.
                                        this.names = nameLocal == null ? "" : nameLocal;
                                        this.cache = cityTitle;
                                    } catch (Exception ignore) {
                                        cityClean = "";
                                        break;
                                    }
                                }
                                cityClean = (String) this.names;
                                break;
                            }
                            char ch = cityTitle.charAt(i);
                            if ('\u0600' <= ch && ch < '\u0700') {
                                break;
                            }
                            i++;
                        }
                    }
                }
                // Reached with an empty title, a cached empty lookup or a failed lookup.
                if (cityClean.length() == 0) {
                    cityClean = Localizer.localize(
                            "Weather now",
                            "\u0627\u0644\u0637\u0642\u0633 \u0627\u0644\u0622\u0646");
                }
                JSONObject payload = new JSONObject()
                        .put("city", cityClean)
                        .put("t", tempNow)
                        .put("code", weatherCode)
                        .put("day", dayTime)
                        .put("phase", phase);
                String word;
                // Dust replaces the word only for codes under 45, so codes from 45 upward keep
                // their own word even on dusty days.
                if (dust && weatherCode < 45) {
                    word = Localizer.localize(
                            "Dusty",
                            "\u0645\u064f\u063a\u0628\u0631");
                } else if (weatherCode == 0) {
                    // Codes 0 and 1 use is_day to choose between two words. Codes matched by no
                    // branch give an empty word, which is still stored.
                    word = dayTime ? Localizer.localize(
                            "Sunny",
                            "\u0645\u0634\u0645\u0633") : Localizer.localize(
                            "Clear",
                            "\u0635\u0627\u0641\u064d");
                } else if (weatherCode == 1) {
                    word = dayTime ? Localizer.localize(
                            "Mostly sunny",
                            "\u0645\u0634\u0645\u0633 \u063a\u0627\u0644\u0628\u0627\u064b") : Localizer.localize(
                            "Mostly clear",
                            "\u0635\u0627\u0641\u064d \u063a\u0627\u0644\u0628\u0627\u064b");
                } else if (weatherCode == 2) {
                    word = Localizer.localize(
                            "Partly cloudy",
                            "\u063a\u0627\u0626\u0645 \u062c\u0632\u0626\u064a\u0627\u064b");
                } else if (weatherCode == 3) {
                    word = Localizer.localize(
                            "Cloudy",
                            "\u063a\u0627\u0626\u0645");
                } else if (weatherCode == 45 || weatherCode == 48) {
                    word = Localizer.localize(
                            "Fog",
                            "\u0636\u0628\u0627\u0628");
                } else if (51 <= weatherCode && weatherCode < 58) {
                    word = Localizer.localize(
                            "Drizzle",
                            "\u0631\u0630\u0627\u0630");
                } else if ((61 <= weatherCode && weatherCode < 68)
                        || (80 <= weatherCode && weatherCode < 83)) {
                    word = Localizer.localize(
                            "Rain",
                            "\u0645\u0637\u0631");
                } else if ((71 <= weatherCode && weatherCode < 78)
                        || weatherCode == 85 || weatherCode == 86) {
                    word = Localizer.localize(
                            "Snow",
                            "\u062b\u0644\u062c");
                } else if (95 <= weatherCode && weatherCode < 100) {
                    word = Localizer.localize(
                            "Thunderstorm",
                            "\u0639\u0627\u0635\u0641\u0629 \u0631\u0639\u062f\u064a\u0629");
                } else {
                    word = "";
                }
                // hi and lo are the first forecast day's rounded maximum and minimum temperatures.
                payload.put("word", word)
                        .put("hours", hourly5)
                        .put("dust", dust)
                        .put("hi", Math.round(dayBlock
                                .getJSONArray("temperature_2m_max")
                                .getDouble(0)))
                        .put("lo", Math.round(dayBlock
                                .getJSONArray("temperature_2m_min")
                                .getDouble(0)));
                // Example: a city at 18.6 degrees gives the city name, three spaces, 19 and a
                // degree sign.
                String title = cityClean + "   " + tempNow + "\u00b0";
                String body = payload.toString();
                // The whole payload travels as the third constructor argument. The empty strings
                // and the zero fill the positions where buildMatch passes logos, the extra string,
                // the color and the watch links.
                ContentItem weatherItem = new ContentItem(
                        "weather",
                        title,
                        body,
                        "",
                        "",
                        0,
                        "",
                        "weather");
                return UtilsKt.singletonListOf(weatherItem);
            }
        }
    }

    /**
     * Turns one event with exactly two ordered competitors into a match item. comps and engNames
     * must line up by index, with 0 and 1 as the two sides. Throws JSONException when a competitor
     * has no team object, and fails on index access if fewer than two entries are given.
     */
    public ContentItem buildMatch(
            LeagueEntry league,
            String logoUrl,
            JSONObject event,
            List<JSONObject> comps,
            ArrayList<String> engNames,
            long startMs) throws JSONException {
        List<String> engNamesMutable = engNames;
        List<JSONObject> teams;
        {
            List team = new ArrayList(CollectionsKt.collectionSizeOrDefault(comps, 10));
            Iterator compIt = comps.iterator();
            while (compIt.hasNext()) {
                JSONObject comp = (JSONObject) compIt.next();
                team.add(comp.getJSONObject("team"));
            }
            teams = team;
        }

        List<String> names;
        {
            List namesList = new ArrayList(CollectionsKt.collectionSizeOrDefault(engNames, 10));
            Iterator nameIt = engNames.iterator();
            while (nameIt.hasNext()) {
                String nameKey = (String) nameIt.next();
                String mapped = (String) ((Map) this.names).get(nameKey);
                if (mapped == null) {
                    mapped = (String) ((Map) this.cache).get(nameKey);
                }
                namesList.add(mapped);
            }
            names = namesList;
        }

        // Arabic names are shown only when every team has one
        boolean isAr = Localizer.isArabic();
        if (isAr) {
            boolean fullyMapped = true;
            if (!names.isEmpty()) {
                Iterator checkIt = names.iterator();
                while (checkIt.hasNext()) {
                    if (((String) checkIt.next()) == null) {
                        fullyMapped = false;
                        break;
                    }
                }
            }
            // Example: when both teams are mapped, both display names are replaced. When either is
            // missing, both stay as given, so the title never mixes replaced and unreplaced names.
            if (fullyMapped) {
                int size = CollectionsKt.collectionSizeOrDefault(names, 10);
                List picked = new ArrayList(size);
                Iterator nameIt = names.iterator();
                while (nameIt.hasNext()) {
                    String candidate = (String) nameIt.next();
                    Intrinsics.checkNotNull(candidate);
                    picked.add(candidate);
                }
                engNamesMutable = picked;
            }
        }

        // A missing status or type block is treated as pre, the not-started state.
        JSONObject statusBlock = event.optJSONObject("status");
        JSONObject statusType = statusBlock != null
                ? statusBlock.optJSONObject("type") : null;
        String state;
        if (statusType != null) {
            String st = statusType.optString("state");
            state = st != null ? st : "pre";
        } else {
            state = "pre";
        }

        // Scores default to 0 when absent. Right-to-left layouts swap the order, so scores of 2
        // and 1 give 2 - 1 left to right and 1 - 2 in RTL.
        String score0 = ((JSONObject) comps.get(0))
                .optString("score", "0");
        String score1 = ((JSONObject) comps.get(1))
                .optString("score", "0");
        String scoreText = Localizer.isRtl()
                ? score1 + " - " + score0
                : score0 + " - " + score1;

        // JSONObject.put returns the same object, so body, withHome, withBoth and stateBlock all
        // refer to one object. dataStr is serialised after tag is added, so it includes every key.
        JSONObject body = new JSONObject()
                .put("comp", Localizer.localize(league.title, league.key));

        String homeAbbr = ((JSONObject) teams.get(0))
                .optString("abbreviation");
        // Without an abbreviation, the first three letters of the English name are upper-cased
        // with Locale.ROOT, e.g. Girona gives GIR. engNames is used so the fallback comes from the
        // feed's own name.
        if (homeAbbr.length() == 0) {
            homeAbbr = StringsKt.take(
                    (String) engNames.get(0), 3).toUpperCase(Locale.ROOT);
        }
        JSONObject withHome = body.put("ha", homeAbbr);

        String awayAbbr = ((JSONObject) teams.get(1))
                .optString("abbreviation");
        if (awayAbbr.length() == 0) {
            awayAbbr = StringsKt.take(
                    (String) engNames.get(1), 3).toUpperCase(Locale.ROOT);
        }
        JSONObject withBoth = withHome.put("aa", awayAbbr);

        JSONObject stateBlock;
        String tag;
        // State in means a running match: big shows the score, and tag joins the live label and
        // the display clock with two spaces.
        if (state.equals("in")) {
            stateBlock = withBoth.put("state", 1)
                    .put("big", scoreText);
            String live = Localizer.localize(
                    "LIVE",
                    "\u0645\u0628\u0627\u0634\u0631");
            String clock = "";
            if (statusBlock != null) {
                String dc = statusBlock.optString("displayClock");
                if (dc != null) {
                    clock = dc;
                }
            }
            tag = live + "  " + clock;
        } else if (state.equals("post")) {
            stateBlock = withBoth.put("state", 2)
                    .put("big", scoreText);
            String finished = Localizer.localize(
                    "Full time",
                    "\u0627\u0646\u062a\u0647\u062a");
            String day = formatDayLabel(startMs);
            if (day.equals(Localizer.localize(
                    "Today",
                    "\u0627\u0644\u064a\u0648\u0645"))) {
                day = null;
            }
            String dayTag;
            if (day != null) {
                String prefix = "  \u00b7  ";
                String combined = prefix + day;
                if (combined != null) {
                    dayTag = combined;
                } else {
                    dayTag = "";
                }
            } else {
                dayTag = "";
            }
            tag = finished + dayTag;
        } else {
            // Any other state, including pre, shows the kickoff time in the device's default time
            // zone as big and the day label as tag.
            stateBlock = withBoth.put("state", 0);
            String clock = new SimpleDateFormat(
                    "HH:mm", Locale.US).format(startMs);
            stateBlock = stateBlock.put("big", clock);
            tag = formatDayLabel(startMs);
        }

        stateBlock.put("tag", tag);

        // The first link whose rel mentions summary supplies the page. A matching link without
        // href gives the empty string rather than null, which skips the id-based fallback.
        JSONArray links = event.optJSONArray("links");
        String summaryUrl = null;
        if (links != null) {
            IntRange r = UtilsKt.rangeUntil(0, links.length());
            List<JSONObject> linkList = new ArrayList<>(
                    CollectionsKt.collectionSizeOrDefault(r, 10));
            IntIterator idxIt = r.iterator();
            while (idxIt.hasNext()) {
                int idx = idxIt.nextInt();
                linkList.add(links.getJSONObject(idx));
            }
            Iterator linkIt = linkList.iterator();
            JSONObject match = null;
            while (linkIt.hasNext()) {
                JSONObject link = (JSONObject) linkIt.next();
                JSONArray rel = link.optJSONArray("rel");
                if (rel == null) {
                    continue;
                }
                String relText = rel.toString();
                if (relText != null && StringsKt.contains(relText, "summary", false)) {
                    match = link;
                    break;
                }
            }
            if (match != null) {
                summaryUrl = match.optString("href");
            }
        }
        if (summaryUrl == null) {
            summaryUrl = "https://www.espn.com/soccer/match/_/gameId/"
                    + event.optString("id");
        }

        String searchLabel;
        // The localized search phrase is used only when the name replacement actually happened,
        // detected by the first displayed name differing from the English one.
        if (Localizer.isArabic() && !Intrinsics.areEqual(
                engNamesMutable.get(0),
                engNames.get(0))) {
            searchLabel = "\u0645\u0644\u062e\u0635 \u0645\u0628\u0627\u0631\u0627\u0629 "
                    + engNamesMutable.get(0) + " \u0648"
                    + engNamesMutable.get(1);
        } else {
            searchLabel = engNames.get(0) + " vs "
                    + engNames.get(1) + " highlights";
        }

        String watchUrls;
        // Finished matches get two search entries and the summary page, separated by |. Other
        // states get only the summary page.
        if (state.equals("post")) {
            watchUrls = "ys:" + searchLabel
                    + "|ysany:" + searchLabel
                    + "|web:" + summaryUrl;
        } else {
            watchUrls = "web:" + summaryUrl;
        }

        // The id includes the state, so one event yields a new id as it moves from pre to in to
        // post.
        String idStr = "m-" + event.optString("id")
                + "-" + state;
        String titleStr = engNamesMutable.get(0)
                + "  \u00d7  " + engNamesMutable.get(1);
        String dataStr = withBoth.toString();

        String homeLogo = ((JSONObject) teams.get(0))
                .optString("logo");
        String awayLogo = ((JSONObject) teams.get(1))
                .optString("logo");
        JSONObject awayTeam = teams.get(1);
        // extra packs the away logo, the away color as a decimal int and the league logo,
        // separated by |. The home logo and home color go in their own constructor arguments.
        String extra = awayLogo + "|"
                + parseColor(awayTeam) + "|" + logoUrl;
        JSONObject homeTeam0 = teams.get(0);
        int homeCol = parseColor(homeTeam0);

        return new ContentItem(
                idStr,
                titleStr,
                dataStr,
                homeLogo,
                extra,
                homeCol,
                watchUrls,
                "match");
    }

    /**
     * Reads at most 900000 from the feed and turns each match found in it into an item through
     * AppJob, with forcedType as its type. The cast of names needs kind 1, where the constructor
     * stores the top-10 row Regex.
     */
    public List<ContentItem> fetchFeed(String feedUrl, String forcedType) {
        // Exceptions from this read are not caught here. mergeFeeds guards only its two
        // non-English calls, so a failing main feed reaches load.
        String raw = WallpaperUtils.readLimitedText(
                feedUrl,
                900000,
                "Mozilla/5.0 (Linux; Android 10; TV) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/130.0 Safari/537.36",
                new MediaSource(4, this));
        Regex m = (Regex) this.names;
        // constrainOnce allows the match sequence to be iterated only once, and the toList below
        // is that single pass.
        Sequence urls = SequencesKt.constrainOnce(m.findAll(raw, 0));
        AppJob transform = new AppJob(this, forcedType, 4);
        // toList drains the wrapped sequence, so every regex match is processed before the list is
        // returned.
        return (List) SequencesKt.toList(new app.media.MediaSource(urls, transform));
    }
}
