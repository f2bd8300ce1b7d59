package app.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.zalletia.installer.MainActivity;
import com.zalletia.installer.R;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Finding, pairing with and connecting to a TV, from the installer's start, against the stand-in
 * TV. It listens at the adb port the code probes (5555, or 8888 when that is taken); Robolectric's
 * NsdManager announces nothing, so a test hands the announcement to the code's own listeners as
 * Android would.
 */
@RunWith(RobolectricTestRunner.class)
public class TvLinkTest extends ScreenHelper {
    /**
     * Shown on the connected screen once the device has been read, and returned by
     * readDeviceInfo's displayName.
     */
    private static final String NAME = "Standin StandIn TV";

    /**
     * A new folder per test, so server state written by one test never reaches the next.
     */
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void openAndStartTv() throws IOException {
        open(new Intent());
        // Binds 5555, or 8888 when that port is taken. The server keeps its files in the folder.
        startTv(folder.newFolder("tv"));
    }

    @Test
    public void searchFindsTheTvAndItsCodePairsAndConnectsIt() throws Exception {
        // The phone is on Wi-Fi, so the search starts.
        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        LinkProperties wifi = new LinkProperties();
        wifi.addLinkAddress(new LinkAddress("192.168.1.7/24"));
        // Set before the install tap, because that tap starts the search.
        shadowOf(network).setLinkProperties(network.getActiveNetwork(), wifi);
        click(s(R.string.btn_install));

        // The TV announces its pairing service; the plain probe then finds its adb port, and
        // both are merged into the one row of the host.
        announce("_adb-tls-pairing._tcp", tv.pairPort);
        // The pairing announcement alone leaves port at 0. The probe fills it in on another
        // thread, so the test polls until the entry for the host has a nonzero port.
        until(() -> ((FoundService) activity.entries.get("127.0.0.1")).port != 0);
        FoundService merged = (FoundService) activity.entries.get("127.0.0.1");
        assertEquals(tv.port, merged.port);
        assertEquals(tv.pairPort, merged.pairPort);
        assertEquals(1, activity.contentLayout.getChildCount());

        // The row is labelled with the announced service name.
        click("Living room TV");
        waitFor(s(R.string.pair_title));
        // The pairing port from the announcement is already filled in.
        assertEquals(String.valueOf(tv.pairPort), field(R.string.port_hint).getText().toString());
        field(R.string.ip_hint).setText(CODE);
        click(s(R.string.btn_pair_start));
        // NAME appears only after pairing, connecting and reading the device have all succeeded.
        waitFor(NAME);
        assertTrue(texts().contains(s(R.string.device_title)));
    }

    @Test
    public void aTvFoundOnlyByItsPairingServiceIsLookedUpAgainForItsConnectPort() throws Exception {
        // A host with connect port 0, TLS on and a pairing port set: the shape of an entry found
        // only through its pairing service.
        activity.startConnection(new FoundService("127.0.0.1", 0, "Living room TV", true, tv.pairPort));
        field(R.string.ip_hint).setText(CODE);
        click(s(R.string.btn_pair_start));
        // After pairing the installer searches again; the TV announces its connect service.
        NsdManager nsd = (NsdManager) activity.getSystemService(Context.NSD_SERVICE);
        // announce calls the first registered listener, so the test waits until the installer has
        // registered one for the connect type.
        until(() -> shadowOf(nsd).getDiscoveryListeners("_adb-tls-connect._tcp") != null);
        announce("_adb-tls-connect._tcp", tv.port);
        waitFor(NAME);
        // Compared with equals: the connect port comes from the new announcement, and the pairing
        // port is kept from the first.
        assertEquals(new FoundService("127.0.0.1", tv.port, "Living room TV", true, tv.pairPort), activity.lastConfig);
    }

