package app.wallpaper;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

// Decodes the picture opened by `loader`, at 320 px by default or at a given size.
public final class BitmapSource
        implements Function0, Function1 {
    public final AppJob loader;
    public final String path;

    public BitmapSource(AppJob v0, String v1) {
        super();
        this.loader = v0;
        this.path = v1;
    }

    @Override
    public Object invoke() {
        // Uses 320 px with the flag set to true. invoke(size) uses the caller's size with the flag
        // false.
        return WallpaperUtils.decodeSampledBitmap(this.loader, 320, true, this.path);
    }

    @Override
    public Object invoke(Object param1) {
        // param1 must be a non-null Integer, because unboxing null throws.
        int maxPx = (Integer) param1;
        return WallpaperUtils.decodeSampledBitmap(this.loader, maxPx, false, this.path);
    }
}
