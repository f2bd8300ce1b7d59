package app.background

/**
 * A task that computes its value in call(). It is the launcher's one Function0: invoke() and a()
 * hand on to call(), so a task also stands where Java or Kotlin takes a function.
 */
interface BackgroundTask<T> : functions.BackgroundTask<T> {
    fun call(): T

    override fun invoke(): T = call()
}
