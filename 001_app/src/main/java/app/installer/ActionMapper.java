/*
 * Maps one constructor-chosen code to one Kotlin-style callback, so a single class can stand in
 * for many lambdas. The no-argument invoke ignores the code and returns Unit. The one-argument
 * invoke switches on defaultValue, casts its argument to the type that case expects, and checks
 * that it is not null before reading it. Cases return a field of the argument, a formatted message
 * or cause from a Throwable, a lowercased label, or Unit for callbacks that only accept their
 * input. Any code outside 1 to 12, including 0, falls to the default branch, which expects an
 * AppAction.
 */
package app.installer;

import java.util.Locale;
import java.util.Map;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/** Small callbacks kept in one class; the constructor argument picks which one runs. */
public final class ActionMapper implements Function0<java.lang.Object>, Function1<java.lang.Object, java.lang.Object> {
    /**
     * Read by invoke(Object) as the branch selector.
     */
    public final int defaultValue;

    public ActionMapper(int defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
    public java.lang.Object invoke() {
        return Unit.INSTANCE;
    }

    @Override
    public java.lang.Object invoke(java.lang.Object it) {
        // A wrong argument type for the chosen case throws ClassCastException at the cast. A null
        // argument passes the cast and is then rejected by checkNotNullParameter.
        switch (defaultValue) {
            case 1: {
                HostCandidate candidate = (HostCandidate) it;
                Intrinsics.checkNotNullParameter(candidate, "it");
                return candidate.label;
            }
            case 2: {
                FoundService found = (FoundService) it;
                Intrinsics.checkNotNullParameter(found, "it");
                return Unit.INSTANCE;
            }
            case 3: {
                java.lang.String text = (java.lang.String) it;
                Intrinsics.checkNotNullParameter(text, "it");
                return Unit.INSTANCE;
            }
            case 4: {
                java.lang.Throwable error = (java.lang.Throwable) it;
                Intrinsics.checkNotNullParameter(error, "it");
                // Returns the cause, which is null when the throwable has none.
                return error.getCause();
            }
            case 5: {
                java.lang.Throwable error = (java.lang.Throwable) it;
                Intrinsics.checkNotNullParameter(error, "it");
                // An IOException with message x gives "java.io.IOException: x"; a null message
                // prints as "null".
                return error.getClass().getName() + ": " + error.getMessage();
            }
            case 6: {
                java.lang.Throwable error = (java.lang.Throwable) it;
                Intrinsics.checkNotNullParameter(error, "it");
                return error.getCause();
            }
            case 7: {
                java.lang.Throwable error = (java.lang.Throwable) it;
                Intrinsics.checkNotNullParameter(error, "it");
                // Same idea with the simple class name and a space, so the earlier example gives
                // "IOException x".
                return error.getClass().getSimpleName() + " " + error.getMessage();
            }
            case 8: {
                HostCandidate candidate = (HostCandidate) it;
                Intrinsics.checkNotNullParameter(candidate, "it");
                return candidate.enabled;
            }
            case 9: {
                HostCandidate candidate = (HostCandidate) it;
                Intrinsics.checkNotNullParameter(candidate, "it");
                Locale locale = Locale.ROOT;
                // Locale.ROOT makes the result independent of the device language.
                java.lang.String lower = candidate.label.toLowerCase(locale);
                Intrinsics.checkNotNullExpressionValue(lower, "toLowerCase(...)");
                return lower;
            }
            case 10: {
                Map.Entry<?, ?> entry = (Map.Entry<?, ?>) it;
                Intrinsics.checkNotNullParameter(entry, "it");
                java.lang.Object key = entry.getKey();
                java.lang.Object value = entry.getValue();
                // An entry with key a and value 1 becomes 'a' '1'.
                return "'" + key + "' '" + value + "'";
            }
            case 11:
                Intrinsics.checkNotNullParameter((java.lang.String) it, "it");
                return Unit.INSTANCE;
            case 12: {
                NamedValue named = (NamedValue) it;
                Intrinsics.checkNotNullParameter(named, "it");
                return named.value;
            }
            default: {
                AppAction action = (AppAction) it;
                Intrinsics.checkNotNullParameter(action, "it");
                // Joins args with commas, with no prefix or suffix and no limit (-1), so the "..."
                // truncation text never appears. Id 3, title T and args x and y give 3|T|x,y.
                java.lang.String args = CollectionsKt.joinToString(action.args, ",", "", "", -1, "...", null);
                return action.id + "|" + action.title + "|" + args;
            }
        }
    }
}
