package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.jalvono.paid.DateSpinner;
import com.jalvono.paid.GribView;

import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.MutableDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class TimeTickReceiver extends BroadcastReceiver {

	final GribView view;
	
	public TimeTickReceiver(GribView grb)
	{
		view = grb;
	}
	
	public void onReceive(Context context, Intent intent) {
		// ACTION_TIME_TICK arrives once a minute; broadcasts with any other action are ignored.
		if (intent.getAction().compareTo(Intent.ACTION_TIME_TICK) == 0)
		{	
			// get the date
			DateTimeFormatter formatter = DateTimeFormat.forPattern("EEE dd MMM yyy - HH:mm Z");
			DateTime now = new DateTime();
			if (view.debugLogging) Log.v(GribView.getLogTag(), "time ticked : " + formatter.withLocale(Locale.getDefault()).print(now));

			// UTC millis, the same basis the click listeners use when they store
			// user_action_timestamp.
			long millis = new DateTime(DateTimeZone.UTC).getMillis();
			
			boolean set_time_to_now = GribView.getPrefs(view).getBoolean("set_time_to_now", true);
			long user_action_time_stamp = GribView.getPrefs(view).getLong("user_action_timestamp", 0);
			// The freeze period is stored as a string and parsed here; a non-numeric value throws
			// NumberFormatException.
			int user_inaction_freeze_minutes = Integer.parseInt(GribView.getPrefs(view).getString("user_action_freeze_minutes", "5"));
			// Example: last action at 12:00:30 and a tick at 12:05:10 gives 4 whole minutes, below
			// the default 5, so nothing moves. A missing timestamp (0) always counts as inactive.
			int user_inaction_minutes = (int) (((millis - user_action_time_stamp)/1000)/60);
			boolean user_is_inactive = user_inaction_minutes  >= user_inaction_freeze_minutes;

			// While the user has acted within the freeze window, nothing is updated here, tides
			// included.
			if (user_is_inactive && set_time_to_now && GribView.getGrib(view) != null) { // only if a grib is opened, and the user set the option to
					// "update to current time"
					// and the user hasn't used the UI in the last
					// user_inaction_freeze_minutes

				int current_date_position = DateSpinner.populateDatesSpinner(view.dateSpinner,
								GribView.getGrib(view).getDb(), millis);

				DateTime first_date_in_spinner = new DateTime(DateSpinner
						.convertDateInStringToLong(view.dateSpinner
								.getItemAtPosition(0).toString()));
				int last_date_position = view.dateSpinner.getCount() - 1;
				DateTime last_date_in_spinner = new DateTime(DateSpinner
						.convertDateInStringToLong(view.dateSpinner
								.getItemAtPosition(last_date_position).toString()));

				// Strict bounds; a time equal to the first or last date falls through to the
				// branches below, which select that end item.
				if (millis > first_date_in_spinner.getMillis()
						&& millis < last_date_in_spinner.getMillis()) {
					// current date is within grib limits, so select interpolated
					// date
					view.dateSpinner.setSelection(current_date_position);

				} else if (millis <= first_date_in_spinner.getMillis()) {
					// current date is before grib start, so select the first date
					current_date_position = 0;
					view.dateSpinner.setSelection(current_date_position);
				} else if (millis >= last_date_in_spinner.getMillis()) {
					// current date is after grib, so select the last date
					current_date_position = view.dateSpinner.getCount() - 1;
					view.dateSpinner.setSelection(current_date_position);
				}

				// Tides follow the current time only on this auto-update path.
				if (GribView.isShowTides(view)) {
					MutableDateTime now_mutable_date_time = new MutableDateTime(millis,
							DateTimeZone.UTC);
					GribView.getTidesOverlay(view).updateTidesOverlay(now_mutable_date_time, GribView.getOwner(view));
				}
			} else if (!set_time_to_now && GribView.getGrib(view) != null && GribView.isShowTides(view)) {
				// use the first date of the grib to show the tides
				DateTime first_date_in_spinner = new DateTime(DateSpinner
						.convertDateInStringToLong(view.dateSpinner
								.getItemAtPosition(0).toString()));
				// With auto-follow off, tides show the grib's first date rather than now.
				MutableDateTime first_mutable_date_time = new MutableDateTime(
						first_date_in_spinner.getMillis(),
						DateTimeZone.UTC);
				GribView.getTidesOverlay(view).updateTidesOverlay(first_mutable_date_time, GribView.getOwner(view));
			} else if (GribView.getGrib(view) == null && GribView.isShowTides(view)) {
				// use now to show the tides since there is no grib opened
				MutableDateTime now_mutable_date_time = new MutableDateTime(millis,
						DateTimeZone.UTC);
				// With no grib open, tides use now whatever set_time_to_now says.
				GribView.getTidesOverlay(view).updateTidesOverlay(now_mutable_date_time, GribView.getOwner(view));
			}
		}
	}
}
