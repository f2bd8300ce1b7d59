package app.installer;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * One installable edition and the path of its APK inside the source.
 */
public enum Edition {
    /**
     * Each constant's path points to its APK relative to the source root.
     */
    GLOBAL_BOX("editions/global-tvbox.apk"),
    GLOBAL_SCREENS("editions/global-screens.apk"),
    IRAQ_BOX("editions/iraq-tvbox.apk"),
    IRAQ_SCREENS("editions/iraq-screens.apk");

    public static final AdbKeyStore Companion = new AdbKeyStore();

    /** Package ids the editions install. */
    public static final List<String> packages = CollectionsKt.listOf("com.akagency.aktv");

    /** Prints the app list that the installed launcher writes on its start, as a JSON array. */
    public final String hostListCommand = "cat /sdcard/Android/data/com.akagency.aktv/files/tvapps.json";

    /** Path of the edition's APK inside the source. */
    public final String apkPath;

    Edition(String apkPath) {
        this.apkPath = apkPath;
    }
}
