/*
 * Runs one of two blocking jobs, chosen by mode. Mode 0 probes a host for an open adb port; any
 * other mode runs the restore job. The probe walks AdbServiceDiscovery.ports, reports the first
 * port that accepts a TCP connect through the discovery's listener, and stops there. It does
 * nothing when discovery is not active. The restore job finds a local adb port the same way,
 * connects a TvAdbConnectionManager, and lets LauncherSwitcher restore its saved list, finishing
 * the broadcast's PendingResult on every path.
 */
package app.installer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.util.Log;

import java.net.InetSocketAddress;
import java.net.Socket;

import kotlin.io.CloseableKt;
import kotlin.text.StringsKt;

/**
 * Background jobs that probe adb ports over plain TCP: either on a discovered
 * host, or on this device after the app was removed, to restore the original home.
 */
public final class AdbProbeTask implements java.lang.Runnable {
    /**
     * With 0, owner must be an AdbServiceDiscovery and payload a host string. With anything else,
     * owner must be a Context and payload a PendingResult.
     */
    public final int mode;
    public final java.lang.Object owner;
    public final java.lang.Object payload;

    public AdbProbeTask(java.lang.Object owner, java.lang.Object payload, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                probeHost((AdbServiceDiscovery) owner, (java.lang.String) payload);
                break;
            default:
                restoreAfterRemoval((Context) owner, (BroadcastReceiver.PendingResult) payload);
                break;
        }
    }

    // Reports the first adb port on the host that accepts a TCP connection.
    private void probeHost(AdbServiceDiscovery discovery, java.lang.String host) {
        // Checked once before the loop, so turning discovery off mid-scan does not stop a scan
        // already underway.
        if (discovery.active) {
            for (int port : AdbServiceDiscovery.ports) {
                try {
                    Socket socket = new Socket();
                    try {
                        // A 400 ms timeout per port keeps the scan bounded. A refused or timed-out
                        // port throws, and the empty catch moves on to the next port.
                        socket.connect(new InetSocketAddress(host, port), 400);
                    } catch (Throwable connectFailure) {
                        // Closes the socket, attaching any close failure to connectFailure as
                        // suppressed, then rethrows so the outer catch skips this port.
                        CloseableKt.closeFinally(socket, connectFailure);
                        throw connectFailure;
                    }
                    CloseableKt.closeFinally(socket, null);
                    // The label is the host itself, with tls false and pairPort 0.
                    discovery.listener.invoke(new FoundService(host, port, host, false, 0));
                    // Stops at the first hit, so at most one endpoint is reported per host.
                    return;
                } catch (java.lang.Exception exception) {
                }
            }
        }
    }

    /** The first adb port that answers on 127.0.0.1, or null. */
    public static java.lang.Integer localAdbPort() {
        // Reads ButtonDrawables.adbPorts rather than AdbServiceDiscovery.ports, with a 500 ms
        // timeout each. Stays null when no port accepts.
        java.lang.Integer passed = null;
        for (int p : ButtonDrawables.adbPorts) {
            try {
                Socket socket = new Socket();
                try {
                    socket.connect(new InetSocketAddress("127.0.0.1", p), 500);
                } catch (Throwable connectFailure) {
                    CloseableKt.closeFinally(socket, connectFailure);
                    throw connectFailure;
                }
                CloseableKt.closeFinally(socket, null);
                passed = java.lang.Integer.valueOf(p);
                break;
            } catch (java.lang.Exception exception) {
            }
        }
        return passed;
    }

    // Finds the local adbd and, if the original home was recorded, puts it back.
    private void restoreAfterRemoval(Context ctx, BroadcastReceiver.PendingResult pending) {
        try {
            // If no local port answers, nothing can be restored; the outer finally still finishes
            // the broadcast.
            java.lang.Integer port = localAdbPort();
            if (port == null) {
                Log.w("AKI", "AK TV removed, but ADB is off: nothing restored");
                return;
            }
            // Called before connect so a key pair is in place for the connection.
            AdbKeyStore.INSTANCE.ensureKeyPair(ctx);
            TvAdbConnectionManager client = new TvAdbConnectionManager();
            // Holds any failure from the block so closeFinally attaches close errors to it rather
            // than replacing it.
            java.lang.Throwable closeCause = null;
            try {
                if (!client.connect("127.0.0.1", port.intValue())) {
                    Log.w("AKI", "AK TV removed, ADB refused");
                } else {
                    LauncherSwitcher switcher = new LauncherSwitcher(ctx, client, new ActionMapper(11));
                    // An empty saved list skips the restore, and the log then reports false.
                    boolean already = !switcher.loadRestoreList().isEmpty();
                    if (already) {
                        // If the getprop output is not an integer, the API level falls back to 21.
                        java.lang.Integer api = StringsKt.toIntOrNull(client.runShell("getprop ro.build.version.sdk"));
                        switcher.restoreLaunchers(api != null ? api.intValue() : 21, false);
                    }
                    Log.i("AKI", "AK TV removed: original home restored = " + already);
                }
            } catch (Throwable t) {
                closeCause = t;
                throw t;
            } finally {
                CloseableKt.closeFinally(client, closeCause);
            }
        } catch (java.lang.Throwable failure) {
            // Any failure, including from ensureKeyPair or the shell, is logged instead of
            // propagating out of the job.
            Log.w("AKI", "restore after removal failed", failure);
        } finally {
            // Must run on every path, including the early return, so the pending broadcast is
            // released.
            pending.finish();
        }
    }
}
