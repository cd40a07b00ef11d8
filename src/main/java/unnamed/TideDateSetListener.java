/*
 * Applies a date picked in the dialog to the tide screen, then refreshes the shown date text and
 * the tides.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.Toast;

import com.jalvono.paid.R;
import com.jalvono.tide.TideShowActivity;

import org.joda.time.MutableDateTime;

public class TideDateSetListener implements DatePickerDialog.OnDateSetListener {
    final TideShowActivity activity;

    public TideDateSetListener(TideShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        activity.date.setYear(year);
        // The picker counts months from 0 and the stored date from 1, so a pick of 2 sets March.
        activity.date.setMonthOfYear(monthOfYear + 1);
        activity.date.setDayOfMonth(dayOfMonth);

        // Mode 0 rejects the pick. The date is rebuilt from originalDate, a toast explains why,
        // and the refresh below redraws with the restored date.
        if (activity.mode == 0) { // in Average mode we can't choose day
            activity.date = new MutableDateTime(activity.originalDate);
            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.tide_In_average_mode), Toast.LENGTH_SHORT
            ).show();
        }
        TideShowActivity.updateDateText(activity);
        TideShowActivity.refreshTides(activity);
    }
}
