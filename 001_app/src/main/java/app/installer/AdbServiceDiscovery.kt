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
 * service to listener as a FoundService.
 */
class AdbServiceDiscovery(
    private val context: Context,
    private val onDone: () -> Any?,
    @JvmField val listener: (FoundService) -> Any?,
) {
    /**
     * Same as the primary constructor with onDone as a no-op.
     */
    constructor(context: Context, listener: (FoundService) -> Any?) : this(context, {}, listener)

    @JvmField val nsdManager =
        context.getSystemService(Context.NSD_SERVICE) as NsdManager
    /**
     * Holds only listeners whose registration did not throw, so stop() never unregisters one the
     * NsdManager never accepted.
     */
    private val listeners = java.util.concurrent.CopyOnWriteArrayList<NsdManager.DiscoveryListener>()
    private var multicastLock: WifiManager.MulticastLock? = null

    @Volatile
    @JvmField var active = false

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
                // Still active means stop() was not called; the search ends here.
                if (active) {
                    stop()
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
            }

            override fun onStopDiscoveryFailed(serviceType: String, errorCode: Int) {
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
                        }

                        override fun onServiceResolved(si: NsdServiceInfo) {
                            // A resolve that ends after stop() is dropped.
                            if (!active) return
                            @Suppress("DEPRECATION")
                            val addr = si.host.hostAddress.orEmpty().replace("%.*".toRegex(), "")
                            PairingResolveListener(this@AdbServiceDiscovery, isPairingService).onServiceResolved(si)
                            // The same host may also take plain adb on its usual ports.
                            Thread(AdbProbeTask(this@AdbServiceDiscovery, addr, 0)).start()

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

        // Read by PairingRunnable before it waits on a discovery from its own thread.
        @JvmField
        val LOCK = Any()
    }
}
