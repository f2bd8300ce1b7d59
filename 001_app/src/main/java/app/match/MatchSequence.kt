package app.match

/**
 * The ranges of text between the matches that matcher finds from startIndex on, at most limit of
 * them (0: no limit); MatchRangeIterator walks them.
 */
class MatchSequence(
    val text: CharSequence,
    val startIndex: Int,
    val limit: Int,
    val matcher: (CharSequence, Int) -> Pair<Int, Int>?,
) : Sequence<IntRange> {
    override fun iterator(): Iterator<IntRange> = MatchRangeIterator(this)
}
