package common;

import java.io.Reader;
import java.util.List;

import kotlin.io.TextStreamsKt;

/** The renamed kotlin.io text helpers. */
public final class TextReading {
    private TextReading() {
    }

    public static List<String> readLines(Reader reader) {
        return TextStreamsKt.readLines(reader);
    }
}
