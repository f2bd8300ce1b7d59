package app.wallpaper;

/**
 * The top-10 page's row pattern (HeroFeed kind 1). It has five groups per row, which
 * MediaItemIterator reads: the item id, the backdrop URL, a colour for Color.parseColor, the logo
 * URL and the HTML-escaped title. Each row begins at the marker data-entity-id="top10- and carries
 * an alt=" attribute, the markers MediaSource kind 4 stops on. The test server's page
 * (standin.web.TopTenAnswers) has the same shape.
 */
public final class TopTenPage {
    public static final String ROW_PATTERN =
            "data-entity-id=\"top10-(\\d+)\"[^>]*>(?:(?!data-entity-id=)[\\s\\S])*?"
            + "<img class=\"backdrop\" src=\"([^\"]+)\" data-color=\"([^\"]*)\"[^>]*>\\s*"
            + "<img class=\"logo\" src=\"([^\"]+)\" alt=\"([^\"]*)\"";

    private TopTenPage() {
    }
}
