package app.installer

import android.content.Context
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.net.wifi.WifiManager
import java.net.Inet4Address

/**
 * Runs DNS-SD discovery for ADB TLS connect and pairing services and reports each resolved
 * service, failure or timeout to listener as a ServiceModel.
 */
class AdbServiceDiscovery(
    private val context: Context,
    private val onDone: () -> Unit,
    private val listener: (ServiceModel) -> Unit,
) {
    /**
     * Same as the primary constructor with onDone as a no-op.
     */
    constructor(context: Context, listener: (ServiceModel) -> Unit) : this(context, {}, listener)

    private val nsdManager =
        context.getSystemService(Context.NSD_SERVICE) as NsdManager
    /**
     * Holds only listeners whose registration did not throw, so stop() never unregisters one the
     * NsdManager never accepted.
     */
    private val listeners = ArrayList<NsdManager.DiscoveryListener>()
    private var multicastLock: WifiManager.MulticastLock? = null

    @Volatile
    private var active = false

    fun start() {
        active = true
        // Acquire multicast lock so we receive mDNS packets on Wi-Fi.
        multicastLock = (context.applicationContext.getSystemService(
            Context.WIFI_SERVICE
        ) as WifiManager).createMulticastLock("zalletia").apply {
            // Not reference counted, so the single release in stop() frees the lock however many
            // times acquire ran.
            setReferenceCounted(false)
            acquire()
        }
        discoverServices("_adb-tls-connect._tcp", isPairingService = false)
        discoverServices("_adb-tls-pairing._tcp", isPairingService = true)

        Thread({
            try {
                // 600_000_000_000 ns is 600 s. Polling once a second means the thread sees stop()
                // within about a second.
                val endNanos = System.nanoTime() + 600_000_000_000L // 10 min
                while (active && System.nanoTime() < endNanos) {
                    Thread.sleep(1000)
                }
                // Still active means stop() was not called. Stopping first sets active to false,
                // so later failure callbacks stay silent after the TimedOut report.
                if (active) {
                    stop()
                    listener(
                        ServiceModel(title = "", type = ServiceType.TimedOut)
                    )
                }
            } catch (_: InterruptedException) {
            } finally {
                // Runs on timeout, early stop and interrupt alike. onDiscoveryStopped also calls
                // onDone, so it can run more than once.
                onDone()
            }
        }).apply { isDaemon = true; start() }
    }

    fun startConnectOnly() {
        active = true
        multicastLock = (context.applicationContext.getSystemService(
            Context.WIFI_SERVICE
        ) as WifiManager).createMulticastLock("zalletia").apply {
            setReferenceCounted(false)
            acquire()
        }
        discoverServices("_adb-tls-connect._tcp", isPairingService = false)
    }

    fun stop() {
        active = false
        for (l in listeners) {
            try {
                nsdManager.stopServiceDiscovery(l)
            } catch (_: Exception) {
            }
        }
        listeners.clear()
        try {
            multicastLock?.release()
        } catch (_: Exception) {
        }
    }

    fun discoverServices(serviceType: String, isPairingService: Boolean) {
        val dl = object : NsdManager.DiscoveryListener {
            override fun onStartDiscoveryFailed(serviceType: String, errorCode: Int) {
                // Failures arriving after stop() are dropped rather than reported.
                if (!active) return
                listener(
                    ServiceModel(
                        title = "Failed to start discovery, error=$errorCode",
                        type = ServiceType.DiscoveryFailed,
                    )
                )
            }

            override fun onStopDiscoveryFailed(serviceType: String, errorCode: Int) {
                if (!active) return
                listener(
                    ServiceModel(
                        title = "Failed to stop discovery, error=$errorCode",
                        type = ServiceType.DiscoveryFailed,
                    )
                )
            }

            override fun onDiscoveryStarted(serviceType: String) {
            }

            override fun onDiscoveryStopped(serviceType: String) {
                // Called once per stopped discovery, so with both types running onDone can fire
                // twice from here.
                onDone()
            }

            override fun onServiceFound(serviceInfo: NsdServiceInfo) {
                nsdManager.resolveService(
                    serviceInfo,
                    object : NsdManager.ResolveListener {
                        override fun onResolveFailed(si: NsdServiceInfo, errorCode: Int) {
                            if (!active) return
                            listener(
                                ServiceModel(
                                    title = "Failed to resolve, error=$errorCode",
                                    type = ServiceType.DiscoveryFailed,
                                )
                            )
                        }

                        override fun onServiceResolved(si: NsdServiceInfo) {
                            @Suppress("DEPRECATION")
                            val addr = si.host.hostAddress.orEmpty().replace("%.*".toRegex(), "")
                            val resolved = ServiceModel(
                                title = if (isPairingService) "(Pairing) ${si.serviceName}"
                                else "(Connect) ${si.serviceName}",
                                address = addr,
                                port = si.port,
                                type = if (isPairingService) ServiceType.Pairing
                                else ServiceType.Connect,
                                nsdServiceName = si.serviceName,
                            )
                            listener(resolved)

                            // With both discoveries running, stop them once a service is resolved.
                            if (listeners.size == 2) {
                                for (l in listeners) {
                                    try {
                                        nsdManager.stopServiceDiscovery(l)
                                    } catch (_: Exception) {
                                    }
                                }
                                listeners.clear()
                            } else if (!isPairingService) {
                                // After connect, look for the pairing service too.
                                discoverServices("_adb-tls-pairing._tcp", isPairingService = true)
                            }
                        }
                    }
                )
            }

            override fun onServiceLost(serviceInfo: NsdServiceInfo) {
            }
        }
        try {
            nsdManager.discoverServices(serviceType, NsdManager.PROTOCOL_DNS_SD, dl)
            // Added only after registration returns without throwing.
            listeners.add(dl)
        } catch (_: Exception) {
        }
    }

    /**
     * First non-loopback IPv4 address on the active network, or null.
     */
    fun localIpv4Address(): Inet4Address? {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Null when there is no active network or its link properties are unavailable.
        val lp: LinkProperties = cm.getLinkProperties(cm.activeNetwork) ?: return null
        return lp.linkAddresses
            .map { it.address }
            .filterIsInstance<Inet4Address>()
            .firstOrNull { !it.isLoopbackAddress }
    }

    companion object {
        /**
         * Exposed as a static field for Java callers.
         */
        @JvmField
        val ports = intArrayOf(5555, 8888)
    }
}
