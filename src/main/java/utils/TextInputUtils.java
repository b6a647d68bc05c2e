package utils;

import android.text.InputFilter;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Input-field helpers.
 */
public final class TextInputUtils {
    private TextInputUtils() {
    }

    /**
     * The field's text, trimmed when trim is set; never null.
     */
    public static String getText(EditText editText, boolean trim) {
        if (editText == null || editText.getText() == null) {
            return "";
        }
        String text = editText.getText().toString();
        return trim ? text.trim() : text;
    }

    /**
     * Limits the field to maxLength characters, replacing an earlier length limit and keeping the
     * other filters.
     */
    public static void setMaxLength(EditText editText, int maxLength) {
        List<InputFilter> filters = new ArrayList<>();
        InputFilter[] current = editText.getFilters();
        if (current != null) {
            for (InputFilter filter : Arrays.asList(current)) {
                if (!(filter instanceof InputFilter.LengthFilter)) {
                    filters.add(filter);
                }
            }
        }
        filters.add(new InputFilter.LengthFilter(maxLength));
        editText.setFilters(filters.toArray(new InputFilter[0]));
    }
}
