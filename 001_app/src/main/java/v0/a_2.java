package v0;

import kotlin.jvm.functions.Function0;

/**
 * The app's renamed Kotlin Function0: a task with no argument. It is also a Kotlin () -> Any?,
 * so the Kotlin classes (discovery, lazy values) take these tasks as they are.
 */
public interface a_2 extends Function0<Object> {
    Object a();

    @Override
    default Object invoke() {
        return a();
    }
}
