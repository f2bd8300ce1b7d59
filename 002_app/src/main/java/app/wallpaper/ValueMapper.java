/*
 * Packs several small mappers into one Function1, with the mode choosing which one runs. They are
 * a rank for the TvInputInfo in a pair, the second element of a pair as a Comparable, a step of
 * one day in milliseconds, a text test that always fails, and a weekly rank label.
 */
package app.wallpaper;

import android.media.tv.TvInputInfo;

import kotlin.Pair;

import com.zalletia.launcher.MainActivity;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.lang.ref.WeakReference;

public final class ValueMapper implements Function1 {
    public final int mode;

    public ValueMapper(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.mode) {
            case 0:
                Pair canvasPair = (Pair) obj;
                WeakReference weakReference = MainActivity.currentActivity;
                Intrinsics.checkNotNullParameter(canvasPair, "<destruct>");
                int type = ((TvInputInfo) canvasPair.getFirst()).getType();
                // Tuner inputs (type 0) map to 2, HDMI inputs (1007) map to 0, and every other
                // type maps to 1. For example, a composite input yields 1.
                return Integer.valueOf(type != 0 ? type != 1007 ? 1 : 0 : 2);
            case 1:
                Pair canvasPair2 = (Pair) obj;
                WeakReference weakReference2 = MainActivity.currentActivity;
                Intrinsics.checkNotNullParameter(canvasPair2, "it");
                return (Comparable) canvasPair2.getSecond();
            case 2:
                // Adds 86,400,000 ms, which is one day. A null Long throws when it is unboxed.
                return Long.valueOf(((Long) obj).longValue() + 86400000);
            case 3:
                Intrinsics.checkNotNullParameter((CharSequence) obj, "it");
                // Returns false for any text. A null argument throws in the check first.
                return Boolean.FALSE;
            default:
                Integer num = (Integer) obj;
                // The number is given to Localizer.format together with an English template and a
                // second-language template, and Localizer decides which template is used.
                return Localizer.format("#%s this week", "المرتبة %s هذا الأسبوع", num);
        }
    }
}
