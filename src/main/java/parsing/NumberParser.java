package parsing;

import android.widget.EditText;

// Reads the number typed in a field.
public final class NumberParser {

    private NumberParser() {
    }

    public static double parse(EditText field) {
        return Double.parseDouble(field.getText().toString().trim());
    }
}
