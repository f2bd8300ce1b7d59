/*
 * Two-phase memory boost in one class. The second constructor creates the kill phase (mode 0),
 * which schedules the report phase (mode 1) through the first constructor and carries availBefore
 * along. The two constructors differ only in argument order, and that order alone decides the
 * mode. availBefore must be in MiB, because the report subtracts it from available memory in MiB.
 */
package app.wallpaper;

import android.app.ActivityManager;
import android.content.pm.ApplicationInfo;

import com.akagency.aktv.R;
import com.zalletia.launcher.MainActivity;

import kotlin.jvm.internal.Intrinsics;

import java.lang.ref.WeakReference;

/**
 * Mode 0 asks the system to kill the background processes of all non-system apps other than ours,
 * then after 1.5 s runs mode 1, which reports the available memory and how much was gained.
 */
public final class MemoryBoostTask implements Runnable {

    public final int mode;
    public final MainActivity activity;
    public final long availBefore;
    public final ActivityManager activityManager;

    public MemoryBoostTask(MainActivity activity, long availBefore, ActivityManager activityManager) {
        this.mode = 1;
        this.activity = activity;
        this.availBefore = availBefore;
        this.activityManager = activityManager;
    }

    public MemoryBoostTask(MainActivity activity, ActivityManager activityManager, long availBefore) {
        this.mode = 0;
        this.activity = activity;
        this.activityManager = activityManager;
        this.availBefore = availBefore;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        long before = this.availBefore;
        ActivityManager activityManager = this.activityManager;
        switch (mode) {
            case 0:
                WeakReference reference = MainActivity.currentActivity;
                for (ApplicationInfo applicationInfo : activity.getPackageManager().getInstalledApplications(0)) {
                    // 129 = FLAG_SYSTEM | FLAG_UPDATED_SYSTEM_APP
                    if (!Intrinsics.areEqual(applicationInfo.packageName, activity.getPackageName()) && (applicationInfo.flags & 129) == 0) {
                        activityManager.killBackgroundProcesses(applicationInfo.packageName);
                    }
                }
                // Only requests a collection in this process, before the delayed measurement.
                System.gc();
                // The report runs 1.5 s later on the activity's handler, giving the killed
                // processes time to exit before memory is measured.
                activity.handler.postDelayed(new MemoryBoostTask(activity, before, activityManager), 1500L);
                return;
            default:
                WeakReference reference2 = MainActivity.currentActivity;
                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                activityManager.getMemoryInfo(memoryInfo);
                // 1048576 is bytes per MiB; for example, 805306368 bytes available gives 768.
                long availMb = memoryInfo.availMem / 1048576;
                // Negative gains clamp to 0: with availBefore 800 and 768 now, the toast reports 0
                // gained and 768 available.
                int max = (int) Math.max(0L, availMb - before);
                String string = activity.getString(R.string.boost_done, Integer.valueOf(max), Integer.valueOf((int) availMb));
                Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                WallpaperUtils.showToast(activity, string, true);
                return;
        }
    }
}
