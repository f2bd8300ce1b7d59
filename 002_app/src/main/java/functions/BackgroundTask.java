package functions;

/**
 * Function0 under the name its implementers use: they write invoke(), and a() hands on to it, so
 * they also stand where an i.a_2 is taken (a TaskPair's thumbnail, a MediaSource's opener).
 */
public interface BackgroundTask<R> extends i.a_2<R> {
    @Override
    R invoke();

    @Override
    default R a() {
        return invoke();
    }
}
