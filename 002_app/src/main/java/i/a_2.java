package i;

/**
 * kotlin.jvm.functions.Function0 under the shrunk name the launcher's code uses: implementers write
 * a(), and invoke() hands on to it, so they also pass where Kotlin takes a () -> R.
 */
public interface a_2<R> extends kotlin.jvm.functions.Function0<R> {
    R a();

    @Override
    default R invoke() {
        return a();
    }
}
