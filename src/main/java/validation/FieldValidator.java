package validation;

import android.text.TextUtils;
import android.widget.EditText;

// Tells whether an input field has been left empty (blank text).
public final class FieldValidator {

    private FieldValidator() {
    }

    public static boolean isEmpty(EditText field) {
        return field == null || TextUtils.isEmpty(field.getText().toString().trim());
    }
}
