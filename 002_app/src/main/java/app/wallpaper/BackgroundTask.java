/*
 * Adapts three payload types to the Runnable interface, with kind selecting the cast. Kind and
 * payload type must match, or run throws ClassCastException.
 */
package app.wallpaper;

import android.util.Log;

import com.zalletia.launcher.MainActivity;

import java.lang.ref.WeakReference;

import kotlin.jvm.functions.Function0;

/**
 * Runs its payload by kind: 0 a function at background thread priority, 1 an AppJob (kind 1),
 * otherwise a Runnable at background thread priority. Failures of the background runs are logged.
 */
public final class BackgroundTask implements Runnable {
    public final int kind;
    public final Object payload;

    public BackgroundTask(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void run() {
        Object payload = this.payload;
        switch (kind) {
            case 0:
                Function0 task = (Function0) payload;
                WeakReference reference = MainActivity.currentActivity;
                // Priority 10 is Process.THREAD_PRIORITY_BACKGROUND. It is set on the current
                // thread and stays in effect for later work on that thread.
                android.os.Process.setThreadPriority(10);
                // Catching Throwable keeps an exception or error from the payload from propagating
                // out of run; it is only logged with the "behind:" prefix, and the function's
                // return value is discarded.
                try {
                    task.invoke();
                } catch (Throwable th) {
                    Log.w("ZalleTia", "behind: " + th);
                }
                return;
            case 1:
                ((AppJob) payload).invoke();
                return;
            default:
                Runnable runnable = (Runnable) payload;
                android.os.Process.setThreadPriority(10);
                try {
                    runnable.run();
                } catch (Throwable th2) {
                    Log.w("ZalleTia", "wallpicker: " + th2);
                }
                return;
        }
    }
}
