package app.media

/**
 * The launcher's merged sequence, chosen by kind: 0 generates from the seed function in input and
 * the step function in extra (generateSequence), 1 takes input's elements while extra holds
 * (takeWhile), 2 turns input's top-10 matches into items with the AppJob in extra, 3 maps input's
 * elements through extra (map).
 */
class MediaSource(val input: Any?, val extra: Any?, val kind: Int) : Sequence<Any> {
    constructor(input: Any?, extra: Any?) : this(input, extra, 0)

    // extra is cast to i.l_2, not to a Kotlin function type: a kind-3 app.wallpaper.MediaSource is
    // a Function0 too, and Kotlin's function-type cast would take it for the 0-argument kind.
    @Suppress("UNCHECKED_CAST")
    override fun iterator(): Iterator<Any> = when (kind) {
        0 -> MediaItemIterator(this)
        1 -> (input as Sequence<Any>).takeWhile { (extra as i.l_2<Any, Boolean>).b(it) }.iterator()
        3 -> (input as Sequence<Any>).map { (extra as i.l_2<Any, Any>).b(it) }.iterator()
        else -> MediaItemIterator(this, 0)
    }
}
