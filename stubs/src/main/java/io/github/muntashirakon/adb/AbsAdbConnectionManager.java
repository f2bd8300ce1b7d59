package io.github.muntashirakon.adb;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.util.Base64;
import java.util.concurrent.TimeUnit;

/**
 * Replacement for libadb-android's connection manager, written from the installer's calls. A
 * subclass hands in its key pair and name. The wire format is this replacement's own and is
 * answered by the stand-in TV (standin.tv.StandInTv): every stream is one TCP connection that
 * starts with a signed-nonce handshake, then names its service, then carries raw bytes:
 * TV "AUTH nonce", client "CNXN certificate signature name", TV "OKAY" (or "PAIR" for an unknown
 * key, "FAIL" for a bad signature), client "OPEN service", TV "OKAY" or "FAIL"; binary values in
 * Base64. Pairing is one line "PAIR code certificate name" to the pairing port, answered the same.
 */
public abstract class AbsAdbConnectionManager implements Closeable {
    /** API level of the device this client expects; from Android 11 (30) on an unknown key
     *  means "pair by code", before that the device simply refuses. */
    public int api = 30;
    public int timeoutMillis = 30_000;
    public String host;
    public int port;
    public boolean connected;

    public abstract PrivateKey getPrivateKey();

    public abstract Certificate getCertificate();

    public abstract String getDeviceName();

    public void setApi(int api) { this.api = api; }

    public void setTimeout(long timeout, TimeUnit unit) {
        this.timeoutMillis = (int) Math.min(Integer.MAX_VALUE, unit.toMillis(timeout));
    }

    /** Signs in at host:port. False when the device refuses this client; an unknown key on a
     *  device that pairs by code throws AdbPairingRequiredException instead. */
    public boolean connect(String host, int port) throws IOException, AdbPairingRequiredException {
        Socket socket = handshake(host, port);
        if (socket == null) return false;
        try {
            if (!openService(socket, "host:connect")) return false;
        } finally {
            socket.close();
        }
        this.host = host;
        this.port = port;
        this.connected = true;
        return true;
    }

    /** Pairs with the device's pairing port by its code; the device then records this client's
     *  certificate. True only when the code was right. */
    public boolean pair(String host, int port, String pairingCode) throws IOException {
        try (Socket socket = open(host, port)) {
            writeLine(socket.getOutputStream(), "PAIR " + pairingCode + " " + encode(getCertificateBytes()) + " " + getDeviceName());
            return "OKAY".equals(readLine(socket.getInputStream()));
        }
    }

    /** Opens a service on the connected device: "shell:cmd", "exec:cmd" or "sync:". */
    public AdbStream openStream(String destination) throws IOException {
        if (!connected) throw new IOException("not connected");
        Socket socket;
        try {
            socket = handshake(host, port);
        } catch (AdbPairingRequiredException e) {
            throw new IOException(e.getMessage(), e);
        }
        if (socket == null) throw new IOException("device refused the key");
        if (!openService(socket, destination)) {
            socket.close();
            throw new IOException("device refused " + destination);
        }
        // The handshake is over; a stream may stay quiet for as long as its command runs.
        socket.setSoTimeout(0);
        return new AdbStream(socket);
    }

    @Override
    public void close() throws IOException {
        connected = false;
    }

    /** Answers the device's nonce with a signature and the certificate. Returns the signed-in
     *  socket, or null when the device refused. */
    private Socket handshake(String host, int port) throws IOException, AdbPairingRequiredException {
        Socket socket = open(host, port);
        try {
            String[] auth = readLine(socket.getInputStream()).split(" ");
            if (auth.length != 2 || !auth[0].equals("AUTH")) throw new IOException("not an adb device");
            byte[] signature;
            try {
                Signature signer = Signature.getInstance(signatureAlgorithm(getPrivateKey().getAlgorithm()));
                signer.initSign(getPrivateKey());
                signer.update(Base64.getDecoder().decode(auth[1]));
                signature = signer.sign();
            } catch (GeneralSecurityException | IllegalArgumentException e) {
                throw new IOException("cannot sign: " + e.getMessage(), e);
            }
            writeLine(socket.getOutputStream(), "CNXN " + encode(getCertificateBytes()) + " " + encode(signature) + " " + getDeviceName());
            String answer = readLine(socket.getInputStream());
            if (answer.equals("OKAY")) return socket;
            socket.close();
            if (answer.equals("PAIR") && api >= 30) throw new AdbPairingRequiredException("device asks for pairing");
            return null;
        } catch (IOException | RuntimeException | AdbPairingRequiredException e) {
            socket.close();
            throw e;
        }
    }

    private static boolean openService(Socket socket, String service) throws IOException {
        // Base64, because a shell command may span several lines.
        writeLine(socket.getOutputStream(), "OPEN " + encode(service.getBytes(StandardCharsets.UTF_8)));
        return readLine(socket.getInputStream()).equals("OKAY");
    }

    private Socket open(String host, int port) throws IOException {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host, port), timeoutMillis);
            socket.setSoTimeout(timeoutMillis);
        } catch (IOException e) {
            socket.close();
            throw e;
        }
        return socket;
    }

    private byte[] getCertificateBytes() throws IOException {
        try {
            return getCertificate().getEncoded();
        } catch (GeneralSecurityException | NullPointerException e) {
            throw new IOException("no certificate", e);
        }
    }

    /** SHA256withRSA for RSA keys, SHA256withECDSA for EC keys. */
    public static String signatureAlgorithm(String keyAlgorithm) {
        return "SHA256with" + (keyAlgorithm.equals("EC") ? "ECDSA" : keyAlgorithm);
    }

    public static String encode(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    /** Writes one handshake line; the lines are ASCII, ended by a newline. */
    public static void writeLine(OutputStream out, String line) throws IOException {
        out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /** Reads one handshake line byte by byte, so no byte of the stream behind it is taken. */
    public static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) != '\n') {
            if (c < 0) throw new IOException("device closed the connection");
            line.append((char) c);
        }
        return line.toString();
    }
}
