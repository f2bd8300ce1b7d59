package Q;

import java.io.Closeable;

import kotlin.io.CloseableKt;

/** The renamed kotlin.io closeFinally of use { }. */
public final class I_2 {
    private I_2() {
    }

    public static void a(Closeable closeable, Throwable cause) {
        CloseableKt.closeFinally(closeable, cause);
    }
}
