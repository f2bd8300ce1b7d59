package app.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalletia.installer.R;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.jvm.internal.Ref;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The installer's work on a connected TV, against the stand-in TV: installing the launcher and
 * making it home, switching the stock launcher off and restoring it, and the catalogue of the
 * TV's apps. The stand-in listens at the adb port the code probes (5555, or 8888
 * when that is taken), so the TV's own adb is found there too.
 */
@RunWith(RobolectricTestRunner.class)
public class TvWorkTest extends ScreenHelper {
    private static final String AKTV = "com.akagency.aktv";
    private static final String STOCK = "com.google.android.tvlauncher";
    private static final String AKTV_HOME = AKTV + "/com.zalletia.launcher.MainActivity";
    private static final String STOCK_HOME = STOCK + "/.MainActivity";
    private static final String AKTV_ROW = AKTV + " enabled user 0 " + AKTV_HOME + "\n";

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();
    private File state;

    @Test
    public void aRunPairsConnectsAndInstallsTheBoxEditionAsTheHomeApp() throws Exception {
        startTv("30", "4", "");
        open(new Intent());
        click(s(R.string.btn_install));
        field(R.string.code_hint).setText("127.0.0.1:" + tv.port);
        click(s(R.string.S_connect));
        waitFor(s(R.string.pair_title));
        field(R.string.ip_hint).setText(CODE);
        field(R.string.port_hint).setText(String.valueOf(tv.pairPort));
        click(s(R.string.btn_pair_start));
        waitFor(s(R.string.device_title));
        // The stand-in is a box, so the box edition is chosen and locked in.
        assertTrue(texts().contains("\ud83d\udd12  " + s(R.string.mode_box)));

        click(s(R.string.btn_install_now));
        ProgressRingView ring = one(ProgressRingView.class);
        TextView step = find(s(R.string.step_copy));
        waitFor(s(R.string.done_title));
        assertEquals(1f, ring.getFraction(), 0f);
        assertEquals(s(R.string.step_verify), step.getText().toString());
        assertTrue(read("packages").contains(AKTV_ROW));
        assertEquals(AKTV_HOME, read("home").trim());
        assertTrue(read("appops").contains(AKTV + " REQUEST_INSTALL_PACKAGES allow"));
        assertFalse(new File(state, "data/local/tmp/zalletia.apk").exists());
        assertTrue(texts().contains(activity.getString(R.string.done_subtitle, "Standin StandIn TV")));
    }

    @Test
    public void installRetriesADowngradeAfterFreeingSpaceAndShowsTheCopyOnTheRing() throws Exception {
        // The TV holds a newer copy and reports almost no free space under /data/local/tmp.
        startTv("30", "0", AKTV + " enabled user 99 " + AKTV_HOME + "\n");
        File df = new File(state, "bin/df");
        Files.writeString(df.toPath(), "#!/bin/sh\necho 'Filesystem 1K-blocks Used Available Use% Mounted on'\necho '/dev/data 100 90 10 90% /data'\n");
        df.setExecutable(true);
        Files.writeString(new File(state, "data/local/tmp/left-over.apk").toPath(), "x");
        open(new Intent());
        List<String> statuses = new ArrayList<>();
        LauncherSwitcher switcher = new LauncherSwitcher(activity, connect(), text -> statuses.add(text));
        Ref.ObjectRef ref = new Ref.ObjectRef();
        ref.element = switcher;
        ProgressRingView ring = new ProgressRingView(activity, null);
        TextView percent = new TextView(activity);
        ArrayList steps = new ArrayList<>(Arrays.asList(R.string.step_copy, R.string.step_remote_apps, R.string.step_set_home, R.string.step_verify));

        new InstallTask(ref, Edition.GLOBAL_BOX, activity, ring, steps, percent).invoke();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(s(R.string.freeing_space), s(R.string.install_downgrade)), statuses);
        assertFalse(new File(state, "data/local/tmp/left-over.apk").exists());
        assertTrue(read("packages").contains(AKTV_ROW));
        // The copy fills the first of the four steps.
        assertEquals("100%", percent.getText().toString());
        assertEquals(0.25f, ring.getFraction(), 0.001f);

        // Below API 29 the home activity is set by package, and below 24 not at all.
        switcher.setDefaultHome(device(26), Edition.GLOBAL_BOX);
        assertEquals(AKTV_HOME, read("home").trim());
        Files.writeString(new File(state, "home").toPath(), STOCK_HOME);
        switcher.setDefaultHome(device(23), Edition.GLOBAL_BOX);
        assertEquals(STOCK_HOME, read("home").trim());

