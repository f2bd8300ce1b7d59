package app.media

/**
 * The top-10 page's items: MediaItemIterator turns each match in input (a sequence of
 * MatchResult) into a ContentItem, with the AppJob in extra.
 */
class MediaSource(val input: Any?, val extra: Any?) : Sequence<Any> {
    override fun iterator(): Iterator<Any> = MediaItemIterator(this, 0)
}
