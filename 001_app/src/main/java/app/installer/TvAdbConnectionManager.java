package app.installer;

import android.os.Build;

import io.github.muntashirakon.adb.AbsAdbConnectionManager;
import io.github.muntashirakon.adb.AdbInputStream;
import io.github.muntashirakon.adb.AdbOutputStream;
import io.github.muntashirakon.adb.AdbStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.functions.Function1;
import kotlin.ranges.RangesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;


/**
 * Connection manager that signs in with the key pair held in AdbKeyStore and pushes files to the
 * TV over a shell stream or an ADB sync stream.
 */
public final class TvAdbConnectionManager extends AbsAdbConnectionManager {
	public TvAdbConnectionManager() {
		setApi(Build.VERSION_CODES.R);
		setTimeout(90, TimeUnit.SECONDS);
	}

	@Override public final Certificate getCertificate() { return AdbKeyStore.cert; }
	@Override public final PrivateKey getPrivateKey() { return AdbKeyStore.key; }
	@Override public final String getDeviceName() { return "AK Home Installer"; }

	/**
	 * Fills the first tag-length + 4 bytes of b with the tag, then value as a little-endian int.
	 * Tags here are 4 ASCII bytes, so the value lands at offset 4. For example, "DATA" with 65536
	 * gives 44 41 54 41 00 00 01 00.
	 */
	public static final void writeHeader(byte[] b, String tag, int value) {
		ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).put(tag.getBytes(Charsets.UTF_8)).putInt(value);
	}

	/** Copies a local stream to a path on the TV, either through a shell `cat` or through
	 *  ADB sync, reporting progress in percent of {@code size}. */
	public final void pushFile(InputStream in, long size, String remotePath,
	              Function1<Object, Object> cb, boolean useShellExec) throws IOException, InterruptedException {
		if (useShellExec) {
			// Progress here counts bytes handed to the stream, not bytes the shell has
			// written, so the size on the TV is checked afterwards.
			try (AdbStream stream = openStream("exec:cat > " + remotePath)) {
				AdbOutputStream out = stream.openOutputStream();
				byte[] buf = new byte[65536];
				long sent = 0;
				int lastPct = -1;
				int n;
				while ((n = in.read(buf)) >= 0) {
					out.write(buf, 0, n);
					sent += n;
					// Multiplying before dividing keeps whole percents; for example, 32768 of
					// 65536 bytes gives 50. A size of 0 reports 0 throughout.
					int pct = size > 0 ? (int) (sent * 100 / size) : 0;
					// The callback fires only when the whole percentage changes, not once per
					// chunk.
					if (pct != lastPct) { lastPct = pct; cb.invoke(pct); }
				}
				out.flush();
			}
			// Polls every 200 ms for up to 30 seconds. Output that doesn't parse as a number, such
			// as an error text, counts as not done yet.
			long deadline = System.currentTimeMillis() + 30_000;
			for (;;) {
				String reported = StringsKt.trim((CharSequence) runShell("wc -c < " + remotePath)).toString();
				Long onDiskSize = parseLongOrNull(reported);
				if (onDiskSize != null && onDiskSize == size) break;
				if (System.currentTimeMillis() > deadline)
					throw new IOException("copy to TV incomplete");
				Thread.sleep(200);
			}
			return;
		}
		try (AdbStream stream = openStream("sync:")) {
			AdbOutputStream out = stream.openOutputStream();
			AdbInputStream ack = stream.openInputStream();
			// The first 8 bytes are kept free for the header, so each header and its chunk go out
			// in one write.
			byte[] buf = new byte[8 + 65536];
			// Path followed by the file mode: 33188 is 0100644, a regular file with 0644 permissions.
			byte[] spec = (remotePath + ",33188").getBytes(Charsets.UTF_8);
			// The length counts UTF-8 bytes of path plus mode, not characters.
			writeHeader(buf, "SEND", spec.length);
			out.write(buf, 0, 8);
			out.write(spec);
			long sent = 0;
			int lastPct = -1;
			int n;
			// Each chunk is at most 65536 bytes, read in after the header slot.
			while ((n = in.read(buf, 8, 65536)) >= 0) {
				writeHeader(buf, "DATA", n);
				out.write(buf, 0, 8 + n);
				sent += n;
				int pct = size > 0 ? (int) (sent * 100 / size) : 0;
				if (pct != lastPct) { lastPct = pct; cb.invoke(pct); }
			}
			// DONE carries the modification time in seconds.
			writeHeader(buf, "DONE", (int) (System.currentTimeMillis() / 1000));
			out.write(buf, 0, 8);
			out.flush();

			// Closes the stream if the TV hasn't answered within a minute, so the
			// read below can't block forever.
			Timer watchdog = new Timer(true);
			watchdog.schedule(new StreamCloseTask(stream), 60_000);
			try {
				// A read may return fewer than 8 bytes, so it loops until the whole reply header
				// is in.
				byte[] ok = new byte[8];
				int got = 0;
				while (got < 8) {
					n = ack.read(ok, got, 8 - got);
					if (n < 0) throw new IOException("TV closed the copy");
					got += n;
				}
				String tag = new String(ok, 0, 4, Charsets.US_ASCII);
				if (!tag.equals("OKAY")) {
					// Bytes 4..7 hold the length of the failure message that follows.
					int msgLen = RangesKt.coerceAtMost(ByteBuffer.wrap(ok).order(ByteOrder.LITTLE_ENDIAN).getInt(4), 512);
					byte[] msg = new byte[msgLen];
					// Only a FAIL reply has its message read; any other tag is reported by name.
					if (tag.equals("FAIL")) {
						got = 0;
						while (got < msgLen) {
							n = ack.read(msg, got, msgLen - got);
							if (n < 0) throw new IOException("TV closed the copy");
							got += n;
						}
					}
					throw new IOException("TV: " + tag + " " + new String(msg, Charsets.UTF_8));
				}
			} finally {
				// Cancelled on every path so the daemon timer thread ends and can't fire later.
				watchdog.cancel();
			}
			// QUIT ends the sync session once the TV has answered OKAY.
			writeHeader(buf, "QUIT", 0);
			out.write(buf, 0, 8);
		}
	}

	/** Parses a signed decimal number; null when the text is empty, holds anything
	 *  other than an optional sign and digits, or overflows a long. */
	private static Long parseLongOrNull(String s) {
		int length = s.length();
		if (length == 0) return null;
		char first = s.charAt(0);
		int start;
		boolean negative;
		long limit;
		// '+' and '-' sort below '0', so a first character below '0' must be a sign. A lone sign
		// is rejected.
		if (first < '0') {
			if (length == 1) return null;
			start = 1;
			if (first == '-') { negative = true; limit = Long.MIN_VALUE; }
			else if (first == '+') { negative = false; limit = -Long.MAX_VALUE; }
			else return null;
		} else {
			start = 0;
			negative = false;
			limit = -Long.MAX_VALUE;
		}
		// Accumulated negatively so that Long.MIN_VALUE still fits.
		final long limitForMaxRadix = -Long.MAX_VALUE / 36;
		long limitBeforeMul = limitForMaxRadix;
		long result = 0;
		for (int i = start; i < length; i++) {
			int digit = Character.digit((int) s.charAt(i), 10);
			if (digit < 0) return null;
			// While result stays above -Long.MAX_VALUE/36, multiplying by 10 can't overflow. Past
			// that, the exact bound limit/10 is checked once.
			if (result < limitBeforeMul) {
				if (limitBeforeMul != limitForMaxRadix) return null;
				limitBeforeMul = limit / 10;
				if (result < limitBeforeMul) return null;
			}
			result *= 10;
			// result*10 - digit must not go below limit. For example, "9223372036854775808" fails
			// at its last digit, since -9223372036854775800 < -9223372036854775807 + 8, but
			// "-9223372036854775808" passes.
			if (result < limit + digit) return null;
			result -= digit;
		}
		return negative ? result : -result;
	}

	/** Runs one shell command and returns its output with stderr folded in, carriage
	 *  returns removed and surrounding whitespace trimmed. Reading stops as soon as the
	 *  marker printed after the command appears, so a stream that stays open can't
	 *  make it wait for EOF.
	 */
	public final String runShell(String cmd) throws IOException, InterruptedException {
		// The parentheses make 2>&1 cover the whole command, not just its last part.
		try (AdbStream stream = openStream("shell:(" + cmd + ") 2>&1; echo " + END_MARKER)) {
			AdbInputStream ack = stream.openInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] chunk = new byte[8192];
			try {
				int n;
				while ((n = ack.read(chunk)) >= 0) {
					out.write(chunk, 0, n);
					// The whole buffer is decoded each time, so a marker split across two chunks
					// is still found.
					String soFar = out.toString("UTF-8");
					if (soFar.contains(END_MARKER)) break;
				}
			} catch (IOException e) {
				// A closed stream, or one whose marker has already arrived, still
				// carries the answer.
				String soFar = out.toString("UTF-8");
				if (!stream.isClosed() && !soFar.contains(END_MARKER)) throw e;
			}
			String output = out.toString("UTF-8");
			int marker = output.indexOf(END_MARKER);
			// Everything from the marker on, including the echo's newline, is dropped.
			if (marker != -1) output = output.substring(0, marker);
			return StringsKt.trim((CharSequence) output.replace("\r", "")).toString();
		}
	}

	/** The name the Kotlin classes run shell commands by. */
	public final String exec(String cmd) throws IOException, InterruptedException {
		return runShell(cmd);
	}

	/** Marker printed after the command's own output, in the same shell session,
	 *  so a stream that lingers open can't make a read wait forever for EOF. */
	private static final String END_MARKER = "__ZALLETIA_END__";
}
