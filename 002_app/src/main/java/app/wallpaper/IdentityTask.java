package app.wallpaper;

import i.l_2;

/** The identity function: hands back its argument unchanged. */
public final class IdentityTask implements l_2 {
    @Override
    public Object b(Object value) {
        return value;
    }
}
