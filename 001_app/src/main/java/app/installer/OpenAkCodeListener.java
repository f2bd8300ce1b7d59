/*
 * Reads the code field's text when the button is pressed, not when the listener is built, and
 * passes it untrimmed, together with the error line and the activity, to MainActivity.openPayCode.
 */
package app.installer;

import android.widget.EditText;
import android.widget.TextView;

import com.zalletia.installer.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** The code button of the pay screen: opens the page of the typed AK code. */
public final class OpenAkCodeListener implements Function0<Object> {
    public final EditText codeField;
    public final TextView errorText;
    public final MainActivity activity;

    public OpenAkCodeListener(EditText codeField, TextView errorText, MainActivity activity) {
        this.codeField = codeField;
        this.errorText = errorText;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        MainActivity.openPayCode(this.errorText, this.activity, this.codeField.getText().toString());
        return Unit.INSTANCE;
    }
}
