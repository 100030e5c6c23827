/*
 * Lets the user pick a day on a calendar, then opens point_journalier for that day. The day
 * travels as the "date" extra in dd-MM-yyyy form, with the day and month padded to two digits. The
 * Up arrow in the action bar closes the screen.
 */
package app.norvilia.com.comptable.COMPTABILITE.journalier;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CalendarView;

import app.norvilia.com.comptable.R;

import androidx.appcompat.app.AppCompatActivity;

public class daychooser extends AppCompatActivity {
    public CalendarView calendarView;
    public String selectedDate;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_daychooser);
        calendarView = (CalendarView) findViewById(R.id.calendarView);
        calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {

            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                // CalendarView passes months as zero-based, so 1 is added to get the calendar
                // month number.
                int month1 = month+1;

                // Pads the day and month to two digits each, so day 5 with month index 2 gives
                // "05-03-" followed by the year.
                if(dayOfMonth <10   &&  month1 <10){
                    selectedDate= "0"+dayOfMonth+"-0"+month1+"-"+year;
                }else if(dayOfMonth <10) {
                    selectedDate= "0"+dayOfMonth+"-"+month1+"-"+year;
                }else if(month1 <10){
                    selectedDate= dayOfMonth+"-0"+month1+"-"+year;
                }else{
                    selectedDate= dayOfMonth+"-"+month1+"-"+year;
                }

                calendarView.getDate();
                Intent intent= new Intent( daychooser.this,point_journalier.class);
                // point_journalier reads this string as its title, its database query key and part
                // of the report file name.
                intent.putExtra("date", selectedDate);
                startActivity(intent);

            }
        });

        getSupportActionBar().setTitle("Calendrier");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up arrow finishes this activity, returning to the one beneath it.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
