package functions;

/**
 * Function1 under the name its implementers use: they write apply(), and b() hands on to it, so
 * they also stand where an i.l_2 is taken (a TaskPair's full-size loader).
 */
public interface Comparator2<P, R> extends i.l_2<P, R> {
    R apply(P p);

    @Override
    default R b(P p) {
        return apply(p);
    }
}
