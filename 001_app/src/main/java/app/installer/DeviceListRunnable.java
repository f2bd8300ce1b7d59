/*
 * Turns one discovered ADB endpoint into UI work. In mode 0 it merges the endpoint into the
 * activity's host-keyed map and redraws one clickable row per entry. Clicking a row runs a
 * ScreenTask in mode 1, which starts a connection. Any other mode connects over ADB, reads device
 * info and the launcher lists, and hands them to the UI thread through postToUi; on failure it
 * posts a manual-entry or error screen instead.
 */
package app.installer;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalletia.installer.MainActivity;
import com.zalletia.installer.R;

import io.github.muntashirakon.adb.AdbPairingRequiredException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.SequencesKt;

/**
 * {@link #mode} 0 merges the endpoint into the activity's device map and rebuilds the device
 * rows; any other mode connects to the endpoint, loads the launcher lists and posts the result
 * with {@code activity.runOnMain}.
 */
public final class DeviceListRunnable implements Runnable {
    /**
     * Chooses the branch in run(). Only 0 is singled out; every other value takes the connect
     * path.
     */
    public final int mode;
    public final MainActivity activity;
    /**
     * In mode 0, the endpoint just reported by discovery; in other modes, the endpoint to connect
     * to.
     */
    public final FoundService device;

    /**
     * @param mode 0 = merge the endpoint and rebuild the list, other values = connect and load.
     */
    public DeviceListRunnable(MainActivity activity, FoundService device, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.device = device;
    }

