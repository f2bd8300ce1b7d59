package o;

import kotlin.text.MatchResult;
import kotlin.text.Regex;

/**
 * kotlin.text.Regex under its shrunk name. The code builds it with no pattern (the sources hide
 * it), so the pattern stays empty.
 */
public final class h {
    public final Regex regex;

    public h() {
        this.regex = new Regex("");
    }

    public MatchResult find(CharSequence input, int startIndex) {
        return regex.find(input, startIndex);
    }
}
