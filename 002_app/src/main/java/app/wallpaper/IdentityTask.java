package app.wallpaper;

import kotlin.jvm.functions.Function1;

/** The identity function: hands back its argument unchanged. */
public final class IdentityTask implements Function1 {
    @Override
    public Object invoke(Object value) {
        return value;
    }
}
