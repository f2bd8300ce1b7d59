package app.wallpaper;

import android.app.Activity;

/**
 * Requests runtime permissions with request code 71.
 */
public abstract class PermissionHelper {
    public static void requestPermissionsFor(Activity activity, String[] permissions) {
        // Results come back with request code 71, and the result handler must match that code.
        activity.requestPermissions(permissions, 71);
    }
}
