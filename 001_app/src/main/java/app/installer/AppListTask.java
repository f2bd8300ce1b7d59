/*
 * Reads a bundled app list and also serves as small UI callbacks, depending on kind and on which
 * interface method is called. With kind 2, invoke() clears a TextView. With any other kind it
 * reads apps/remote.txt through the LauncherSwitcher's context and returns a Pair of a header
 * string and a list of AppEntry, or null on any failure. invoke(result) passes a StateHolder's
 * text to a MessageTarget, and onEvent hands an event to another AppListTask's invoke(result).
 */
package app.installer;

import android.widget.TextView;

import common.TextItem;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

/**
 * Serves three roles; kind and the role used decide what source must be: a TextView for kind 2, a
 * LauncherSwitcher for other kinds, a MessageTarget for invoke(result) and an AppListTask for
 * onEvent.
 */
public final class AppListTask implements Function1<Object, Object>, events.Listener, Function0<Object> {
    public final int kind;
    public final Object source;

    public AppListTask(Object obj, int kind) {
        this.kind = kind;
        this.source = obj;
    }

    @Override
    public final Object invoke() {
        Object result;
        Object target = this.source;
        // Every kind except 2 takes the parsing path, so source must then be a LauncherSwitcher;
        // the cast sits outside the try, so a wrong type throws instead of returning null.
        switch (this.kind) {
            case 2:
                ((TextView) target).setText("");
                return Unit.INSTANCE;
            default:
                LauncherSwitcher installer = (LauncherSwitcher) target;
                try {
                    InputStream open = installer.ctx.getAssets().open("apps/remote.txt");
                    // Decoded as UTF-8 with an 8192-char buffer, and readLines reads every line
                    // before filtering starts.
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(open, Charsets.UTF_8), 8192);
                    List<String> lines = TextStreamsKt.readLines(bufferedReader);
                    ArrayList nonBlank = new ArrayList();
                    Iterator<String> lineIterator = lines.iterator();
                    while (true) {
                        if (!lineIterator.hasNext()) {
                            break;
                        }
                        Object next = lineIterator.next();
                        // Blank and whitespace-only lines are dropped before the header is chosen,
                        // so leading blank lines never become the header.
                        if (!StringsKt.isBlank((String) next)) {
                            nonBlank.add(next);
                        }
                    }
                    // An asset with no non-blank lines throws here, and the catch below turns that
                    // into a null result, the same as a missing or unreadable asset.
                    if (!nonBlank.isEmpty()) {
                        // The first non-blank line is the header, the rest are "folder|pkg|label|files" entries
                        String header = StringsKt.trim((String) nonBlank.get(0)).toString();
                        ArrayList entries = new ArrayList();
                        for (String line : (Iterable<String>) CollectionsKt.drop(nonBlank, 1)) {
                            AppEntry appEntry = null;
                            // Limit 0 puts no cap on the number of pieces; parts beyond the fourth
                            // are ignored, and a line with fewer than four parts is skipped.
                            List parts = StringsKt.split(line, new char[]{'|'}, false, 0);
                            if (parts.size() >= 4) {
                                // Only the whole files field is trimmed, not each name: "tools |
                                // a.b.c | Tools | x.apk, y.apk" gives folder "tools", package
                                // "a.b.c", label "Tools" and files ["x.apk", " y.apk"].
                                appEntry = new AppEntry(StringsKt.trim((String) parts.get(0)).toString(), StringsKt.trim((String) parts.get(1)).toString(), StringsKt.trim((String) parts.get(2)).toString(), StringsKt.split(StringsKt.trim((String) parts.get(3)).toString(), new char[]{','}, false, 0));
                            }
                            if (appEntry != null) {
                                entries.add(appEntry);
                            }
                        }
                        result = new Pair(header, entries);
                    } else {
                        throw new NoSuchElementException("List is empty.");
                    }
                } catch (Exception e) {
                    result = null;
                }
                return result;
        }
    }

    @Override
    public final Object invoke(Object result) {
        // Expects a holder.StateHolder whose wrapped item is a TextItem; any other type fails with
        // ClassCastException.
        holder.StateHolder stateHolder = (holder.StateHolder) result;
        String text = ((TextItem) stateHolder.wrapped.item).text;
        MessageTarget messageTarget = (MessageTarget) this.source;
        messageTarget.showMessage(text);
        return Unit.INSTANCE;
    }

    @Override // events.Listener
    public final void onEvent(Object obj) {
        ((AppListTask) this.source).invoke(obj);
    }
}
