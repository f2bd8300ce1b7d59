/*
 * Supplies a fresh in-memory stream over a fixed byte array each time it is invoked, so repeated
 * calls each read the same data from the start.
 */
package app.wallpaper;

import java.io.ByteArrayInputStream;

import kotlin.jvm.functions.Function0;

public final class BytesStreamSupplier implements Function0 {
    public final int type;
    public final byte[] bytes;

    public BytesStreamSupplier(byte[] bArr, int i) {
        this.type = i;
        this.bytes = bArr;
    }

    @Override
    public final Object invoke() {
        // Every type value gives the same result: a new stream at offset 0 over the shared array.
        switch (this.type) {
            case 0:
                return new ByteArrayInputStream(this.bytes);
            case 1:
                return new ByteArrayInputStream(this.bytes);
            default:
                return new ByteArrayInputStream(this.bytes);
        }
    }
}
