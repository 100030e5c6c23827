/*
 * Formats a date using a fresh SimpleDateFormat built from the given pattern.
 */
package text.format;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateFormatter {

    public static String format2(String format, Date date) {
        return new SimpleDateFormat(format).format(date);
    }

}
