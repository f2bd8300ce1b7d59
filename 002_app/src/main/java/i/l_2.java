package i;

/**
 * kotlin.jvm.functions.Function1 under the shrunk name the launcher's code uses: implementers write
 * b(), and invoke() hands on to it, so they also pass where Kotlin takes a (P) -> R.
 */
public interface l_2<P, R> extends kotlin.jvm.functions.Function1<P, R> {
    R b(P p);

    @Override
    default R invoke(P p) {
        return b(p);
    }
}