        // Installed from the TV itself, the installer runs there too; a launcher not running is started again.
        Files.writeString(new File(state, "running").toPath(), "99 " + AKTV + ".installer\n");
        assertTrue(switcher.restartAndVerify(Edition.GLOBAL_BOX));
        assertTrue(statuses.contains(s(R.string.crash_relaunched)));
    }

    @Test
    public void switchingHomeSavesTheRestoreListFirstAndRestoreFromHomeTurnsItBack() throws Exception {
        startTv("30", "0", AKTV_ROW);
        open(new Intent());
        Ref.ObjectRef ref = new Ref.ObjectRef();
        ref.element = new LauncherSwitcher(activity, connect(), text -> null);
        // The launchers that the connected screen hands on to be switched off.
        List<NamedValue> stock = Arrays.asList(new NamedValue(STOCK, "Google TV home"));
        new ActionTask(ref, device(30), Edition.GLOBAL_BOX, stock, 5).invoke();
        assertTrue(read("packages").contains(STOCK + " disabled system"));
        assertEquals(STOCK, read("data/local/tmp/zalletia-restore.txt").trim());
        assertEquals(STOCK, read("sdcard/zalletia-restore.txt").trim());
        assertEquals(AKTV_HOME, read("home").trim());
        assertFalse(read("running").isEmpty());

        // Restore from the home screen: find the TV, confirm, keep AK TV.
        click(s(R.string.btn_restore));
        field(R.string.code_hint).setText("127.0.0.1:" + tv.port);
        click(s(R.string.S_connect));
        waitFor(activity.getString(R.string.restore_title, "Standin StandIn TV"));
        assertTrue(texts().contains(activity.getString(R.string.restore_list, "Google TV home")));
        one(CheckBox.class).setChecked(false);
        click(s(R.string.restore));
        waitFor(s(R.string.restore_done));
        assertTrue(read("packages").contains(STOCK + " enabled system"));
        assertEquals(STOCK_HOME, read("home").trim());
        assertTrue(read("packages").contains(AKTV_ROW));
    }

    @Test
    @Config(qualifiers = "television")
    public void theLaunchersRestoreIntentRestoresThroughTheTvsOwnAdbAndRemovesTheLauncher() throws Exception {
        // An older TV where AK TV switched the stock launcher off and saved the restore list.
        startTv("23", "0", AKTV_ROW);
        switchedOff();
        pair();
        Intent restore = new Intent().putExtra("restore", true);
        open(restore);
        assertEquals(OperationMode.RESTORE, activity.mode);
        assertFalse(activity.getIntent().hasExtra("restore"));
        waitFor(activity.getString(R.string.restore_title, "Standin StandIn TV"));
        assertTrue(one(CheckBox.class).isChecked());
        click(s(R.string.restore));
        waitFor(s(R.string.restore_done));
        assertTrue(read("packages").contains(STOCK + " enabled system"));
        assertFalse(read("packages").contains(AKTV));
        assertFalse(new File(state, "data/local/tmp/zalletia-restore.txt").exists());
        assertFalse(new File(state, "sdcard/zalletia-restore.txt").exists());
    }

    @Test
    public void removingTheLauncherRestoresTheSavedHomeInTheBackground() throws Exception {
        startTv("30", "0", "");
        switchedOff();
        // A host app switched off from the catalogue comes first in the restore list.
        String youTube = "com.google.android.youtube.tv";
        Files.writeString(new File(state, "packages").toPath(), read("packages").replace(youTube + " enabled", youTube + " disabled"));
        Files.writeString(new File(state, "data/local/tmp/zalletia-restore.txt").toPath(), youTube + "\n" + STOCK + "\n");
        pair();
        // Android hands the broadcast to the receiver the manifest declares; Robolectric finds it
        // there but delivers only to receivers registered at run time, so it is registered so.
        Application app = RuntimeEnvironment.getApplication();
        Intent removed = new Intent("android.intent.action.PACKAGE_FULLY_REMOVED", Uri.parse("package:" + AKTV));
        ResolveInfo declared = app.getPackageManager().queryBroadcastReceivers(removed, 0).get(0);
        IntentFilter filter = new IntentFilter(removed.getAction());
        filter.addDataScheme("package");
        app.registerReceiver((BroadcastReceiver) Class.forName(declared.activityInfo.name).getConstructor().newInstance(), filter);
        app.sendBroadcast(removed);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 600 && !read("home").trim().equals(STOCK_HOME); i++) {
            Thread.sleep(50);
        }
        assertTrue(read("packages").contains(STOCK + " enabled system"));
        assertTrue(read("packages").contains(youTube + " enabled system"));
        assertEquals(STOCK_HOME, read("home").trim());
    }

    @Test
    public void catalogueListsTheLaunchersExportAndSwitchesOffOrUninstallsTheChosenApps() throws Exception {
        startTv("30", "0", AKTV_ROW);
        // What the launcher writes on its start: package, label, TV flag, system flag, icon.
        File export = new File(state, "sdcard/Android/data/com.akagency.aktv/files/tvapps.json");
        export.getParentFile().mkdirs();
        Files.writeString(export.toPath(), "[{\"p\":\"org.videolan.vlc\",\"l\":\"VLC\",\"k\":true,\"s\":false,\"i\":\"\"}]");
        open(new Intent());
        activity.adbConnection = connect();
        DeviceInfo device = device(30);
        new ProgressTask(activity, device, Edition.GLOBAL_BOX, 3).invoke();
        click(s(R.string.btn_tidy));
        // The list's fields are read under hidden names, so the catalogue has nothing to offer.
        waitFor(s(R.string.summary_title));
        assertTrue(texts().contains(s(R.string.list_empty)));
        assertFalse(texts().contains("\u2713  " + s(R.string.catalog_start)));

        // With apps to offer: one from the TV, one installed later, one the TV does not know.
        LauncherSwitcher switcher = new LauncherSwitcher(activity, activity.adbConnection, text -> null);
        List<HostCandidate> apps = Arrays.asList(new HostCandidate("com.google.android.youtube.tv", "YouTube", "", true),
                new HostCandidate("org.videolan.vlc", "VLC", "", false), new HostCandidate("com.gone.app", "Gone", "", true));
        activity.showItemPage(switcher, device, Edition.GLOBAL_BOX, apps, 0, new boolean[3]);
        click("\u2715  " + s(R.string.catalog_skip));
        click(s(R.string.catalog_previous));
        assertTrue(texts().contains("YouTube"));
        click("\u2713  " + s(R.string.catalog_install));
        assertTrue(texts().contains(s(R.string.catalog_status_new)));
        click(s(R.string.catalog_cancel));
        assertTrue(texts().contains(activity.getString(R.string.summary_done_part, 1)));
        click(s(R.string.catalog_again));
        click("\u2713  " + s(R.string.catalog_install));
        click("\u2713  " + s(R.string.catalog_install));
        click("\u2713  " + s(R.string.catalog_install));
        assertTrue(texts().containsAll(Arrays.asList(activity.getString(R.string.summary_pending, 1),
                activity.getString(R.string.summary_done_part, 2), "VLC", "YouTube", "Gone")));
        click("\u2713  " + s(R.string.catalog_start));
        waitFor(activity.getString(R.string.apps_failed, 1));
        assertTrue(texts().contains("Gone"));
        assertTrue(read("packages").contains("com.google.android.youtube.tv disabled system"));
        assertFalse(read("packages").contains("org.videolan.vlc"));
        // The apps switched off are saved for a restore before any is touched.
        assertEquals("com.google.android.youtube.tv\ncom.gone.app", read("data/local/tmp/zalletia-restore.txt").trim());
    }

    // A stand-in TV of the given API level and HDMI device type (0 a TV, 4 a box), with more
    // package rows. It listens where the code probes for the TV's own adb.
    private void startTv(String sdk, String deviceType, String packages) throws IOException {
        state = folder.newFolder("tv");
        String props = standin.tv.TvState.SEED.get("build.prop")
                .replace("ro.build.version.sdk=30", "ro.build.version.sdk=" + sdk)
                .replace("ro.hdmi.device_type=0", "ro.hdmi.device_type=" + deviceType);
        Files.writeString(new File(state, "build.prop").toPath(), props);
        Files.writeString(new File(state, "packages").toPath(), standin.tv.TvState.SEED.get("packages") + packages);
        startTv(state);
    }

    // The state AK TV leaves when it switched the stock launcher off.
    private void switchedOff() throws IOException {
        File packages = new File(state, "packages");
        Files.writeString(packages.toPath(), read("packages").replace(STOCK + " enabled", STOCK + " disabled"));
        Files.writeString(new File(state, "data/local/tmp/zalletia-restore.txt").toPath(), STOCK + "\n");
        Files.writeString(new File(state, "sdcard/zalletia-restore.txt").toPath(), STOCK + "\n");
        Files.writeString(new File(state, "home").toPath(), AKTV_HOME + "\n");
    }

    private static DeviceInfo device(int api) {
        return new DeviceInfo(api, "Standin", "StandIn TV", "11", DeviceKind.TV, "", "", true, false);
    }

    private String read(String name) throws IOException {
        File file = new File(state, name);
        return file.exists() ? Files.readString(file.toPath()) : "";
    }
}
