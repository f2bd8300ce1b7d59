package functions;

/**
 * kotlin.jvm.functions.Function0 under the name AppJob implements: a() hands on to invoke(). It
 * stays for the trial overlay's code, which calls a() on an AppJob and is left as it is.
 */
public interface BackgroundTask<R> extends kotlin.jvm.functions.Function0<R> {
    default R a() {
        return invoke();
    }
}
