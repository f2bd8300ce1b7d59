package io.github.muntashirakon.adb;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.net.Socket;

/**
 * Replacement for libadb-android's stream: one service on the device (shell, exec or sync),
 * carried by its own authenticated TCP connection to the stand-in TV.
 */
public final class AdbStream implements Closeable {
    public final Socket socket;
    public final AdbInputStream input;
    public final AdbOutputStream output;

    public AdbStream(Socket socket) throws IOException {
        this.socket = socket;
        this.input = new AdbInputStream(socket.getInputStream());
        this.output = new AdbOutputStream(new BufferedOutputStream(socket.getOutputStream(), 65536));
    }

    public AdbInputStream openInputStream() { return input; }

    public AdbOutputStream openOutputStream() { return output; }

    public boolean isClosed() { return socket.isClosed(); }

    /** Sends what is left and ends the stream; the device sees the end of its input first, so a
     *  `cat > file` on the other side still writes everything that was sent. */
    @Override
    public void close() throws IOException {
        if (socket.isClosed()) return;
        try {
            output.flush();
            socket.shutdownOutput();
        } catch (IOException ignored) {
            // a peer that already went away needs no end marker
        } finally {
            socket.close();
        }
    }
}
