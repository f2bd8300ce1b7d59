package v0;

import kotlin.jvm.functions.Function1;

/**
 * The app's renamed Kotlin Function1: a callback with one argument. It is also a Kotlin
 * (Any?) -> Any?, so listeners written as these classes can be handed to the Kotlin classes.
 */
public interface b extends Function1<Object, Object> {
    Object c(Object value);

    @Override
    default Object invoke(Object value) {
        return c(value);
    }
}
