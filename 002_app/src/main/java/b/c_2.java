package b;

import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

/** kotlin.Lazy as the launcher's shrunk code names it: a() is the value, made on first use. */
public final class c_2<T> {
    public final kotlin.Lazy<T> lazy;

    public c_2(Function0<? extends T> initializer) {
        this.lazy = LazyKt.lazy(initializer);
    }

    public T a() {
        return lazy.getValue();
    }
}
