/*
 * Runs one of three deferred steps of the install flow, chosen by mode. Mode 0 redraws the item
 * list and mode 1 opens the item page at index 0, both with the captured installer, device info,
 * edition, list and flags. Mode 2 pushes the edition's bundled APK over ADB to a temporary path on
 * the device and runs pm install. It frees space first when df reports too little, tries two copy
 * modes, and makes up to three install attempts with a different remedy for each known error. It
 * throws when the install does not succeed.
 */
package app.installer;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.util.Log;
import android.widget.TextView;

import com.zalletia.installer.MainActivity;
import com.zalletia.installer.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

/**
 * Task with three modes: 0 = {@code activity.showItemList}, 1 = {@code activity.installFrom}
 * starting at index 0, 2 = push the bundled APK to the device and install it over ADB.
 */
public final class InstallTask implements Function0<Object> {
    /**
     * Picks the branch in invoke(); the second constructor always sets 2.
     */
    public final int mode;
    public final MainActivity activity;
    /**
     * The Object-typed fields hold different things per mode. For 0 and 1 they hold the switcher,
     * the device info and the flags array; for 2, a reference box, the progress ring and the
     * status text view.
     */
    public final Object installer;
    public final Object device;
    public final Edition extra;
    public final List list;
    public final Object payload;

    public InstallTask(MainActivity activity, LauncherSwitcher installer, DeviceInfo device, Edition extra, List list, int mode, boolean[] payload) {
        this.mode = mode;
        this.activity = activity;
        this.installer = installer;
        this.device = device;
        this.extra = extra;
        this.list = list;
        this.payload = payload;
    }

    /**
     * The switcher is read from installerRef.element only when invoke() runs, so the box can be
     * filled after this task is built.
     */
    public InstallTask(Ref.ObjectRef installerRef, Edition extra, MainActivity activity, ProgressRingView device, ArrayList list, TextView payload) {
        this.mode = 2;
        this.installer = installerRef;
        this.extra = extra;
        this.activity = activity;
        this.device = device;
        this.list = list;
        this.payload = payload;
    }

