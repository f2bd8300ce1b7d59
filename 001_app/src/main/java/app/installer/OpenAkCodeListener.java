package app.installer;

import android.widget.EditText;
import android.widget.TextView;

import com.zalletia.installer.MainActivity;

/** The code button of the pay screen: opens the page of the typed AK code. */
public final class OpenAkCodeListener implements v0.a_2 {
    public final EditText codeField;
    public final TextView errorText;
    public final MainActivity activity;

    public OpenAkCodeListener(EditText codeField, TextView errorText, MainActivity activity) {
        this.codeField = codeField;
        this.errorText = errorText;
        this.activity = activity;
    }

    @Override
    public final Object a() {
        MainActivity.openPayCode(this.errorText, this.activity, this.codeField.getText().toString());
        return p0.c_2.c;
    }
}
