/*
 * Backs several lazily run jobs. Kind 0 builds PhotoRepository's picture list once, kind 1 opens
 * the file inside each FileBitmapSource, and kind 3 formats dates. Other kinds download a picture
 * URL or check a fetched page for completeness. As an ImageCache it forwards thumbnail requests to
 * the ThumbnailLoader held in source. The kind must match the type stored in source, or the cast
 * throws.
 */
package app.wallpaper;

import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;

// Multi-purpose task: `kind` selects what invoke(), invoke(arg) and loadThumbnail() do with `source`.
public final class MediaSource
        implements Function0, Function1, ImageCache {
    public final int kind;
    public final Object source;

    public MediaSource(int id, Object target) {
        super();
        this.kind = id;
        this.source = target;
    }

    // Kind 0 collects device pictures from MediaStore and, before Android 11, by walking the
    // storage folders; kind 1 opens a file; any other kind downloads and decodes a picture URL.
    @Override
    public Object invoke() {
        byte[] bytes;
        switch (kind) {
            case 0:
                PhotoRepository repo = (PhotoRepository) source;
                repo.getClass();
                ArrayList entries = new ArrayList();
                HashSet pathsSeen = new HashSet();
                try {
                    Cursor cur = repo.context.getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id", "_data"},
                            null, null, "date_modified DESC");

                    if (cur != null) {
                        try {
                            Cursor cursor = cur;
                            while (true) {
                                // Stops at 600 entries, the same cap scanFolder keeps, so the most
                                // recently modified pictures take the slots.
                                if (!cursor.moveToNext()
                                        || entries.size() >= 600) {
                                    break;
                                }

                                Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
                                String fp = cursor.getString(1);

                                // A row whose file no longer exists is skipped; a row without a
                                // path is still added, since its AppJob opens the content URI.
                                if (fp != null) {
                                    // Recording existing paths lets the folder walk below skip the
                                    // same files.
                                    if (new File(fp).exists()) pathsSeen.add(fp);
                                    else continue;
                                }

                                AppJob l = new AppJob(repo, uri, 0);
                                // Both halves of the pair share one AppJob, so both decodes open
                                // the same URI.
                                entries.add(new TaskPair(new BitmapSource(l, fp), new BitmapSource(l, fp)));
                            }
                        } catch (Throwable t) {
                            // The cursor is closed on both paths; a failure mid-query goes to the
                            // outer catch, which logs it and keeps the entries already collected.
                            UtilsKt.closeFinally(cur, t);
                            throw t;
                        }
                        UtilsKt.closeFinally(cur, null);
                    }
                } catch (Throwable t) {
                    Log.w("ZalleTia", "device pictures: " + t);
                }

                // Below API 30 the folder walk also runs, over every storage root except "self"
                // and "emulated" plus the primary external storage directory.
                if (Build.VERSION.SDK_INT < 30) {
                    try {
                        File[] roots = new File("/storage").listFiles();
                        if (roots == null) roots = new File[0];
                        ArrayList rl = new ArrayList();
                        for (int index = 0; index < roots.length; index++) {
                            File r = roots[index];
                            if (r.isDirectory() && !Intrinsics.areEqual(r.getName(), "self")
                                    && !Intrinsics.areEqual(r.getName(), "emulated"))
                                rl.add(r);
                        }
                        File ext = Environment.getExternalStorageDirectory();
                        for (File folders : (Iterable<File>) CollectionsKt.plus(rl, ext != null ? UtilsKt.singletonListOf(ext) : EmptyList.INSTANCE))
                            PhotoRepository.scanFolder(folders, 0, pathsSeen, entries);
                    } catch (Throwable t) {
                        Log.w("ZalleTia", "device folders: " + t);
                    }
                }

                return entries;

            case 1:
                FileInputStream s = null;
                try {
                    source.getClass();
                    s = new FileInputStream((File) source);
                } catch (Throwable t) {
                }
                return s;

            default:
                bytes = WallpaperUtils.fetchBytes((String) source,
                        "ZalleTia/1.0-global-screen (https://vendor.example/home; TV launcher wallpaper picker)");
                // A failed download returns null; otherwise the bytes are decoded at 500 px.
                return bytes != null ? WallpaperUtils.decodeSampledBitmap(new BytesStreamSupplier(bytes, 0), 500, true, null) : null;
        }
    }

    // Kind 3 formats a timestamp; any other kind checks whether a fetched page holds a complete top-10 list.
    @Override
    public Object invoke(Object param1) {
        switch (kind) {
            case 3:
                // Formats the Long as epoch milliseconds with the held pattern.
                return ((SimpleDateFormat) source).format((Long) param1);

            default:
                StringBuilder sb = (StringBuilder) param1;
                Intrinsics.checkNotNullParameter(sb, "sb");
                ((HeroFeed) source).getClass();
                int from2 = 0;
                int cnt = 0;
                int tagIdx = -1;

                while (true) {
                    int c2 = sb.indexOf("data-entity-id=\"top10-", from2);
                    // The page counts as complete with at least 10 markers, an alt attribute after
                    // the last marker, and more than 4000 characters after it; for example, 10
                    // markers with the last at 50000 in a 56000-character page pass.
                    if (c2 < 0) return cnt >= 10 && sb.indexOf("alt=\"", tagIdx) > 0 && sb.length() - tagIdx > 4000;
                    // Skips 22 characters, the marker's length, so the next search starts after
                    // it; tagIdx ends at the last marker found.
                    ++cnt; from2 = (tagIdx = c2) + 22;
                }
        }
    }

    @Override
    public Object loadThumbnail(Object v, Object m) {
        // Unboxes the width and always asks for ARGB_8888 bitmaps.
        int w = ((Integer) m)
                .intValue();
        String u = (String) v;
        Intrinsics.checkNotNullParameter(u, "u");
        Bitmap.Config cfg = Bitmap.Config.ARGB_8888;
        return ((ThumbnailLoader) source).loadBitmap(u, w, cfg);
    }
}
