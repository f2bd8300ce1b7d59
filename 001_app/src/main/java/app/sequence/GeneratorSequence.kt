package app.sequence

/**
 * A generated sequence: the first value comes from initializeLambda, each next one from
 * nextLambda applied to the previous one, until a null.
 */
class GeneratorSequence<T : Any>(
    val initializeLambda: () -> T?,
    val nextLambda: (T) -> T?,
) : Sequence<T> {
    override fun iterator(): Iterator<T> = GeneratorIterator(this)
}
