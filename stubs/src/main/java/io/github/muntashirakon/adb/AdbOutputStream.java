package io.github.muntashirakon.adb;

import java.io.IOException;
import java.io.OutputStream;

/** Replacement for libadb-android's stream writer: the bytes sent to the device on one stream. */
public final class AdbOutputStream extends OutputStream {
    public final OutputStream out;

    public AdbOutputStream(OutputStream out) {
        this.out = out;
    }

    @Override public void write(int b) throws IOException { out.write(b); }
    @Override public void write(byte[] b, int off, int len) throws IOException { out.write(b, off, len); }
    @Override public void flush() throws IOException { out.flush(); }
}
