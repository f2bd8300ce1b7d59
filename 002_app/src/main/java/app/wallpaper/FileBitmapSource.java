/*
 * Wraps one image file for lazy decoding, passing decodeSampledBitmap the MediaSource as its
 * stream opener along with the file's path.
 */
package app.wallpaper;

import java.io.File;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

// Decodes a picture file, at 320 px by default or at a given size.
public final class FileBitmapSource
        implements Function0, Function1 {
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
        // The no-argument call decodes at 320 px with the flag true; invoke(size) decodes at the
        // caller's size with the flag false.
        return WallpaperUtils.decodeSampledBitmap(source, 320, true, p);
    }

    @Override
    public Object invoke(Object param1) {
        int maxPx = (Integer) param1;
        String p = file.getPath();
        return WallpaperUtils.decodeSampledBitmap(source, maxPx, false, p);
    }
}