    @Test
    @Config(qualifiers = "television")
    public void tvChecklistWaitsForBothSettingsThenPairsWithItsOwnAdb() throws Exception {
        click(s(R.string.link_setup));
        click(s(R.string.set_dev_title));
        // The developer-options row opens the device info settings.
        assertEquals("android.settings.DEVICE_INFO_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
        // Back from settings with only developer options on: the checklist shows what is left.
        Settings.Global.putInt(activity.getContentResolver(), "development_settings_enabled", 1);
        controller.pause().resume();
        // With only developer options on, that row shows as done and the adb setting is still
        // asked for.
        assertTrue(texts().containsAll(List.of(s(R.string.set_dev_on), s(R.string.set_adb_desc))));
        Settings.Global.putInt(activity.getContentResolver(), "adb_enabled", 1);
        // With both settings on, resuming starts the link to the TV's own adb without any tap.
        controller.pause().resume();

        // The TV's own adb on 127.0.0.1 asks for pairing first.
        waitFor(s(R.string.pair_title));
        field(R.string.ip_hint).setText(CODE);
        // The port is typed because no announcement supplied one.
        field(R.string.port_hint).setText(String.valueOf(tv.pairPort));
        click(s(R.string.btn_pair_start));
        waitFor(NAME);
        assertEquals(tv.port, activity.lastConfig.port);
    }

    @Test
    public void aClosedPortAnEmptyCodeAndAWrongCodeEachStopTheLink() throws Exception {
        int closed;
        // The port is bound and then released when the socket closes, so nothing listens there
        // when the installer dials it.
        try (ServerSocket free = new ServerSocket(0)) {
            closed = free.getLocalPort();
        }
        click(s(R.string.btn_install));
        field(R.string.code_hint).setText("127.0.0.1:" + closed);
        click(s(R.string.S_connect));
        waitFor(s(R.string.S_err_net));
        click(s(R.string.got_it));

        click(s(R.string.btn_install));
        field(R.string.code_hint).setText("127.0.0.1:" + tv.port);
        click(s(R.string.S_connect));
        waitFor(s(R.string.pair_title));
        // The code field is left empty here.
        field(R.string.port_hint).setText(String.valueOf(tv.pairPort));
        click(s(R.string.btn_pair_start));
        // One idle is enough for the tap to be handled, and the pairing screen stays up.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts().contains(s(R.string.pair_title)));
        // 654321 differs from CODE, so the server rejects it and the job ends on the failure
        // screen naming a wrong code.
        field(R.string.ip_hint).setText("654321");
        click(s(R.string.btn_pair_start));
        waitFor(activity.getString(R.string.S_failed_reason, "wrong code"));
    }

    @Test
    public void callWithFallbackReconnectsOnceOnAnIoFailure() throws Exception {
        // The key is paired first, so the only thing missing when the read fails is the
        // connection.
        pair();
        TextView status = new TextView(activity);
        CallbackTask callback = new CallbackTask(status, activity, 1);
        // The slot lets callWithFallback put in a reconnected switcher. The read lambda fetches
        // the switcher from the slot on each call, so a retry uses the new one.
        Ref.ObjectRef slot = new Ref.ObjectRef();
        // A switcher whose connection is gone fails its first read.
        slot.element = new LauncherSwitcher(activity, new TvAdbConnectionManager(), callback);
        Function0<Object> read = () -> ((LauncherSwitcher) slot.element).readDeviceInfo().displayName();
        // lastConfig is the device that callWithFallback reconnects to.
        activity.lastConfig = new FoundService("127.0.0.1", tv.port, "127.0.0.1", false, 0);
        assertEquals(NAME, MainActivity.callWithFallback(activity, callback, slot, read));
        // The replacement switcher uses the activity's new adbConnection as its shell.
        assertSame(activity.adbConnection, ((LauncherSwitcher) slot.element).shell);
        shadowOf(Looper.getMainLooper()).idle();
        // The retry status is posted to the UI thread, hence the idle. It names the failure's
        // simple class name in parentheses.
        assertEquals(s(R.string.S_adb_retry) + " (IOException)", status.getText().toString());

        // Without a device to go back to, the failure is the caller's.
        slot.element = new LauncherSwitcher(activity, new TvAdbConnectionManager(), callback);
        // With no lastConfig there is no retry, and the first IOException, "not connected",
        // reaches the caller.
        activity.lastConfig = null;
        try {
            MainActivity.callWithFallback(activity, callback, slot, read);
            fail();
        } catch (IOException expected) {
            assertEquals("not connected", expected.getMessage());
        }
    }

    @Test
    public void copiesReachTheTvBySyncOrShellOnlyWhereItsShellMayWrite() throws Exception {
        // Pairs, then connects a new manager.
        TvAdbConnectionManager manager = connect();
        byte[] apk = new byte[150_000];
        // A fixed seed keeps the bytes the same on every run.
        new Random(7).nextBytes(apk);
        List<Object> percents = new ArrayList<>();
        // With false the copy goes by sync. Each percent is handed to the list, and the last one
        // is 100.
        manager.pushFile(new ByteArrayInputStream(apk), apk.length, "/data/local/tmp/ak.apk", percents::add, false);
        assertEquals(100, percents.get(percents.size() - 1));
        // wc -c on the TV confirms that every byte arrived.
        assertEquals(String.valueOf(apk.length), manager.runShell("wc -c < /data/local/tmp/ak.apk"));
        // The shell copy checks the size on the TV itself.
        manager.pushFile(new ByteArrayInputStream(apk), apk.length, "/sdcard/ak.apk", value -> null, true);
        try {
            // The shell may not write to /system, so the copy there is refused. The TV's failure
            // reaches the caller as an IOException prefixed with "TV: ".
            manager.pushFile(new ByteArrayInputStream(apk), apk.length, "/system/app/ak.apk", value -> null, false);
            fail();
        } catch (IOException refused) {
            assertEquals("TV: FAIL couldn't create file: Permission denied", refused.getMessage());
        }
    }

    // The TV announces a service; Android hands it to the code's own listeners.
    private void announce(String type, int port) throws IOException {
        NsdManager nsd = (NsdManager) activity.getSystemService(Context.NSD_SERVICE);
        NsdServiceInfo announced = new NsdServiceInfo();
        announced.setServiceName("Living room TV");
        announced.setServiceType(type);
        // Android's first step: the discovery listener is told of a service that has only a name
        // and type. The code then asks for it to be resolved.
        shadowOf(nsd).getDiscoveryListeners(type).get(0).onServiceFound(announced);
        // Host and port are set only now, since a found service carries them only after it is
        // resolved.
        announced.setHost(InetAddress.getByName("127.0.0.1"));
        announced.setPort(port);
        // Completes the second step on the resolve listener registered for this service.
        shadowOf(nsd).getResolveListeners(announced).get(0).onServiceResolved(announced);
    }
}
