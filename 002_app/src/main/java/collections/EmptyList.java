package collections;

import java.util.List;

/** kotlin.collections.EmptyList under a second name. */
public final class EmptyList {
    public static final List INSTANCE = kotlin.collections.EmptyList.INSTANCE;

    private EmptyList() {
    }
}
