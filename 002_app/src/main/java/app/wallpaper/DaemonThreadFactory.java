/*
 * Makes daemon threads, which do not keep the JVM alive, each running the task inside a
 * BackgroundTask of kind 2.
 */
package app.wallpaper;

import java.util.concurrent.ThreadFactory;

public final class DaemonThreadFactory implements ThreadFactory {
    @Override // java.util.concurrent.ThreadFactory
    public final Thread newThread(Runnable r) {
        Thread thread = new Thread(new BackgroundTask(2, r));
        thread.setDaemon(true);
        return thread;
    }
}
