/*
 * Stand-in for a TV's state and its Android shell tools: the files a fresh stand-in TV starts
 * with, and one shell script that plays pm, cmd, am, getprop, dumpsys, settings, appops, input,
 * pidof and ps over those files. Only the command forms the installer sends are answered.
 */
package standin.tv;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TvState {
    /** Names under which the script is linked into bin/; it tells them apart by $0. */
    public static final List<String> TOOLS = List.of("pm", "cmd", "am", "getprop", "dumpsys", "settings",
            "appops", "input", "pidof", "ps");

    /** State files a fresh TV starts with; a file already in the folder is kept as it is. */
    public static final Map<String, String> SEED = new LinkedHashMap<>();
    static {
        SEED.put("build.prop", """
                ro.product.brand=standin
                ro.product.manufacturer=StandIn
                ro.product.model=StandIn TV
                ro.build.version.sdk=30
                ro.build.version.release=11
                ro.hdmi.device_type=0
                ro.product.locale=en-US
                persist.sys.locale=en-US
                persist.sys.timezone=Asia/Baghdad
                """);
        // name, enabled|disabled, system|user, versionCode, home activity or -
        SEED.put("packages", """
                android enabled system 30 -
                com.google.android.tvlauncher enabled system 1 com.google.android.tvlauncher/.MainActivity
                com.android.tv.settings enabled system 1 -
                com.google.android.leanback.ime enabled system 1 -
                com.google.android.youtube.tv enabled system 1 -
                org.videolan.vlc enabled user 1 -
                """);
        SEED.put("home", "com.google.android.tvlauncher/.MainActivity\n");
        SEED.put("running", "");
        SEED.put("appops", "");
        SEED.put("adb_keys", "");
        SEED.put("settings/secure", "default_input_method=com.google.android.leanback.ime/.LeanbackImeService\n");
        SEED.put("tv_inputs", """
                com.android.tv.hdmi/.HdmiTvInputService/HW2
                com.android.tv.hdmi/.HdmiTvInputService/HW3
                """);
    }

    /** Lays out the folder: seed files where missing, the tools in bin/, data/local/tmp and sdcard. */
    public static void prepare(File state) throws IOException {
        for (Map.Entry<String, String> seed : SEED.entrySet()) {
            File file = new File(state, seed.getKey());
            if (file.exists()) continue;
            file.getParentFile().mkdirs();
            Files.writeString(file.toPath(), seed.getValue(), StandardCharsets.UTF_8);
        }
        new File(state, "data/local/tmp").mkdirs();
        new File(state, "sdcard").mkdirs();
        File bin = new File(state, "bin");
        bin.mkdirs();
        // Written on every start, so a state folder always runs the current tools.
        File script = new File(bin, "tv");
        Files.writeString(script.toPath(), SCRIPT, StandardCharsets.UTF_8);
        script.setExecutable(true);
        for (String tool : TOOLS) {
            File link = new File(bin, tool);
            if (!Files.isSymbolicLink(link.toPath())) Files.createSymbolicLink(link.toPath(), script.toPath().getFileName());
        }
    }

    /**
     * Unlike Android's own tools, getprop with no key prints nothing instead of listing every
     * property, input does something only for key event 3 and ignores every other key, pm
     * trim-caches frees nothing, and ps lists only the apps in the running file, each with parent
     * PID 1 and zero sizes rather than real process values.
     */
    public static final String SCRIPT = """
            #!/bin/sh
            # The stand-in TV's Android tools, one script under several names. State files in $TV_STATE:
            #   build.prop key=value; packages "name enabled|disabled system|user versionCode home|-";
            #   home (home role holder); running "pid name"; settings/<namespace> key=value;
            #   tv_inputs (input ids); appops "package op mode", the last line wins.
            S="$TV_STATE"
            P="$S/packages"

            row() { awk -v p="$1" '$1 == p' "$P"; }
            column() { row "$1" | awk -v c="$2" '{ print $c }'; }
            # without FILE COLUMN VALUE: drops the lines whose column holds the value
            without() { awk -v c="$2" -v v="$3" '$c != v' "$1" > "$1.new"; mv "$1.new" "$1"; }
            set_state() { awk -v p="$1" -v v="$2" '$1 == p { $2 = v } { print }' "$P" > "$P.new"; mv "$P.new" "$P"; }
            home_query() { case " $* " in *" android.intent.category.HOME "*) return 0 ;; esac; return 1; }
            # The recorded home while its package is enabled, otherwise the first enabled home app.
            home() {
              h=$(cat "$S/home" 2>/dev/null)
              if [ -n "$h" ] && [ "$(column "${h%%/*}" 2)" = enabled ]; then echo "$h"; return; fi
              awk '$2 == "enabled" && $5 != "-" { print $5; exit }' "$P"
            }
            launch() {
              pkg=${1%%/*}
              if [ -z "$pkg" ] || [ "$(column "$pkg" 2)" != enabled ]; then echo "Error: Activity class {$1} does not exist."; return 1; fi
              [ -n "$(awk -v p="$pkg" '$2 == p' "$S/running")" ] || echo "$$ $pkg" >> "$S/running"
              echo "Starting: Intent { cmp=$1 }"
            }
            # home_activity APK PACKAGE: the activity whose intent filter has the HOME category
            home_activity() {
              aapt dump xmltree "$1" AndroidManifest.xml 2>/dev/null | awk -v p="$2" '
                /E: activity/ { want = 1 }
                want && /A: android:name/ { sub(/^[^"]*"/, ""); sub(/".*/, ""); name = $0; want = 0 }
                /"android.intent.category.HOME"/ { if (name ~ /^[.]/) name = p name; print p "/" name; exit }'
            }
            # install_apk APK ALLOW_DOWNGRADE: the package name and version come from the APK itself
            install_apk() {
              info=$(aapt dump badging "$1" 2>/dev/null | awk -F"'" '/^package: / {
                v = 0; for (i = 3; i < NF; i += 2) if ($i == " versionCode=") v = $(i + 1); print $2, v + 0; exit }')
              if [ -z "$info" ]; then echo "Failure [INSTALL_PARSE_FAILED_NOT_APK: Failed to parse $1]"; return 1; fi
              pkg=${info% *}; ver=${info#* }
              old=$(row "$pkg")
              if [ -n "$old" ] && [ "$2" != yes ] && [ "$ver" -lt "$(column "$pkg" 4)" ]; then
                echo "Failure [INSTALL_FAILED_VERSION_DOWNGRADE]"; return 1
              fi
              # An update keeps the enabled state and the system flag, and stops the running app.
              state=$(column "$pkg" 2); kind=$(column "$pkg" 3)
              act=$(home_activity "$1" "$pkg")
              without "$P" 1 "$pkg"
              echo "$pkg ${state:-enabled} ${kind:-user} $ver ${act:--}" >> "$P"
              without "$S/running" 2 "$pkg"
              echo Success
            }

            case "${0##*/}" in
            getprop) awk -F= -v k="$1" '$1 == k { print substr($0, length(k) + 2) }' "$S/build.prop" ;;
            pm)
              case "$1" in
              list) awk -v f="$3" 'f == "" || (f == "-e" && $2 == "enabled") || (f == "-d" && $2 == "disabled") ||
                  (f == "-s" && $3 == "system") || (f == "-3" && $3 == "user") { print "package:" $1 }' "$P" ;;
              enable|disable-user)
                what=$1; shift; [ "$1" = --user ] && shift 2
                if [ -z "$(row "$1")" ]; then echo "Error: Unknown package: $1"; exit 1; fi
                if [ "$what" = enable ]; then set_state "$1" enabled; echo "Package $1 new state: enabled"
                else set_state "$1" disabled; without "$S/running" 2 "$1"; echo "Package $1 new state: disabled-user"; fi ;;
              uninstall)
                if [ "$(column "$2" 3)" != user ]; then echo "Failure [DELETE_FAILED_INTERNAL_ERROR]"; exit 1; fi
                without "$P" 1 "$2"; without "$S/running" 2 "$2"; echo Success ;;
              install)
                shift; down=no
                while [ $# -gt 1 ]; do [ "$1" = -d ] && down=yes; shift; done
                install_apk "$1" $down ;;
              install-create) mkdir -p "$S/sessions/$$"; echo "Success: created install session [$$]" ;;
              install-write) cp "$6" "$S/sessions/$4/$5" && echo "Success: streamed $3 bytes" ;;
              install-commit)
                base=$(ls "$S/sessions/$2" 2>/dev/null | head -n 1)
                if [ -z "$base" ]; then echo "Failure [INSTALL_FAILED_INVALID_APK: no files in session $2]"; exit 1; fi
                install_apk "$S/sessions/$2/$base" no; rm -rf "$S/sessions/$2" ;;
              trim-caches) ;;
              *) echo "Error: unknown command $1" >&2; exit 1 ;;
              esac ;;
            cmd)
              case "$1 $2" in
              "role add-role-holder")
                act=$(row "$4" | awk '$2 == "enabled" { print $5 }')
                if [ "$3" != android.app.role.HOME ] || [ -z "$act" ] || [ "$act" = - ]; then
                  echo "Error: $4 cannot hold $3" >&2; exit 1
                fi
                echo "$act" > "$S/home" ;;
              "package set-home-activity")
                if [ "$(column "${3%%/*}" 2)" != enabled ]; then echo "Error: Unknown package: ${3%%/*}" >&2; exit 1; fi
                echo "$3" > "$S/home"; echo Success ;;
              "package resolve-activity")
                found=$(home_query "$@" && home); echo "${found:-No activity found}" ;;
              "package query-activities")
                found=$(home_query "$@" && awk '$2 == "enabled" && $5 != "-" { print $5 }' "$P"); echo "${found:-No activities found}" ;;
              *) echo "Error: unknown command $1 $2" >&2; exit 1 ;;
              esac ;;
            dumpsys)
              case "$1" in
              tv_input) echo "TvInputManagerService (user 0):"; awk '{ print "  inputId: " $0 }' "$S/tv_inputs" ;;
              package) row "$2" | awk '{
                print "Packages:"; print "  Package [" $1 "]:"; print "    versionCode=" $4
                print "    enabled=" ($2 == "enabled" ? 1 : 3); print "    system=" ($3 == "system" ? "true" : "false")
                if ($5 != "-") { print "    " $5 ":"; print "      Action: android.intent.action.MAIN"
                  print "      Category: android.intent.category.HOME" } }' ;;
              *) echo "Can't find service: $1"; exit 1 ;;
              esac ;;
            settings)
              if [ "$1" != get ]; then echo "Error: unknown command $1" >&2; exit 1; fi
              value=$(awk -F= -v k="$3" '$1 == k { print substr($0, length(k) + 2) }' "$S/settings/$2" 2>/dev/null)
              echo "${value:-null}" ;;
            am)
              if [ "$1" != start ]; then echo "Error: unknown command $1" >&2; exit 1; fi
              if [ "$2" = -n ]; then launch "$3"
              elif home_query "$@"; then launch "$(home)"
              else echo "Error: Activity not started, unable to resolve Intent"; exit 1; fi ;;
            input) if [ "$1 $2" = "keyevent 3" ]; then launch "$(home)" > /dev/null; fi ;;
            appops)
              if [ "$1" != set ] || [ -z "$(row "$2")" ]; then echo "Error: unknown package or command" >&2; exit 1; fi
              echo "$2 $3 $4" >> "$S/appops" ;;
            pidof) pids=$(awk -v p="$1" '$2 == p { print $1 }' "$S/running"); [ -n "$pids" ] && echo $pids ;;
            ps) echo "USER PID PPID VSZ RSS WCHAN ADDR S NAME"
              awk '{ print "u0_a" NR, $1, 1, 0, 0, 0, 0, "S", $2 }' "$S/running" ;;
            esac
            """;
}