    @Override
    public final Object invoke() {
        try {
            Object payload = this.payload;
            Object device = this.device;
            Object installer = this.installer;
            switch (mode) {
                case 0: {
                    activity.showItemList((LauncherSwitcher) installer, (DeviceInfo) device, extra, list, (boolean[]) payload);
                    return Unit.INSTANCE;
                }
                case 1: {
                    activity.showItemPage((LauncherSwitcher) installer, (DeviceInfo) device, extra, list, 0, (boolean[]) payload);
                    return Unit.INSTANCE;
                }
                default: {
                    LauncherSwitcher switcher = (LauncherSwitcher) ((Ref.ObjectRef) installer).element;
                    ProgressRingView ring = (ProgressRingView) device;
                    ArrayList items = (ArrayList) this.list;
                    TextView statusView = (TextView) payload;
                    // Wraps the ring, the item list and the status view into the progress callback
                    // handed to pushFile.
                    ActionTask task = new ActionTask(activity, ring, items, statusView, 0);
                    Edition edition = extra;
                    Context context = switcher.ctx;
                    AssetManager assetManager = context.getAssets();
                    String apkPath = edition.apkPath;
                    // openFd works only for assets stored uncompressed, and its failure propagates
                    // out of invoke. The descriptor is closed right after its length is read.
                    AssetFileDescriptor descriptor = assetManager.openFd(apkPath);
                    long length;
                    try {
                        length = descriptor.getLength();
                    } catch (Throwable throwable) {
                        try {
                            throw throwable;
                        } finally {
                            CloseableKt.closeFinally(descriptor, throwable);
                        }
                    }
                    CloseableKt.closeFinally(descriptor, null);
                    // space needed on the device in KiB: APK size plus a fixed margin
                    long needed = length / 1024 + 20000;
                    TvAdbConnectionManager connectionManager = switcher.shell;
                    // Only the last df line is kept, which is the data row for the temp directory.
                    String df = connectionManager.runShell("df /data/local/tmp | tail -1");
                    Pattern pattern = Pattern.compile("\\s+");
                    Matcher matcher = pattern.matcher(df);
                    List columns;
                    // Splits on runs of whitespace. With no match the result is a single-element
                    // list; otherwise it holds the pieces between matches, so leading whitespace
                    // would produce an empty first column.
                    if (!matcher.find()) {
                        columns = CollectionsKt.listOf(df.toString());
                    } else {
                        ArrayList parts = new ArrayList<>(10);
                        columns = parts;
                        int start = 0;
                        do {
                            parts.add(df.subSequence(start, matcher.start()).toString());
                            start = matcher.end();
                        } while (matcher.find());
                        parts.add(df.subSequence(start, df.length()).toString());
                    }
                    // fourth column of df is the available space, with an optional G/M/K suffix
                    String available = (String) (3 < columns.size() ? columns.get(3) : null);
                    long freeKb;
                    if (available != null) {
                        double kb = -1.0;
                        // Example: "14G" gives 14 × 1,048,576 = 14,680,064 KiB, and "512M" gives
                        // 524,288. An unparsable number leaves -1, which scales to a negative
                        // value.
                        if (available.endsWith("G")) {
                            Double value = StringsKt.toDoubleOrNull(StringsKt.dropLast(available, 1));
                            if (value != null) {
                                kb = value;
                            }
                            kb *= (double) 1048576;
                        } else if (available.endsWith("M")) {
                            Double value = StringsKt.toDoubleOrNull(StringsKt.dropLast(available, 1));
                            if (value != null) {
                                kb = value;
                            }
                            kb *= (double) 1024;
                        } else if (available.endsWith("K")) {
                            Double value = StringsKt.toDoubleOrNull(StringsKt.dropLast(available, 1));
                            if (value != null) {
                                kb = value;
                            }
                        } else {
                            Double value = StringsKt.toDoubleOrNull(available);
                            if (value != null) {
                                kb = value;
                            }
                        }
                        freeKb = (long) kb;
                    } else {
                        // With no fourth column, -1 marks the free space as unknown.
                        freeKb = -1L;
                    }
                    Function1<Object, Object> statusCallback = switcher.statusCallback;
                    // Space is freed only when the figure is known (non-negative) and below the
                    // need. Unknown or unparsable values skip this step.
                    if (0L <= freeKb && freeKb < needed) {
                        statusCallback.invoke(context.getString(R.string.freeing_space));
                        connectionManager.runShell("rm -f /data/local/tmp/*.apk");
                        connectionManager.runShell("pm trim-caches 999G");
                    }
                    String output = "";
                    // At most three install attempts, numbered 1 to 3.
                    int attempt = 1;
                    attempts:
                    while (attempt < 4) {
                        Context assetContext = switcher.ctx;
                        // Rebuilt on every attempt, so each attempt first pushes with plain false,
                        // and pushes with plain true only if that push failed.
                        Iterator modes = CollectionsKt.listOf(new Boolean[]{Boolean.FALSE, Boolean.TRUE}).iterator();
                        String copyError = "";
                        while (true) {
                            // Reached only when both copy modes failed within one attempt.
                            if (!modes.hasNext()) {
                                // every copy mode failed: report the last error with device diagnostics
                                String diagnostics;
                                try {
                                    diagnostics = StringsKt.replace(connectionManager.runShell(
                                            "id -u; getenforce; ls -ld /data/local/tmp; df /data/local/tmp | tail -1; ls -l "
                                                    + "/data/local/tmp/zalletia.apk"
                                                    + "; getprop ro.product.model; getprop ro.build.version.sdk"), "\n", " | ", false);
                                } catch (Exception exc) {
                                    diagnostics = "no shell";
                                }
                                throw new ApkCopyException(copyError + "\n" + diagnostics);
                            }
                            boolean plain = (Boolean) modes.next();
                            Exception failure = null;
                            try {
                                InputStream stream = assetContext.getAssets().open(apkPath);
                                try {
                                    // The push size is the length read from the asset descriptor
                                    // earlier.
                                    connectionManager.pushFile(stream, length, "/data/local/tmp/zalletia.apk", task, plain);
                                } catch (Throwable throwable) {
                                    try {
                                        throw throwable;
                                    } finally {
                                        CloseableKt.closeFinally(stream, throwable);
                                    }
                                }
                                CloseableKt.closeFinally(stream, null);
                            } catch (Exception exc) {
                                failure = exc;
                            }
                            if (failure != null) {
                                Log.w("AKI", "copy failed, plain=" + plain, failure);
                                Class<?> cls = failure.getClass();
                                copyError = StringsKt.take(cls.getSimpleName() + ": " + failure.getMessage(), 160);
                                // Only the first failure announces a retry. The second failure
                                // ends the mode loop and leads to the diagnostics throw.
                                if (!plain) {
                                    String retryNotice = assetContext.getString(R.string.copy_retry, copyError);
                                    switcher.statusCallback.invoke(retryNotice);
                                }
                                continue;
                            }
                            // Once a push succeeds, the other copy mode is not tried; the install
                            // output decides what happens next.
                            output = connectionManager.runShell("pm install -r /data/local/tmp/zalletia.apk");
                            if (StringsKt.contains(output, "Success", false)) {
                                break attempts;
                            }
                            if (StringsKt.contains(output, "UPDATE_INCOMPATIBLE", false)
                                    || StringsKt.contains(output, "SIGNATURES", false)) {
                                // On a signature clash the disabled launchers are re-enabled and
                                // the installed package is removed; the next attempt then pushes
                                // again.
                                statusCallback.invoke(context.getString(R.string.install_signature));
                                Iterator names = switcher.listDisabledLaunchers().iterator();
                                while (names.hasNext()) {
                                    connectionManager.runShell("pm enable " + (String) names.next());
                                }
                                connectionManager.runShell("pm uninstall com.akagency.aktv");
                            } else if (StringsKt.contains(output, "VERSION_DOWNGRADE", false)) {
                                statusCallback.invoke(context.getString(R.string.install_downgrade));
                                // Retries once with -d to allow a downgrade; if that fails, the
                                // next attempt starts over.
                                output = connectionManager.runShell("pm install -r -d /data/local/tmp/zalletia.apk");
                                if (StringsKt.contains(output, "Success", false)) {
                                    break attempts;
                                }
                            } else if (StringsKt.contains(output, "INSUFFICIENT_STORAGE", false)) {
                                statusCallback.invoke(context.getString(R.string.freeing_space));
                                connectionManager.runShell("pm trim-caches 999G");
                            } else if (StringsKt.contains(output, "NO_CERTIFICATES", false)
                                    || StringsKt.contains(output, "PARSE", false)
                                    || StringsKt.contains(output, "CORRUPT", false)) {
                                statusCallback.invoke(context.getString(R.string.install_corrupt));
                            } else {
                                // For output not recognised above, a user restriction fails at
                                // once, the third attempt ends the loop, and anything else
                                // retries.
                                if (StringsKt.contains(output, "USER_RESTRICTED", false)) {
                                    String string = context.getString(R.string.err_user_restricted);
                                    throw new InstallException(string);
                                }
                                if (attempt == 3) {
                                    break attempts;
                                }
                            }
                            // Every remedy branch that did not break reaches here. After attempt 3
                            // the counter becomes 4 and the loop ends.
                            attempt++;
                            continue attempts;
                        }
                    }
                    // Runs after the loop whether or not the install succeeded.
                    connectionManager.runShell("rm -f /data/local/tmp/zalletia.apk");
                    if (!StringsKt.contains(output, "Success", false)) {
                        // report the last non-blank line of the install output
                        List lines = StringsKt.lines(output);
                        ListIterator listIterator = lines.listIterator(lines.size());
                        Object lastLine = null;
                        while (listIterator.hasPrevious()) {
                            Object line = listIterator.previous();
                            if (!StringsKt.isBlank((String) line)) {
                                lastLine = line;
                                break;
                            }
                        }
                        String lastText = (String) lastLine;
                        // "-" is shown when the output has no non-blank line.
                        String failed = context.getString(R.string.err_install_failed, lastText == null ? "-" : lastText);
                        throw new InstallException(failed);
                    }
                    // Runs only after a successful install.
                    connectionManager.runShell("appops set com.akagency.aktv REQUEST_INSTALL_PACKAGES allow");
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable thrown) {
            // Rethrows checked exceptions as they are, since invoke() declares none.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The cast to T is unchecked and erased, so the original throwable is thrown as it is. The
     * return type exists only so the caller can write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
