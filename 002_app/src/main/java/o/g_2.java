package o;

import kotlin.text.MatchResult;

/** findAll()'s step, MatchResult::next: the match after the given one, or null. */
public final class g_2 implements i.l_2 {
    public static final g_2 d = new g_2();

    @Override
    public Object b(Object match) {
        return ((MatchResult) match).next();
    }
}
