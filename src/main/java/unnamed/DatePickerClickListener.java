/*
 * Opens a date picker on click, preset to the tide screen's current date, and passes the chosen
 * date to the listener supplied at construction.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.view.View;

import com.jalvono.tide.TideShowActivity;

public class DatePickerClickListener implements View.OnClickListener {
    final TideShowActivity activity;
    final DatePickerDialog.OnDateSetListener listener;

    public DatePickerClickListener(TideShowActivity activity, DatePickerDialog.OnDateSetListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The dialog counts months from 0 and the stored date from 1, so a stored month of 3
        // (March) is passed as 2.
        new DatePickerDialog(activity, listener, activity.date.getYear(), activity
                .date.getMonthOfYear() - 1, activity.date.getDayOfMonth()
        ).show();
    }
}
