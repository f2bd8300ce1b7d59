/*
 * Listens for mDNS services and hands each one found to a new PairingResolveListener, which
 * resolves it through the owner's NsdManager. It passes on whether this search is for pairing
 * services. The start, stop, loss and failure callbacks only check their arguments, so a failed
 * discovery produces no report.
 */
package app.installer;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import kotlin.jvm.internal.Intrinsics;

/**
 * mDNS discovery listener that resolves every service it finds.
 */
public final class DiscoveryCallback implements NsdManager.DiscoveryListener {
    public final AdbServiceDiscovery owner;
    /**
     * Passed to every resolve listener, where it decides whether a resolved port is read as a
     * pairing port or an adb port.
     */
    public final boolean pairing;

    public DiscoveryCallback(AdbServiceDiscovery owner, boolean pairing) {
        super();
        this.owner = owner;
        this.pairing = pairing;
    }

    @Override
    public final void onServiceFound(NsdServiceInfo s) {
        Intrinsics.checkNotNullParameter(s, "s");
        AdbServiceDiscovery owner = this.owner;
        // A new listener is made for each service because NsdManager rejects a ResolveListener
        // that is already in use.
        owner.nsdManager.resolveService(s, new PairingResolveListener(owner, this.pairing));
    }

    @Override
    public final void onStartDiscoveryFailed(java.lang.String t, int errorCode) {
        Intrinsics.checkNotNullParameter(t, "t");
    }

    @Override
    public final void onServiceLost(NsdServiceInfo s) {
        Intrinsics.checkNotNullParameter(s, "s");
    }

    @Override
    public final void onStopDiscoveryFailed(java.lang.String t, int errorCode) {
        Intrinsics.checkNotNullParameter(t, "t");
    }

    @Override
    public final void onDiscoveryStopped(java.lang.String t) {
        Intrinsics.checkNotNullParameter(t, "t");
    }

    @Override
    public final void onDiscoveryStarted(java.lang.String t) {
        Intrinsics.checkNotNullParameter(t, "t");
    }
}
