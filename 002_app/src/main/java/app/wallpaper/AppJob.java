/*
 * Runs one of four jobs when invoked as a Kotlin Function0, casting source and arg to the types
 * the chosen kind needs, so a mismatched pairing fails with a ClassCastException. Kind 0 is the
 * URI opener behind the picture loaders that MediaSource builds. Kind 1 writes a JSON snapshot of
 * the app list to external storage. Any throwable, checked or not, leaves through rethrow
 * unchanged.
 */
package app.wallpaper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalletia.launcher.MainActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

// `kind` picks the job: 0 opens a picture stream, 1 exports the installed app list to
// tvapps.json, 2 moves focus to the button, any other kind starts the installer's restore.
public final class AppJob
        implements Function0 {
    public final int kind;
    public final Object source;
    public final Object arg;

    public AppJob(Object target, Object arg, int id) {
        super();
        this.kind = id;
        this.source = target;
        this.arg = arg;
    }

    @Override
    public Object invoke() {
        try {
            switch (kind) {
                case 0: {
                    PhotoRepository repo = (PhotoRepository) source;
                    Uri uri = (Uri) arg;
                    InputStream input = null;
                    try {
                        input = repo.context.getContentResolver()
                                .openInputStream(uri);
                    } catch (Throwable t) {
                    }
                    // A failure to open the stream yields null instead of an exception, so callers
                    // must check for null.
                    return input;
                }

                case 1: {
                    WeakReference reference = MainActivity.currentActivity;
                    MainActivity activity = (MainActivity) source;
                    File dir = activity.getExternalFilesDir(null);
                    if (dir != null) {
                        JSONArray arr = new JSONArray();
                        HashSet seen = new HashSet();
                        ArrayList uniq = new ArrayList();

                        // Deduplicates by package name and keeps the first AppInfo for each, so a
                        // package listed twice is written once.
                        for (Object item : (ArrayList) arg)
                            if (seen.add(((AppInfo) item).app.pkg)) uniq.add(item);

                        for (AppInfo info : (ArrayList<AppInfo>) uniq) {
                            boolean sys;
                            try {
                                // Flag bit 1 marks a system app; a package the PackageManager
                                // cannot find is also counted as system.
                                sys = (activity.getPackageManager()
                                        .getApplicationInfo(info.app.pkg, 0).flags
                                        & 1) != 0;
                            } catch (Throwable t) {
                                sys = true;
                            }
                            String p = "";
                            try {
                                Bitmap bmp = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
                                Intrinsics.checkNotNullExpressionValue(bmp, "createBitmap(...)");
                                // Draws a mutated copy made from the constant state, so setBounds
                                // does not resize the icon shown elsewhere; without a constant
                                // state the original icon is drawn directly.
                                Drawable.ConstantState cs = info.icon.getConstantState();
                                Drawable copy = cs != null ? cs.newDrawable() : null;
                                Drawable dr = copy != null ? copy.mutate() : null;
                                if (dr == null) {
                                    dr = info.icon;
                                }

                                dr.setBounds(0, 0, 96, 96);
                                dr.draw(new Canvas(bmp));
                                ByteArrayOutputStream o = new ByteArrayOutputStream();
                                bmp.compress(Bitmap.CompressFormat.PNG, 100, o);
                                bmp.recycle();

                                // Flag 2 is NO_WRAP, which keeps the Base64 text on one line
                                // inside the JSON string; if drawing or encoding throws, "i" keeps
                                // its blank default.
                                p = Base64.encodeToString(o.toByteArray(), 2);
                            } catch (Throwable t) {
                            }
                            // Keys: p is the package, l the label, k the tv value, s the system
                            // flag and i the 96 px icon PNG.
                            arr.put(new JSONObject().put("p", info.app.pkg).put("l", info.label)
                                    .put("k", info.app.tv).put("s", sys).put("i", p));
                        }

                        // Writing a temp file and then renaming it keeps readers of tvapps.json
                        // from seeing a half-written list; with no external files directory
                        // nothing is written.
                        File tmp = new File(dir, "tvapps.json.tmp");
                        String listJson = arr.toString();
                        Intrinsics.checkNotNullExpressionValue(listJson, "toString(...)");
                        UtilsKt.writeText(tmp, listJson);
                        tmp.renameTo(new File(dir, "tvapps.json"));
                    }

                    return Unit.INSTANCE;
                }

                case 2: {
                    View focus = ((FrameLayout) source)
                            .findViewWithTag("btn");
                    // With no view tagged "btn" in the frame, focus goes to the last child of the
                    // LinearLayout.
                    if (focus == null) {
                        focus = ((LinearLayout) arg)
                                .getChildAt(((LinearLayout) arg).getChildCount() - 1);
                    }
                    // Returns the boxed result of requestFocus.
                    return focus.requestFocus();
                }

                default: {
                    TextView label = (TextView) arg;
                    TrialOverlay overlay = (TrialOverlay) source;
                    overlay.getClass();
                    try {
                        Intent promptIntent = new Intent();
                        // Opens the installer app's activity with restore set; the label is hidden
                        // when the launch succeeds and made visible when it throws.
                        promptIntent.setClassName("com.akagency.aktv.installer", "com.zalletia.installer.MainActivity");
                        promptIntent.putExtra("restore", true);
                        overlay.context.startActivity(promptIntent.addFlags(0x10000000));
                        label.setVisibility(8);
                    } catch (Throwable t) {
                        label.setVisibility(0);
                    }
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable undeclared) {
            // Lets checked exceptions, such as a JSONException from put, leave invoke without
            // being wrapped.
            throw rethrow(undeclared);
        }
    }

    // Rethrows any throwable unchanged without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
