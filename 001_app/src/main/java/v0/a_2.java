package v0;

import kotlin.jvm.functions.Function0;

/**
 * The app's renamed Kotlin Function0: a task with no argument (the pay screen's
 * buttons). It is also a Kotlin () -> Any?, so callers run it through invoke().
 */
public interface a_2 extends Function0<Object> {
    Object a();

    @Override
    default Object invoke() {
        return a();
    }
}
