package app.match

class MatchRangeIterator(
    private val input: MatchSequence
) : Iterator<IntRange> {
    /**
     * -1 not computed, 0 exhausted, 1 range ready.
     */
    private var nextState = -1
    private var nextIndex = input.startIndex.coerceIn(0, input.text.length)
    private var nextSearch = nextIndex
    private var nextRange: IntRange? = null
    private var matchCount = 0

    private fun computeNext() {
        // -1 marks that the final range, the text after the last match, was already produced.
        if (nextSearch < 0) {
            nextState = 0
            nextRange = null
            return
        }

        val limit = input.limit
        val text = input.text

        // A limit of n yields at most n ranges, the last holding the rest. Limit 2 on "a,b,c"
        // gives "a" then "b,c".
        if (limit > 0 && ++matchCount >= limit || nextSearch > text.length) {
            setNext(intRange(nextIndex, text))
            nextSearch = -1
            return
        }

        val match = input.matcher(text, nextSearch)

        if (match == null) {
            setNext(intRange(nextIndex, text))
            nextSearch = -1
            return
        }

        val index = match.first
        val length = match.second

        setNext(intRange(nextIndex, index))

        nextIndex = index + length
        // An empty match moves the search one character on, so it cannot match the same spot
        // forever.
        nextSearch = nextIndex + (if (length == 0) 1 else 0)
    }

    override fun next(): IntRange {
        if (nextState == -1) {
            computeNext()
        }
        if (nextState == 0) {
            throw NoSuchElementException()
        }
        val result = nextRange as IntRange
        nextRange = null
        nextState = -1
        return result
    }

    override fun hasNext(): Boolean {
        if (nextState == -1) {
            computeNext()
        }
        return nextState == 1
    }

    private fun setNext(next: IntRange?) {
        nextRange = next
        nextState = 1
    }

    private fun intRange(
        start: Int,
        endExclusive: Int
    ): IntRange = when {
        // Guards endExclusive - 1 from overflowing.
        endExclusive <= Int.MIN_VALUE -> IntRange.EMPTY
        else -> start..endExclusive - 1
    }

    private fun intRange(
        start: Int,
        other: CharSequence
    ): IntRange = intRange(start, endExclusive = other.length)
}
