/*
 * Replaces a TV's home screen over an ADB shell, and can undo the change. Most methods send a
 * shell command through shell.exec and parse its text output. readDeviceInfo builds a DeviceInfo,
 * and the launcher methods branch on it, mostly at API levels 24 and 29. disableOrUninstall writes
 * a restore list and a name file under /data/local/tmp. restoreLaunchers, listDisabledLaunchers
 * and getLabel read those files back later, so they carry state between runs. Status text goes out
 * through fix, and nameOverrides caches the name file for the life of the object.
 */
package app.installer

import android.content.Context
import com.zalletia.installer.R
import org.json.JSONArray

class LauncherSwitcher(
    @JvmField val ctx: Context,
    @JvmField val shell: TvAdbConnectionManager,
    private val fix: (String) -> Any?
) {
    /**
     * Caches the package-to-label map. It stays null until loadNameOverrides reads the name file
     * or disableOrUninstall writes one; after that the cached map is returned and the device is
     * not asked again.
     */
    private var nameOverrides: Map<String, String>? = null
    // The Java tasks report their status through this app callback, which hands on to fix.
    @JvmField val statusCallback: (Any?) -> Any? = { fix(it as String) }
    // The bundled apps/remote.txt list, read once: the header and its AppEntry lines, or null.
    @JvmField val remoteApps: Lazy<Any?> = lazy(AppListTask(this, 0))
    private val cachedApps: Lazy<Pair<Any, List<AppEntry>?>?> = lazy { null }

    /**
     * requestHostCandidates tests these with a case-insensitive contains, so an entry matches
     * anywhere in a package name, not only at its start.
     */
    private val ignoredPrefixes = listOf(
        "com.android.vending", "com.google.android.gms", "com.google.android.gsf", "",
        "packageinstaller", "permissioncontroller", "settings", "setup", "provision", "wizard", "inputmethod",
        "leanback.ime", "keyboard", "systemui", "tv.input", "tvinput", "tvprovider", "tuner", "",
        "bluetooth", "remote", "tvsettings", "launcher", "home", "update", "", "com.android.shell",
        "appdrawer", "com.akagency.", "com.zalletia.", ""
    )

    /**
     * A package in launcherLabels gets its built-in label. Any other package falls back to the
     * saved name overrides, and then to the package name itself.
     */
    fun getLabel(pkg: String): String {
        val raw = launcherLabels[pkg]
        if (raw == null) {
            val dynamic = loadNameOverrides()
            return dynamic[pkg] ?: pkg
        }

        val config = ctx.resources.configuration
        // Only the first locale of the resource configuration decides whether the label gets
        // translated.
        val currentLocale = config.locales[0]
        if (currentLocale.language != "") return raw

        // The longer phrases are replaced before "TV home", so a label like "Android TV home" is
        // swapped whole rather than having only its ending rewritten.
        return raw.replace("Google TV home", "")
            .replace("Android TV home", "")
            .replace("Box home", "\u0648\u0627\u062c\u0647\u0629 \u0627\u0644\u0628\u0648\u0643\u0633")
            .replace("TV home", "\u0648\u0627\u062c\u0647\u0629 \u0627\u0644\u062a\u0644\u0641\u0632\u064a\u0648\u0646")
            .replace("Android home", "\u0648\u0627\u062c\u0647\u0629 \u0623\u0646\u062f\u0631\u0648\u064a\u062f")
            .replace("", "")
            .replace("Hisense home", "")
            .replace("Mi TV home", "")
            .replace("Orbit Launcher 4 (old)", "Orbit Launcher 4 (\u0627\u0644\u0642\u062f\u064a\u0645)")
            .replace("Google TV setup page", "\u0635\u0641\u062d\u0629 \u0625\u0639\u062f\u0627\u062f Google TV")
    }

    /**
     * Each fallback runs only when the command before it fails. An empty trimmed result means no
     * process was found.
     */
    fun getAppProcess(family: Edition): String {
        // The ps lines must end with the launcher's name: the installer's own process, when it runs on
        // the TV, starts with the same name.
        return shell.exec("pidof com.akagency.aktv 2>/dev/null || ps -A 2>/dev/null | grep ' com[.]akagency[.]aktv$' || ps 2>/dev/null | grep ' com[.]akagency[.]aktv$'").trim()
    }

    /**
     * API 29 and up hands the home role to user 0. API 24 to 28 sets the explicit home activity.
     * Below 24 nothing runs, and the current default home stays as it is.
     */
    fun setDefaultHome(d: DeviceInfo, family: Edition) {
        if (d.apiLevel >= 29) {
            shell.exec("cmd role add-role-holder android.app.role.HOME com.akagency.aktv 0")
        } else if (d.apiLevel >= 24) {
            shell.exec("cmd package set-home-activity com.akagency.aktv/com.zalletia.launcher.MainActivity")
        }
    }

    /**
     * Waits 2.5 s and returns at once if a process is found. Otherwise it reports, starts the main
     * activity and checks once more after 3 s, so the worst case blocks the caller for about 5.5 s
     * plus shell time.
     */
    fun restartAndVerify(family: Edition): Boolean {
        Thread.sleep(2500)
        if (!getAppProcess(family).isBlank()) return true

        fix(ctx.getString(R.string.crash_relaunched))
        shell.exec("am start -n com.akagency.aktv/com.zalletia.launcher.MainActivity")
        Thread.sleep(3000)
        return !getAppProcess(family).isBlank()
    }

    fun isHomeMissing(d: DeviceInfo, family: Edition): Boolean {
        if (d.apiLevel >= 24) {
            return shell.exec("cmd package resolve-activity --brief -a android.intent.action.MAIN -c android.intent.category.HOME")
                .lines()
                .any { it.trim().startsWith("") }
        }
        // Below API 24 there is no resolve command, so an empty candidate list is taken to mean no
        // home.
        return listLauncherCandidates(d).isEmpty()
    }

    // Reports the Google TV setup page when it is the resolved home activity.
    fun findActiveSetupHome(d: DeviceInfo): List<NamedValue> {
        if (d.apiLevel >= 24) {
            // Only the package prefix before '/' is matched, so any activity of that package
            // counts. Below API 24 the result is always empty.
            val resolved = shell.exec("cmd package resolve-activity --brief -a android.intent.action.MAIN -c android.intent.category.HOME").lines()
            if (resolved.any { it.trim().startsWith("com.google.android.tungsten.setupwraith/") }) {
                return listOf(
                    NamedValue(
                        "com.google.android.tungsten.setupwraith",
                        getLabel("com.google.android.tungsten.setupwraith")
                    )
                )
            }
        }
        return emptyList()
    }

    // ── Device info ───────────────────────────────────────────────────────────

    fun readDeviceInfo(): DeviceInfo {
        // A missing or non-numeric SDK property becomes 21, which sends every later API check down
        // the pre-24 paths.
        val apiLevel = shell.exec("getprop ro.build.version.sdk").toIntOrNull() ?: 21
        var brand = shell.exec("getprop ro.product.brand")
        // Capitalises only the first character, e.g. "acme" becomes "Acme".
        if (brand.isNotEmpty()) brand = brand[0].uppercase() + brand.substring(1)
        val model = shell.exec("getprop ro.product.model")
        val packages = shell.exec("pm list packages -e").lines()
            .map { it.removePrefix("package:").trim() }
            .toSet()
        // The property may hold several comma-separated values. "0" is tested before "4", so "4,0"
        // is classed as TV.
        val deviceTypes = shell.exec("getprop ro.hdmi.device_type")
        // grep -ci counts matching lines; output that cannot be parsed counts as 0, so this rule
        // needs at least one match.
        val hdmiCount = shell.exec("dumpsys tv_input | grep -ci 'hdmi'").trim().toIntOrNull() ?: 0
        // Brand plus manufacturer, lowercased, so brandKeywords and miBrandKeywords can match
        // either one by substring.
        val fingerprint = "$brand ${shell.exec("getprop ro.product.manufacturer")}".lowercase()

        val (kind, displayName) = when {
            deviceTypes.split(',').map { it.trim() }.contains("0") -> DeviceKind.TV to ctx.getString(R.string.device_kind_tv)
            deviceTypes.split(',').map { it.trim() }.contains("4") -> DeviceKind.BOX to ctx.getString(R.string.device_kind_box)
            hdmiCount > 0 -> DeviceKind.TV to ctx.getString(R.string.device_kind_smarttv)
            else -> {
                val matched = brandKeywords.any { fingerprint.contains(it) }
                if (matched) DeviceKind.TV to ctx.getString(R.string.device_kind_brand, brand)
                else DeviceKind.BOX to ctx.getString(R.string.device_kind_generic)
            }
        }

        // Compares the resolved display text with the generic label, so this is false for the last
        // fallback branch.
        val isKnownTv = displayName != ctx.getString(R.string.device_kind_generic)
        val others = cinemaPackages.filter { it in packages }

        val timeZone = shell.exec("getprop persist.sys.timezone")
        val locale = shell.exec("getprop persist.sys.locale") + shell.exec("getprop ro.product.locale")
        // Branch order sets the priority: installed cinemaPackages win over the time zone, which
        // wins over the locale. Only the label is kept.
        val (_, tzLabel) = when {
            others.isNotEmpty() -> true to ctx.getString(R.string.tz_middle_east_cinema, others.size)
            timeZone == "Asia/Baghdad" -> true to ctx.getString(R.string.tz_middle_east_generic)
            locale.contains("", true) -> true to ctx.getString(R.string.tz_middle_east_locale)
            else -> {
                if (!timeZone.isBlank()) false to ctx.getString(R.string.tz_other, timeZone)
                else false to ctx.getString(R.string.tz_unknown)
            }
        }

        shell.exec("pm list packages -3").lines().count { it.startsWith("package:") }
        // Without -e this list also holds disabled packages, so a disabled home package still
        // counts below.
        val allPackages = shell.exec("pm list packages").lines().map { it.removePrefix("package:").trim() }
        // On API 24 and up this is true when a home-activity package passes isXiaomiPackage, or
        // when an installed mitvPackages entry declares the HOME category. Below 24 it uses brand
        // keywords or any installed package passing that check.
        val mitvFallback = if (apiLevel >= 24) {
            val homePackages = shell.exec("cmd package query-activities --brief -a android.intent.action.MAIN -c android.intent.category.HOME")
                .lines()
                .map { it.trim() }
                .filter { it.matches(Regex("")) }
                .map { it.substringBefore('/') }
            homePackages.any { AdbKeyStore.isXiaomiPackage(it) } || mitvPackages.any { pkg ->
                pkg in allPackages &&
                    (shell.exec("dumpsys package " + pkg + " | grep -c android.intent.category.HOME").trim().toIntOrNull() ?: 0) > 0
            }
        } else miBrandKeywords.any { fingerprint.contains(it) } || allPackages.any { AdbKeyStore.isXiaomiPackage(it) }

        val platform = shell.exec("getprop ro.build.version.release")
        return DeviceInfo(apiLevel, brand, model, platform, kind, displayName, tzLabel, isKnownTv, mitvFallback)
    }

    // ── Candidate launchers ───────────────────────────────────────────────────

    fun listLauncherCandidates(d: DeviceInfo): List<NamedValue> {
        if (d.remote) return emptyList()
        val builtin = launcherLabels

        // API 24 and up asks the package manager for every home activity. Older systems probe only
        // the known launchers, one dumpsys per package, and a package counts when grep finds HOME
        // at least once.
        val installedLaunchers = if (d.apiLevel >= 24) {
            shell.exec("cmd package query-activities --brief -a android.intent.action.MAIN -c android.intent.category.HOME")
                .lines()
                .map { it.trim() }
                .filter { it.matches(Regex("")) }
                .map { it.substringBefore('/') }
        } else {
            val enabled = shell.exec("pm list packages -e").lines().map { it.removePrefix("package:").trim() }.toSet()
            builtin.keys.filter {
                it in enabled &&
                    (shell.exec("dumpsys package " + it + " | grep -c android.intent.category.HOME").trim().toIntOrNull() ?: 0) > 0
            }
        }

        val systemPkgs = shell.exec("pm list packages -s").lines().map { it.removePrefix("package:").trim() }.toSet()

        // A candidate must be a known launcher or a system package. On a TV the list narrows
        // further to known launchers outside legacyLaunchers.
        val filtered = installedLaunchers.distinct()
            .filter { !AdbKeyStore.isProtectedPackage(it) }
            .filter { !AdbKeyStore.isXiaomiPackage(it) }
            .filter { it in builtin || it in systemPkgs }
            .filter { !(d.kind == DeviceKind.TV && (it !in builtin || it in legacyLaunchers)) }

        return filtered.map { NamedValue(it, getLabel(it)) }
    }

    // ── Disable / uninstall ───────────────────────────────────────────────────

    fun disableOrUninstall(list: ArrayList<HostCandidate>, listener: (HostCandidate) -> Any?): ArrayList<HostCandidate> {
        // Only enabled candidates are disabled and can later be re-enabled. The others are
        // uninstalled, so only the enabled ones go into the restore list.
        val disabled = list.filter { it.enabled }.map { it.packageName }
        if (disabled.isNotEmpty()) {
            // Merged with the saved list and deduplicated, so repeated runs keep earlier entries.
            val restoreList = (loadRestoreList() + disabled).distinct()
            saveRestoreList(restoreList)

            // Map addition lets a fresh label replace an older one for the same package.
            val labels = (loadNameOverrides() + list.filter { it.enabled }
                .associate { it.packageName to it.label.replace(Regex(""), " ").trim() })
            // Every key and value is single-quoted, with inner quotes written as '\'', so printf
            // gets them as separate arguments. printf repeats its format for each pair, e.g. pkg.a
            // and My App become the line "pkg.a<TAB>My App".
            shell.exec("printf '%s\\t%s\\n' " + labels.entries.joinToString(" ") { (k, v) ->
                "'" + k.replace("'", "'\\''") + "' '" + v.replace("'", "'\\''") + "'"
            } + " > /data/local/tmp/zalletia-names.txt")
            // Updating the cache here means getLabel sees the new names without reading the file
            // again.
            nameOverrides = labels
        }

        val failed = ArrayList<HostCandidate>()
        list.forEach { cand ->
            listener(cand)
            // listener is called before each command, so a progress display can name the package
            // in progress.
            val res = shell.exec((if (cand.enabled) "pm disable-user --user 0 " else "pm uninstall ") + cand.packageName)
            // Success is judged by text. Disabling must mention "new state" or "disabled",
            // ignoring case, and uninstalling must contain "Success". Anything else, including
            // empty output, goes to the returned list.
            val ok = if (cand.enabled) res.contains("new state", true) || res.contains("disabled", true)
            else res.contains("Success")
            if (!ok) failed += cand
        }
        return failed
    }

    /**
     * Each line is split into at most two parts, and lines without two parts or with a blank key
     * are skipped. The result is cached even when empty, so a missing file is read only once.
     */
    fun loadNameOverrides(): Map<String, String> = nameOverrides ?: shell.exec("cat /data/local/tmp/zalletia-names.txt 2>/dev/null")
        .lines().mapNotNull { line ->
            val t = line.split(*charArrayOf(), limit = 2)
            if (t.size != 2 || t[0].isBlank()) null else t[0].trim() to t[1].trim()
        }.toMap().also { nameOverrides = it }

    fun restoreLaunchers(api: Int, restartApp: Boolean): Boolean {
        // This includes the saved restore list, so host apps switched off earlier are enabled
        // again too.
        val disabled = listDisabledLaunchers()
        disabled.forEach { shell.exec("pm enable " + it) }

        if (api >= 29 && disabled.isNotEmpty()) {
            // The restore list also holds the host apps switched off, and only a package with a home
            // activity can take the role.
            val homes = homePackages()
            // Prefers re-enabled packages that have a home activity, falling back to all
            // re-enabled ones.
            val launchers = disabled.filter { it in homes }.ifEmpty { disabled }
            // Skips the setup page unless it is the only choice; e.g. [setup page, launcher A]
            // gives launcher A.
            val target = launchers.firstOrNull { it != "com.google.android.tungsten.setupwraith" } ?: launchers.first()
            shell.exec("cmd role add-role-holder android.app.role.HOME " + target + " 0")
        }

        // On API 24 and up this is true when some unprotected home package is known, is a system
        // package or passes isXiaomiPackage. Below 24 it looks for an enabled known launcher.
        val setupRestored = if (api >= 24) {
            val installed = shell.exec("pm list packages -s").lines().map { it.removePrefix("package:").trim() }.toSet()
            val activities = shell.exec("cmd package query-activities --brief -a android.intent.action.MAIN -c android.intent.category.HOME")
                .lines()
                .map { it.trim() }
                .filter { it.matches(Regex("")) }
                .map { it.substringBefore('/') }
            activities.any {
                !AdbKeyStore.isProtectedPackage(it) && (it in launcherLabels || it in installed || AdbKeyStore.isXiaomiPackage(it))
            }
        } else {
            shell.exec("pm list packages -e").lines().map { it.removePrefix("package:").trim() }
                .any { it in launcherLabels && it != "" }
        }

        if (restartApp && setupRestored) {
            // The installed launcher packages are removed only when asked to, and only once
            // another home is back.
            Edition.packages.forEach { shell.exec("pm uninstall " + it) }
        }

        // The state files are deleted only after a home is confirmed, so a failed restore can be
        // retried from the same lists.
        if (setupRestored) shell.exec("rm -f /data/local/tmp/zalletia-restore.txt /sdcard/zalletia-restore.txt /data/local/tmp/zalletia-names.txt")
        // Key code 3 is the Android HOME key, so the restored launcher comes to the front.
        shell.exec("input keyevent 3")

        // Without restartApp the call reports success whatever the check found.
        return !restartApp || setupRestored
    }

    /**
     * Unlike restoreLaunchers, this enables exactly the given packages, sets no home role and
     * always deletes the state files.
     */
    fun restoreAndReset(list: List<String>) {
        list.forEach { shell.exec("pm enable " + it) }
        shell.exec("rm -f /data/local/tmp/zalletia-restore.txt /sdcard/zalletia-restore.txt /data/local/tmp/zalletia-names.txt")
        shell.exec("input keyevent 3")
        fix(ctx.getString(R.string.status_restored))
    }

    fun requestHostCandidates(family: Edition): List<HostCandidate>? {
        val action = { shell.exec(family.hostListCommand) }
        var raw = action()
        // Output must be a JSON array. If it does not start with '[', the launcher is started and
        // polled once a second, up to 12 times, about 12 s.
        if (!raw.trimStart().startsWith("[")) {
            shell.exec("am start -n com.akagency.aktv/com.zalletia.launcher.MainActivity")
            for (attempt in 0 until 12) {
                Thread.sleep(1000)
                raw = action()
                if (raw.trimStart().startsWith("[")) break
            }
        }

        val json = try {
            // Parsing starts at the first '[' to skip leading text. With no bracket, indexOf gives
            // -1 and substring throws, which returns null just as malformed JSON does.
            JSONArray(raw.substring(raw.indexOf('[')))
        } catch (e: Exception) {
            return null
        }

        val launcherPkgs = homePackages()
        // Only the package part of the default input method component is kept, so the active
        // keyboard is never offered.
        val imePkg = shell.exec("settings get secure default_input_method").trim().substringBefore('/')
        val installedAll = shell.exec("pm list packages -e").lines()
            .map { it.removePrefix("package:").trim() }
            .toSet()
        // A missing enabled flag counts as true, so such entries are treated as enabled and
        // disabled rather than uninstalled.
        val hosts = (0 until json.length()).map { json.getJSONObject(it) }
            .map { obj ->
                val packageName = obj.optString("")
                val label = obj.optString("")
                val enabled = obj.optBoolean("", true)
                val description = obj.optString("")
                HostCandidate(packageName, label, description, enabled)
            }
            .filter { cand ->
                !cand.packageName.isBlank() &&
                    cand.packageName in installedAll &&
                    cand.packageName != "android" &&
                    cand.packageName !in launcherPkgs &&
                    cand.packageName != imePkg &&
                    !launcherLabels.containsKey(cand.packageName) &&
                    !mitvPackages.contains(cand.packageName) &&
                    !AdbKeyStore.isXiaomiPackage(cand.packageName) &&
                    ignoredPrefixes.none { p -> cand.packageName.contains(p, true) }
            }
            .sortedWith(compareBy<HostCandidate>({ !it.enabled }, { it.label.lowercase() }))

        return hosts
    }

    // ── Private helpers ───────────────────────────────────────────────────────

    // The packages that the TV lists with a home activity.
    private fun homePackages(): Set<String> =
        shell.exec("cmd package query-activities --brief -a android.intent.action.MAIN -c android.intent.category.HOME").lines()
            .map { it.trim() }
            .filter { it.contains('/') }
            .map { it.substringBefore('/') }
            .toSet()

    /**
     * The saved restore list comes first and duplicates drop out. The list also picks up known
     * launchers that are disabled now but were never recorded.
     */
    fun listDisabledLaunchers(): List<String> {
        val disabled = shell.exec("pm list packages -d").lines()
            .map { it.removePrefix("package:").trim() }
            .filter {
                launcherLabels.containsKey(it) && it != "" || AdbKeyStore.isXiaomiPackage(it)
            }
        val restore = loadRestoreList()
        return (restore + disabled).distinct()
    }

    /**
     * Reads both copies in one cat, with errors silenced. Blank lines and lines holding a space or
     * '/' are dropped, so only bare package names remain, and duplicates from the two copies
     * collapse.
     */
    fun loadRestoreList(): List<String> =
        shell.exec("cat /data/local/tmp/zalletia-restore.txt /sdcard/zalletia-restore.txt 2>/dev/null").lines()
            .map { it.trim() }
            .filter { it.isNotEmpty() && !it.contains(' ') && !it.contains('/') }
            .distinct()

    /**
     * Package names hold no single quote, so one pair of quotes around the whole list keeps its
     * newlines intact.
     */
    fun saveRestoreList(list: List<String>) {
        val data = list.joinToString("\n")
        shell.exec("echo '" + data + "' > /data/local/tmp/zalletia-restore.txt")
        shell.exec("echo '" + data + "' > /sdcard/zalletia-restore.txt 2>/dev/null")
    }

    /**
     * The unfiltered package list includes disabled packages, so anything present on the device is
     * dropped.
     */
    fun excludeInstalled(v: List<AppEntry>): List<AppEntry> {
        val installed = shell.exec("pm list packages").lines()
            .map { it.removePrefix("package:").trim() }.toSet()
        return v.filter { it.packageName !in installed }
    }

    // ── Bundled APK helpers ───────────────────────────────────────────────────

    fun assetApps(): List<AppEntry> {
        var apps: List<AppEntry> = emptyList()
        cachedApps.value?.second?.let { return it }
        try {
            val lines = ctx.assets.open("apps/index.txt").bufferedReader().readLines()
            val entries = lines.mapNotNull { line ->
                val parts = line.split(*charArrayOf())
                if (parts.size < 3) null
                else AppEntry(parts[0].trim(), parts[1].trim(), parts[2].trim(), emptyList())
            }
            apps = entries.filter { app ->
                val names = ctx.assets.list("apps/" + app.folder) ?: emptyArray()
                names.any { it.endsWith(".apk") }
            }
        } catch (e: Exception) {
            // a missing or unreadable index means no bundled apps
        }

        return apps
    }

    /**
     * The index in the temp name keeps the parts of a split install from overwriting each other.
     */
    private fun pushApk(sourceDir: String, fileName: String, index: Int): String {
        val tmpPath = "/data/local/tmp/akpack-$index.apk"
        shell.exec("" + sourceDir + "/" + fileName + "' " + tmpPath + "" + sourceDir + "/" + fileName + "' " + tmpPath)
        return tmpPath
    }

    @Throws(InstallException::class)
    fun installApp(entry: AppEntry, sourceDir: String) {
        // Each file name is cut at the first '*', so any text after it is ignored.
        val files = entry.files.map { it.substringBefore('*') }
        val appName = entry.label
        // One file goes through a plain pm install -r. Several files share one session:
        // install-create, one install-write per file, then install-commit, whose output decides
        // the result.
        val r = if (files.size == 1) {
            val tmpPath = pushApk(sourceDir, files[0], 0)
            val result = shell.exec("pm install -r " + tmpPath)
            shell.exec("" + tmpPath)
            result
        } else {
            val createOut = shell.exec("pm install-create -r")
            // If no session id is found, the exception is thrown before any file is pushed.
            val sessionId = Regex("")
                .find(createOut)?.groupValues?.get(1)
                ?: throw InstallException(ctx.getString(R.string.install_failed_line, appName, "install-create"))

            files.forEachIndexed { index, f ->
                val tmpPath = pushApk(sourceDir, f, index)
                // -S needs the exact byte size, so stat reads it from the pushed copy. The split
                // name gets its index as a prefix, e.g. "1-config.apk".
                shell.exec("pm install-write -S " + shell.exec("stat -c %s " + tmpPath).trim() + " " + sessionId
                        + " " + index + "-" + f + " " + tmpPath)
                shell.exec("" + tmpPath)
            }
            shell.exec("pm install-commit " + sessionId)
        }
        // Output without "Success" throws with the last non-blank line, or "-" if there is none.
        if (!r.contains("Success")) {
            val lastLine = r.lines().lastOrNull { !it.isBlank() } ?: "-"
            throw InstallException(ctx.getString(R.string.install_failed_line, appName, lastLine))
        }
    }

    companion object {
        /**
         * Insertion order is kept, so the pre-24 probe in listLauncherCandidates walks the
         * launchers in this order.
         */
        val launcherLabels: LinkedHashMap<String, String> = linkedMapOf(
            "com.google.android.tvlauncher" to "Google TV home",
            "com.google.android.apps.tv.launcherx" to "Google TV home",
            "com.google.android.leanbacklauncher" to "Android TV home",
            "com.android.tv.launcher" to "Android TV home",
            "com.rockchips.android.leanbacklauncher" to "Box home (Rockchip)",
            "com.droidlogic.launcher.provider" to "Box home (Amlogic)",
            "com.amlogic.launcher" to "Box home (Amlogic)",
            "" to "Box home",
            "com.android.launcher3" to "Android home",
            "com.android.launcher" to "Android home",
            "com.mstar.tv.tvlauncher" to "TV home (MStar)",
            "" to "",
            "com.hisense.homepage" to "Hisense home",
            "com.google.android.tungsten.setupwraith" to "Google TV setup page",
            "" to "Orbit Launcher 4 (old)",
            "com.zalletia.launcher" to "Orbit Launcher (old)"
        )

        /**
         * requestHostCandidates never offers these as hosts. readDeviceInfo checks them for a HOME
         * category.
         */
        val mitvPackages: Set<String> = setOf("com.mitv.tvhome", "com.mitv.tvhome.atv")

        val brandKeywords: List<String> = listOf(
            "", "hisense", "skyworth", "konka", "changhong", "sharp", "sony", "philips",
            "", "haier", "panasonic", "toshiba", "vestel", "shinon", "", "samsung", "thomson", "",
            "grundig", "nokia"
        )

        val cinemaPackages: List<String> = listOf(
            "com.shabakaty.cbox.cinemanb", "com.shabakaty.cbox.cinemana",
            "com.shabakaty.cbox.cinemanx", "app.oneiraq.tv", "", "com.earthlink.tv", "iq.earthlink.tv"
        )

        val miBrandKeywords: List<String> = listOf("", "mitv", "redmi")

        /**
         * On a TV, listLauncherCandidates leaves these out even though they have labels.
         */
        val legacyLaunchers: Set<String> = setOf("", "com.hisense.homepage", "com.mstar.tv.tvlauncher")
    }
}
