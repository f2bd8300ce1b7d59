package p0;

import kotlin.Lazy;
import kotlin.LazyKt;

/** The renamed lazy value: the task runs once, on the first a(), and its result is kept. */
public final class b {
    public final Lazy<Object> lazy;

    public b(v0.a_2 initializer) {
        this.lazy = LazyKt.lazy(initializer);
    }

    public final Object a() {
        return this.lazy.getValue();
    }
}
