/*
 * Turns a resolved mDNS service into a FoundService and passes it to the owning discovery's
 * listener. Only IPv4 hosts are reported. IPv6 or missing addresses are dropped without notice,
 * and so are resolve failures. The pairing flag decides which port field receives the resolved
 * port.
 */
package app.installer;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import java.net.Inet4Address;
import java.net.InetAddress;

import kotlin.jvm.internal.Intrinsics;

public final class PairingResolveListener implements NsdManager.ResolveListener {
    public final AdbServiceDiscovery owner;
    public final boolean pairing;

    public PairingResolveListener(AdbServiceDiscovery owner, boolean pairing) {
        super();
        this.owner = owner;
        this.pairing = pairing;
    }

    @Override
    public final void onServiceResolved(NsdServiceInfo r) {
        Intrinsics.checkNotNullParameter(r, "r");
        InetAddress host = r.getHost();
        // instanceof is false for null, so a missing host is dropped here as well.
        Inet4Address ipv4 = (host instanceof Inet4Address) ? (Inet4Address) host : null;
        if (ipv4 == null) return;
        java.lang.String address = ipv4.getHostAddress();
        if (address == null) return;
        FoundService endpoint;
        // A pairing service's port is the pairing port; otherwise it is the adb port.
        if (this.pairing) {
            java.lang.String name = r.getServiceName();
            Intrinsics.checkNotNullExpressionValue(name, "getServiceName(...)");
            // Pairing endpoints carry adb port 0. Both kinds are marked tls true.
            endpoint = new FoundService(address, 0, name, true, r.getPort());
        } else {
            int port = r.getPort();
            java.lang.String name = r.getServiceName();
            Intrinsics.checkNotNullExpressionValue(name, "getServiceName(...)");
            endpoint = new FoundService(address, port, name, true, 0);
        }
        this.owner.listener.invoke(endpoint);
    }

    @Override
    public final void onResolveFailed(NsdServiceInfo s, int errorCode) {
        Intrinsics.checkNotNullParameter(s, "s");
    }
}
