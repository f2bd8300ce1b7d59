package app.match

/**
 * What MatchRangeIterator walks: the ranges of text between the matches that matcher finds from
 * startIndex on, at most limit of them (0: no limit).
 */
class MatchSequence(
    val text: CharSequence,
    val startIndex: Int,
    val limit: Int,
    val matcher: (CharSequence, Int) -> Pair<Int, Int>?,
)