    @Override
    public final void run() {
        FoundService fresh = this.device;

        switch (this.mode) {
            case 0: {
                MainActivity s = this.activity;
                // Keyed by host, so each host has one entry. A LinkedHashMap keeps first-seen
                // order, and putting an existing key again keeps its place in the list.
                LinkedHashMap linkedHashMap = s.entries;
                FoundService cur = (FoundService) linkedHashMap.get(fresh.host);
                // First sighting of this host: the fresh endpoint is stored as it is.
                if (cur == null) {
                    cur = fresh;
                } else {
                    boolean curTls = cur.tls;
                    int pairPort = fresh.pairPort;
                    // A fresh pairing port is copied onto the existing entry. The label stays the
                    // existing one when that entry is TLS; otherwise the fresh label is used.
                    if (pairPort > 0) {
                        cur = FoundService.copy(cur, 0, curTls ? cur.label : fresh.label, false, pairPort, 11);
                    } else if (!fresh.tls || curTls) {
                        int port = cur.port;
                        cur = FoundService.copy(cur, port == 0 ? fresh.port : port, null, false, 0, 29);
                    }
                }
                // The put runs even when cur is unchanged, so the map is up to date before any
                // drawing, and also when no layout is attached.
                linkedHashMap.put(fresh.host, cur);
                ViewGroup viewGroup = s.contentLayout;
                // With no content layout the merge has still happened, but nothing is redrawn.
                if (viewGroup != null) {
                    // The whole list is rebuilt from the map each time rather than patched, so row
                    // order always follows the map.
                    viewGroup.removeAllViews();
                    for (Object value : linkedHashMap.values()) {
                        FoundService ep = (FoundService) value;
                        String title = ep.label;
                        String host = ep.host;
                        boolean labelIsHost = Intrinsics.areEqual(title, host);
                        String sub = s.getString(ep.tls ? R.string.row_tls : R.string.row_adb);
                        // When the label is just the host, the host is the title and the subtitle
                        // shows only the connection type. Otherwise the subtitle becomes the host,
                        // a middle dot and the type.
                        if (labelIsHost) {
                            title = host;
                        }
                        if (!labelIsHost) {
                            sub = host + "  \u00b7  " + sub;
                        }
                        // Mode 1 makes the row click call startConnection for this entry, through
                        // DispatchClickListener's non-zero mode.
                        ScreenTask task = new ScreenTask(s, ep, 1);
                        LinearLayout row = new LinearLayout(s);
                        // Orientation 0 is horizontal, and gravity 16 centres the children
                        // vertically.
                        row.setOrientation(0);
                        row.setGravity(16);
                        row.setPadding(s.dp(18), s.dp(22), s.dp(18), s.dp(22));
                        row.setBackground(AdbKeyStore.createTileDrawable(s.dp(24), s.getDensity(), false));
                        row.setClickable(true);
                        row.setFocusable(true);
                        s.applyFocusRing(row, s.dp(24));
                        Context ctx = row.getContext();
                        LogoView logoView = new LogoView(ctx);
                        int width = s.dp(64);
                        int height = s.dp(64);
                        ViewGroup.MarginLayoutParams logoParams = new LinearLayout.LayoutParams(width, height);
                        logoParams.setMarginEnd(s.dp(16));
                        row.addView(logoView, logoParams);
                        Context ctx1 = row.getContext();
                        LinearLayout col = new LinearLayout(ctx1);
                        col.setOrientation(1);
                        col.addView(s.createText(title, 22.0F, -1, s.mediumFont));
                        TextView subView = s.createText(sub, 13.0F, -1107296257, s.regularFont);
                        MainActivity.applyPadding(s, subView, 3, 0, 2);
                        col.addView(subView);
                        // Width 0 with weight 1 lets the text column take the space left between
                        // the logo and the arrow.
                        row.addView(col, new LinearLayout.LayoutParams(0, -2, 1.0F));
                        // Layout direction 1 is right-to-left, where the chevron has to point the
                        // other way.
                        boolean rtl = (row.getResources().getConfiguration().getLayoutDirection() == 1);
                        String arrow = rtl ? "‹" : "›";
                        TextView arrowView = s.createText(arrow, 26.0F, -2130706433, s.regularFont);
                        row.addView(arrowView);
                        row.setOnClickListener(new DispatchClickListener(task, 1));
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
                        lp.bottomMargin = s.dp(12);
                        viewGroup.addView(row, lp);
                    }
                }
                return;
            }
            default: {
                MainActivity i = this.activity;
                try {
                    // keeps the checked AdbPairingRequiredException catch below valid
                    if (false) {
                        throw (AdbPairingRequiredException) null;
                    }
                    // Connects and reads device info on this thread; results reach the UI only
                    // through postToUi.
                    LauncherSwitcher installer = new LauncherSwitcher(i, i.connectAdb(fresh),
                            new ActionMapper(3));
                    DeviceInfo info = installer.readDeviceInfo();
                    // Install mode lists the launcher candidates plus the bundled apps not yet
                    // installed. Any other mode lists the disabled launchers by their display
                    // labels.
                    if (i.mode == OperationMode.INSTALL) {
                        List candidates = installer.listLauncherCandidates(info);
                        ArrayList active = new ArrayList(installer.excludeInstalled(installer.assetApps()));
                        i.postToUi(new ActionTask(i, installer, info, candidates, active));
                    } else {
                        Iterable disabled = installer.listDisabledLaunchers();
                        // Only a capacity hint: the collection's size, or 10 when the iterable is
                        // not a collection.
                        int size = CollectionsKt.collectionSizeOrDefault(disabled, 10);
                        ArrayList labels = new ArrayList<>(size);
                        for (String name : (Iterable<String>) disabled) {
                            labels.add(installer.getLabel(name));
                        }
                        i.postToUi(new ActionTask(i, installer, info, labels));
                    }
                } catch (AdbPairingRequiredException pairingRequired) {
                    // The device must be paired first, so ScreenTask mode 2 opens manual entry for
                    // this endpoint.
                    i.postToUi(new ScreenTask(i, fresh, 2));
                } catch (Exception exception) {
                    ActionMapper causeMapper = new ActionMapper(4);
                    // The log line joins, with " <- ", the elements that ActionMapper(4) generates
                    // from the exception, each rendered by ActionMapper(5). A limit of -1 means
                    // nothing is cut off.
                    Log.w("AKI", "connect failed: ".concat(SequencesKt.joinToString(SequencesKt.generateSequence(exception, causeMapper), " <- ", "", "", -1, "...", (Function1) new ActionMapper(5))), exception);
                    i.postToUi(new ErrorTask(i, exception, 3));
                }
                return;
            }
        }
    }

}
