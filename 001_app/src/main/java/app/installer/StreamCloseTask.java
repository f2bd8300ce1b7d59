/*
 * Timer task that closes the given AdbStream when it fires. An IOException is rethrown wrapped in
 * a RuntimeException. Thrown from a java.util.Timer task, it ends that Timer's thread.
 */
package app.installer;

import io.github.muntashirakon.adb.AdbStream;

import java.io.IOException;
import java.util.TimerTask;

public final class StreamCloseTask extends TimerTask {
    public final AdbStream stream;

    public StreamCloseTask(AdbStream stream) {
        this.stream = stream;
    }

    @Override // java.util.TimerTask, java.lang.Runnable
    public final void run() {
        try {
            this.stream.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
