package app.util

/** The renamed kotlin.ranges helpers. */
object Ranges {
    /** An index kept within 0..length. */
    fun coerceIndex(index: Int, length: Int): Int = index.coerceIn(0, length)
}
