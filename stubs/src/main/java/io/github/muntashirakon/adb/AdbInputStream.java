package io.github.muntashirakon.adb;

import java.io.IOException;
import java.io.InputStream;

/** Replacement for libadb-android's stream reader: the bytes the device sends on one stream. */
public final class AdbInputStream extends InputStream {
    public final InputStream in;

    public AdbInputStream(InputStream in) {
        this.in = in;
    }

    @Override public int read() throws IOException { return in.read(); }
    @Override public int read(byte[] b, int off, int len) throws IOException { return in.read(b, off, len); }
}
