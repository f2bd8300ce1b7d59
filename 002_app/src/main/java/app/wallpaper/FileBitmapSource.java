package app.wallpaper;

import functions.BackgroundTask;
import functions.Comparator2;

import java.io.File;

// Decodes a picture file, at 320 px by default or at a given size.
public final class FileBitmapSource
        implements BackgroundTask, Comparator2 {
    public final MediaSource source;
    public final File file;

    public FileBitmapSource(MediaSource repo, File file) {
        super();
        this.source = repo;
        this.file = file;
    }

    @Override
    public Object invoke() {
        String p = file.getPath();
        // `source` is the kind-1 MediaSource that opens `file`. The path is passed alongside it.
        return WallpaperUtils.decodeSampledBitmap(source, 320, true, p);
    }

    @Override
    public Object apply(Object param1) {
        // param1 must be a non-null Integer, because unboxing null throws.
        int maxPx = (Integer) param1;
        String p = file.getPath();
        return WallpaperUtils.decodeSampledBitmap(source, maxPx, false, p);
    }
}
