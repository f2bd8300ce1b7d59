package core;

import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

/** kotlin.Lazy under the name PhotoRepository uses: get() is the value, made on first use. */
public final class LruCache<T> {
    public final kotlin.Lazy<T> lazy;

    public LruCache(Function0<? extends T> initializer) {
        this.lazy = LazyKt.lazy(initializer);
    }

    public T get() {
        return lazy.getValue();
    }
}
