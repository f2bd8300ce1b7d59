package app.sequence

class GeneratorIterator<T : Any>(private val sequence: GeneratorSequence<T>) : MutableIterator<T> {
    /**
     * -2 not started, -1 next value not yet computed, 0 exhausted, 1 value ready.
     */
    private var nextState: Int = -2
    private var nextValue: T? = null

    private fun computeNext() {
        // The first value comes from initializeLambda. Each later one is derived from the previous
        // value. Null ends the sequence.
        nextValue = if (nextState == -2) sequence.initializeLambda() else sequence.nextLambda(nextValue!!)
        nextState = if (nextValue == null) 0 else 1
    }

    override fun next(): T {
        if (nextState < 0) {
            computeNext()
        }

        if (nextState == 0)
            throw NoSuchElementException()
        val result = nextValue as T
        // nextValue is kept: it is needed to compute the following value
        nextState = -1
        return result
    }

    override fun hasNext(): Boolean {
        if (nextState < 0) {
            computeNext()
        }
        return nextState == 1
    }

    override fun remove() {
        throw UnsupportedOperationException("Operation is not supported for read-only collection")
    }
}
