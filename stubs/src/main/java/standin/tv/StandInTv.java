/*
 * Stand-in for a TV's adbd and shell: a plain program, not a TV and not adbd. It listens on
 * 127.0.0.1 and answers the libadb-android replacement (io.github.muntashirakon.adb) from its own
 * state folder. Wire format: every connection opens with "AUTH <nonce>", the client answers
 * "CNXN <certificate> <signature of the nonce> <name>" and, once signed in, "OPEN <service>"
 * (binary values and the service in Base64);
 * then the connection carries that one stream's raw bytes. Pairing is one line,
 * "PAIR <code> <certificate> <name>", answered OKAY or FAIL.
 *
 * Settings (system properties): tv.port (connect port, 5555), tv.pairPort (37000), tv.code
 * (pairing code, random when unset), tv.state (state folder, ./tv-state; its path must not
 * hold spaces, since commands get it pasted in place of /data/local/tmp and /sdcard).
 */
package standin.tv;

import io.github.muntashirakon.adb.AbsAdbConnectionManager;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.util.Base64;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInTv {
    public final File state;
    public final String code;
    public final int port;
    public final int pairPort;
    public final ServerSocket connectServer;
    public final ServerSocket pairServer;
    public final Set<Process> processes = ConcurrentHashMap.newKeySet();
    public final SecureRandom random = new SecureRandom();

    /** Only the paths the shell user may write on a real TV live in the state folder. */
    private static final Pattern DEVICE_PATHS = Pattern.compile("(?<![\\w.-])(/data/local/tmp|/sdcard)(?![\\w.-])");

    private StandInTv(File state, int port, int pairPort, String code) throws IOException {
        this.state = state.getAbsoluteFile();
        this.code = code;
        TvState.prepare(this.state);
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        this.connectServer = new ServerSocket(port, 50, loopback);
        try {
            this.pairServer = new ServerSocket(pairPort, 50, loopback);
        } catch (IOException e) {
            connectServer.close();
            throw e;
        }
        this.port = connectServer.getLocalPort();
        this.pairPort = pairServer.getLocalPort();
    }

    /** Starts a TV on 127.0.0.1 in the background; a port of 0 takes any free one. */
    public static StandInTv start(File state, int port, int pairPort, String code) throws IOException {
        StandInTv tv = new StandInTv(state, port, pairPort, code);
        daemon(() -> tv.accept(tv.connectServer, false));
        daemon(() -> tv.accept(tv.pairServer, true));
        return tv;
    }

    public void stop() {
        try { connectServer.close(); } catch (IOException ignored) {}
        try { pairServer.close(); } catch (IOException ignored) {}
        for (Process process : processes) process.destroyForcibly();
    }

    public static void main(String[] args) throws Exception {
        String code = System.getProperty("tv.code", String.format("%06d", new SecureRandom().nextInt(1_000_000)));
        StandInTv tv = start(new File(System.getProperty("tv.state", "tv-state")),
                Integer.getInteger("tv.port", 5555), Integer.getInteger("tv.pairPort", 37000), code);
        System.out.println("Stand-in TV on 127.0.0.1: connect port " + tv.port + ", pairing port " + tv.pairPort
                + ", pairing code " + tv.code + ", state " + tv.state);
        Thread.currentThread().join();
    }

    private static void daemon(Runnable job) {
        Thread thread = new Thread(job, "standin-tv");
        thread.setDaemon(true);
        thread.start();
    }

    private void accept(ServerSocket server, boolean pairing) {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                daemon(() -> serve(socket, pairing));
            } catch (IOException stopped) {
                return;
            }
        }
    }

    private void serve(Socket socket, boolean pairing) {
        try (socket) {
            socket.setSoTimeout(30_000);
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            if (pairing) {
                String[] pair = AbsAdbConnectionManager.readLine(in).split(" ", 4);
                boolean good = pair.length >= 3 && pair[0].equals("PAIR") && pair[1].equals(code);
                if (good) authorize(publicKey(pair[2]), pair.length > 3 ? pair[3] : "");
                AbsAdbConnectionManager.writeLine(out, good ? "OKAY" : "FAIL");
                return;
            }
            byte[] nonce = new byte[32];
            random.nextBytes(nonce);
            AbsAdbConnectionManager.writeLine(out, "AUTH " + AbsAdbConnectionManager.encode(nonce));
            String[] cnxn = AbsAdbConnectionManager.readLine(in).split(" ", 4);
            if (cnxn.length < 3 || !cnxn[0].equals("CNXN")) return;
            PublicKey key = publicKey(cnxn[1]);
            Signature verifier = Signature.getInstance(AbsAdbConnectionManager.signatureAlgorithm(key.getAlgorithm()));
            verifier.initVerify(key);
            verifier.update(nonce);
            // The signature proves the key; only a key recorded at pairing may then sign in.
            if (!verifier.verify(Base64.getDecoder().decode(cnxn[2]))) {
                AbsAdbConnectionManager.writeLine(out, "FAIL");
                return;
            }
            if (!isAuthorized(key)) {
                AbsAdbConnectionManager.writeLine(out, "PAIR");
                return;
            }
            AbsAdbConnectionManager.writeLine(out, "OKAY");
            String open = AbsAdbConnectionManager.readLine(in);
            String service = open.startsWith("OPEN ")
                    ? new String(Base64.getDecoder().decode(open.substring(5)), StandardCharsets.UTF_8) : "";
            boolean known = service.equals("host:connect") || service.equals("sync:")
                    || service.startsWith("shell:") || service.startsWith("exec:");
            AbsAdbConnectionManager.writeLine(out, known ? "OKAY" : "FAIL");
            socket.setSoTimeout(0);
            if (service.startsWith("shell:")) run(service.substring(6), true, in, out);
            else if (service.startsWith("exec:")) run(service.substring(5), false, in, out);
            else if (service.equals("sync:")) sync(in, out);
        } catch (Exception e) {
            // A client that goes away or sends garbage ends only its own connection.
        }
    }

    private static PublicKey publicKey(String certificate) throws Exception {
        return CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(certificate))).getPublicKey();
    }

    private synchronized boolean isAuthorized(PublicKey key) throws IOException {
        String encoded = AbsAdbConnectionManager.encode(key.getEncoded());
        for (String line : Files.readAllLines(new File(state, "adb_keys").toPath()))
            if (line.split(" ", 2)[0].equals(encoded)) return true;
        return false;
    }

    private synchronized void authorize(PublicKey key, String name) throws IOException {
        if (isAuthorized(key)) return;
        try (OutputStream keys = new FileOutputStream(new File(state, "adb_keys"), true)) {
            keys.write((AbsAdbConnectionManager.encode(key.getEncoded()) + " " + name + "\n").getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Runs a command through /bin/sh with the TV's tools first on the PATH and the device paths
     *  moved into the state folder; the stream's bytes go to its stdin, its output comes back. */
    private void run(String command, boolean withErrors, InputStream in, OutputStream out) throws Exception {
        String local = DEVICE_PATHS.matcher(command).replaceAll(Matcher.quoteReplacement(state.getPath()) + "$1");
        ProcessBuilder builder = new ProcessBuilder("/bin/sh", "-c", local).directory(state);
        builder.environment().put("PATH", new File(state, "bin") + File.pathSeparator + System.getenv("PATH"));
        builder.environment().put("TV_STATE", state.getPath());
        // A shell stream carries stderr too; exec gives the raw stdout only, like adb's exec.
        if (withErrors) builder.redirectErrorStream(true);
        else builder.redirectError(ProcessBuilder.Redirect.DISCARD);
        Process process = builder.start();
        processes.add(process);
        daemon(() -> {
            try (OutputStream stdin = process.getOutputStream()) {
                in.transferTo(stdin);
            } catch (IOException ignored) {
                // the command may end before reading all of its input
            }
        });
        try {
            process.getInputStream().transferTo(out);
            process.waitFor();
        } finally {
            process.destroy();
            processes.remove(process);
        }
    }

    /** The sync protocol as the installer writes it: SEND "path,mode", DATA chunks and DONE with
     *  the modification time, answered OKAY or FAIL with a message; QUIT ends the session. */
    private void sync(DataInputStream in, OutputStream out) throws IOException {
        byte[] header = new byte[8];
        byte[] chunk = new byte[65536];
        for (;;) {
            in.readFully(header);
            String id = new String(header, 0, 4, StandardCharsets.US_ASCII);
            int length = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN).getInt(4);
            if (id.equals("QUIT")) return;
            if (!id.equals("SEND") || length < 0 || length > 1024) {
                reply(out, "FAIL", "unsupported sync request " + id);
                return;
            }
            byte[] spec = new byte[length];
            in.readFully(spec);
            String path = new String(spec, StandardCharsets.UTF_8);
            if (path.lastIndexOf(',') >= 0) path = path.substring(0, path.lastIndexOf(','));
            String error = null;
            File target = new File(state, path);
            OutputStream file = null;
            if (!DEVICE_PATHS.matcher(path).lookingAt()) error = "couldn't create file: Permission denied";
            else try {
                target.getParentFile().mkdirs();
                file = new FileOutputStream(target);
            } catch (IOException e) {
                error = "couldn't create file: " + e.getMessage();
            }
            // Data is read to the end even after a failure, so the reply lands after DONE.
            for (;;) {
                in.readFully(header);
                id = new String(header, 0, 4, StandardCharsets.US_ASCII);
                length = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN).getInt(4);
                if (id.equals("DONE")) break;
                if (!id.equals("DATA") || length < 0 || length > chunk.length) {
                    if (file != null) file.close();
                    reply(out, "FAIL", "bad sync chunk " + id);
                    return;
                }
                in.readFully(chunk, 0, length);
                if (file != null && error == null) {
                    try { file.write(chunk, 0, length); } catch (IOException e) { error = e.getMessage(); }
                }
            }
            if (file != null) {
                try { file.close(); } catch (IOException e) { if (error == null) error = e.getMessage(); }
                target.setLastModified((length & 0xffffffffL) * 1000);
            }
            if (error == null) reply(out, "OKAY", "");
            else reply(out, "FAIL", error);
        }
    }

    private static void reply(OutputStream out, String id, String message) throws IOException {
        byte[] text = message.getBytes(StandardCharsets.UTF_8);
        byte[] header = new byte[8];
        ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN).put(id.getBytes(StandardCharsets.US_ASCII))
                .putInt(id.equals("OKAY") ? 0 : text.length);
        out.write(header);
        if (!id.equals("OKAY")) out.write(text);
        out.flush();
    }
}
