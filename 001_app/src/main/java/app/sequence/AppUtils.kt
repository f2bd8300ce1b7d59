package app.sequence

/**
 * The renamed generateSequence: the first value comes from initializeLambda, each next one from
 * nextLambda applied to the previous one, until a null.
 */
class AppUtils<T : Any>(
    val initializeLambda: () -> T?,
    val nextLambda: (T) -> T?,
) : Sequence<T> {
    override fun iterator(): Iterator<T> = GeneratorIterator(this)
}
