/*
 * Adds up the "cout" values of today's rows from ComptableDbHelper.getEncaissementByDate into a
 * whole-number total, computed once when the object is built.
 */
package stats;

import android.content.Context;

import app.database.ComptableDbHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

// Today's takings of the current point of sale: the total that the 50 000 ceiling of "mode limite" reads.
public class DailyTotals {

    public long total;

    public DailyTotals(Context context) {
        String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        ComptableDbHelper helper = ComptableDbHelper.getInstance(context);
        // The helper is shared, so a readable database is opened only when it has none open.
        if (helper.database == null || !helper.database.isOpen()) {
            helper.openReadableDatabase();
        }
        double sum = 0;
        ArrayList<Map> takings = helper.getEncaissementByDate(today);
        for (Map line : takings) {
            // Rows whose date is "vide" are left out of the sum.
            if ("vide".equals(line.get("date"))) {
                continue;
            }
            try {
                // A missing value becomes the text "null", which fails to parse and is logged and
                // skipped like any other bad value.
                sum += Double.parseDouble(String.valueOf(line.get("cout")));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // The cast drops the fraction: 1250.75 + 300.5 = 1551.25 gives 1551.
        total = (long) sum;
    }
}
