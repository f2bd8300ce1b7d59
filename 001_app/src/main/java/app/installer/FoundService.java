/*
 * A value type for one adb endpoint: host, adb port, label, TLS flag and pairing port. equals,
 * hashCode and toString are all built from these five fields. Endpoints from the TCP probe carry
 * the host as label, tls false and pairPort 0. mDNS results carry tls true and either an adb port
 * or a pairing port, with 0 in the other. copy builds a variant of an existing endpoint.
 */
package app.installer;

import kotlin.jvm.internal.Intrinsics;

/** One adb endpoint found by mDNS discovery or by the port probe. */
public final class FoundService {
    public final java.lang.String host;
    public final int port;
    public final java.lang.String label;
    public final boolean tls;
    public final int pairPort;

    public FoundService(java.lang.String host, int port, java.lang.String label, boolean tls, int pairPort) {
        Intrinsics.checkNotNullParameter(host, "host");
        Intrinsics.checkNotNullParameter(label, "label");
        this.host = host;
        this.port = port;
        this.label = label;
        this.tls = tls;
        this.pairPort = pairPort;
    }

    // Copy keeping the host; each set bit of mask keeps the instance's own value instead of the argument.
    public static FoundService copy(FoundService instance, int port, java.lang.String label, boolean tls, int pairPort, int mask) {
        java.lang.String host = instance.host;
        if ((mask & 2) != 0) {
            port = instance.port;
        }
        if ((mask & 4) != 0) {
            label = instance.label;
        }
        if ((mask & 8) != 0) {
            tls = instance.tls;
        }
        if ((mask & 16) != 0) {
            pairPort = instance.pairPort;
        }
        return new FoundService(host, port, label, tls, pairPort);
    }

    @Override
    public final boolean equals(java.lang.Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof FoundService)) {
            return false;
        }
        FoundService that = (FoundService) object;
        if (!Intrinsics.areEqual(this.host, that.host)) {
            return false;
        }
        if (this.port != that.port) {
            return false;
        }
        if (!Intrinsics.areEqual(this.label, that.label)) {
            return false;
        }
        if (this.tls != that.tls) {
            return false;
        }
        return this.pairPort == that.pairPort;
    }

    @Override
    public final int hashCode() {
        // Combines with factor 31 over the same fields equals compares, so equal endpoints hash
        // alike.
        int result = this.host.hashCode();
        result = result * 31 + java.lang.Integer.hashCode(this.port);
        result = result * 31 + this.label.hashCode();
        result = result * 31 + java.lang.Boolean.hashCode(this.tls);
        result = result * 31 + java.lang.Integer.hashCode(this.pairPort);
        return result;
    }

    @Override
    public final java.lang.String toString() {
        return "Found(host=" + this.host + ", port=" + this.port + ", label=" + this.label + ", tls=" + this.tls + ", pairPort=" + this.pairPort + ")";
    }
}
