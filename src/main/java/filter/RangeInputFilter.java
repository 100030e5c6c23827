/*
 * Input filter that previews the edited text and lets the edit through only if the whole result
 * parses as a number between the two bounds, which are given as strings.
 */
package filter;

import android.text.InputFilter;
import android.text.Spanned;

// Accepts a typed value only while the resulting number stays between min and max.
public class RangeInputFilter implements InputFilter {

    private final double min;
    private final double max;

    public RangeInputFilter(String min, String max) {
        this.min = Double.parseDouble(min.trim());
        this.max = Double.parseDouble(max.trim());
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            // Rebuilds the text as it would be after the edit: the kept prefix, then the inserted
            // source, then the kept suffix. For example, dest "12" with the cursor at the end and
            // "5" typed gives "125".
            String result = dest.subSequence(0, dstart).toString()
                    + source.subSequence(start, end).toString()
                    + dest.subSequence(dend, dest.length()).toString();
            double input = Double.parseDouble(result);
            if (isInRange(min, max, input)) {
                // Returning null keeps the edit; returning "" below replaces the inserted text
                // with nothing.
                return null;
            }
        } catch (NumberFormatException e) {
            // not a number yet: refused
        }
        return "";
    }

    private boolean isInRange(double a, double b, double value) {
        // The bounds may be given in either order, and both ends are inclusive.
        return b > a ? value >= a && value <= b : value >= b && value <= a;
    }
}
