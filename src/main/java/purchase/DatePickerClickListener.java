/*
 * Opens a calendar dialog for each click. When a day is picked, it writes that day to the
 * activity's approvalDate as dd-MM-yyyy with leading zeros, shows it in the given view, and closes
 * the dialog.
 */
package purchase;

import android.app.Dialog;
import android.view.View;
import android.widget.CalendarView;
import android.widget.TextView;

import app.norvilia.com.comptable.GERANT.SUPER_MARCHE.stock.approvisionnement.sm_approvisionnement;
import app.norvilia.com.comptable.R;

public class DatePickerClickListener implements View.OnClickListener {
    public final sm_approvisionnement activity;
    public final TextView dateView;

    public DatePickerClickListener(sm_approvisionnement activity, TextView dateView) {
        this.activity = activity;
        this.dateView = dateView;
    }

    public void onClick(View view) {
        // The anonymous listener below captures this dialog, so each pick closes the dialog it
        // came from.
        Dialog dateDialog = new Dialog(activity);
        dateDialog.setContentView(R.layout.dialog_date_choose);

        CalendarView calendarView = (CalendarView) dateDialog.findViewById(R.id.calendarView);
        calendarView.setOnDateChangeListener(
                new CalendarView.OnDateChangeListener() {
                    public void onSelectedDayChange(CalendarView calendarView, int year, int month, int day) {
                        // CalendarView months start at 0, so January arrives as 0 and becomes 1.
                        int m = month + 1;
                        boolean dayOneDigit = day < 10;
                        boolean monthOneDigit = m < 10;
                        // The branches pad the day, the month, both or neither. For example, day 5
                        // with month index 2 gives m = 3 and "05-03-" followed by the year, while
                        // day 12 with month index 10 gives "12-11-".
                        if (!dayOneDigit || !monthOneDigit) {
                            if (dayOneDigit) {
                                activity.approvalDate = "0" + day + "-" + m + "-" + year;
                            } else if (monthOneDigit) {
                                activity.approvalDate = day + "-0" + m + "-" + year;
                            } else {
                                activity.approvalDate = day + "-" + m + "-" + year;
                            }
                        } else {
                            // Reached only when day and month are both single digits, so each gets
                            // a leading zero.
                            activity.approvalDate = "0" + day + "-0" + m + "-" + year;
                        }
                        dateView.setText(activity.approvalDate);
                        dateDialog.dismiss();
                    }
                });
        dateDialog.show();
    }
}
