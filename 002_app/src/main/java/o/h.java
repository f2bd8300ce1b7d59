package o;

import kotlin.text.MatchResult;
import kotlin.text.Regex;

/**
 * kotlin.text.Regex under its shrunk name, built with no argument: the top-10 page's row pattern
 * (ProviderKind kind 1). The first commit lacks this class, so the pattern is written from what
 * its callers read: five groups per row (MediaItemIterator: the item id, the backdrop URL, a colour
 * for Color.parseColor, the logo URL and the HTML-escaped title), in rows that each begin at the
 * marker data-entity-id="top10- and carry an alt=" attribute, the markers MediaSource kind 4 stops
 * on. The stand-in page (standin.web.TopTenAnswers) is written to the same shape.
 */
public final class h {
    public final Regex regex;

    public h() {
        this.regex = new Regex("data-entity-id=\"top10-(\\d+)\"[^>]*>(?:(?!data-entity-id=)[\\s\\S])*?"
                + "<img class=\"backdrop\" src=\"([^\"]+)\" data-color=\"([^\"]*)\"[^>]*>\\s*"
                + "<img class=\"logo\" src=\"([^\"]+)\" alt=\"([^\"]*)\"");
    }

    public MatchResult find(CharSequence input, int startIndex) {
        return regex.find(input, startIndex);
    }
}
