package Q;

import java.io.File;

import kotlin.io.FilesKt;

/** The renamed kotlin.io file helpers. */
public final class J_2 {
    private J_2() {
    }

    public static byte[] a(File file) {
        return FilesKt.readBytes(file);
    }

    public static void b(File file, byte[] bytes) {
        FilesKt.writeBytes(file, bytes);
    }
}
