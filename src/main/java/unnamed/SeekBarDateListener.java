/*
 * Lets the user scrub through the grib's dates with a seek bar, treating its progress as a
 * percentage (it is divided by 100). While the thumb is dragged, the spinner is hidden and a
 * status label shows the date interpolated between the spinner's first and last dates. Each move
 * also selects the nearest spinner index. On release, the spinner returns, is repopulated around
 * the interpolated date, and the closest entry is selected.
 */
package unnamed;

import android.view.View;
import android.widget.SeekBar;

import com.jalvono.paid.DateSpinner;
import com.jalvono.paid.GribView;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class SeekBarDateListener implements SeekBar.OnSeekBarChangeListener {

	final GribView view;
	/**
	 * Last progress reported from any source; it is read again on release, since that callback
	 * gets no value of its own.
	 */
	int progress;

	public SeekBarDateListener(GribView grb)
	{
		view = grb;
		progress = 0;
	}
	
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		this.progress = progress;
		if (fromUser)
		{
			int total_count = view.dateSpinner.getCount();
			
			// Example: progress 50 with 8 dates gives round(0.5*8)=4; progress 100 gives 8, which
			// the clamp brings down to 7.
			int spinner_index = (int) Math.round( (progress / 100.0) * total_count);
			spinner_index = Math.min(Math.max(0, spinner_index), total_count - 1); // limit value between 0 and total_count-1
					
			view.dateSpinner.setSelection(spinner_index);
			
			// add the maximum delta of dates entered in the spinner to progress % and set this value as the label
			DateTime first_date_in_spinner = new DateTime(DateSpinner.convertDateInStringToLong(view.dateSpinner.getItemAtPosition(0).toString()));
			long first_date_in_millis = first_date_in_spinner.getMillis();
			
			DateTime last_date_in_spinner = new DateTime(DateSpinner.convertDateInStringToLong(view.dateSpinner.getItemAtPosition(total_count - 1).toString()));
			long last_date_in_millis = last_date_in_spinner.getMillis();
			long dateRange = last_date_in_millis - first_date_in_millis;
			
			// With first and last dates 48 hours apart, progress 25 gives the first date plus 12
			// hours.
			long seekbar_date_millis =  (long)(first_date_in_millis +  ((dateRange) * ( progress / 100.0) )); 
			view.statusText.setText(DateSpinner.convertLongDateToDateInString(seekbar_date_millis));
		}
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
		view.statusText.setVisibility(View.VISIBLE);
		view.dateSpinner.setVisibility(View.GONE);
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
		view.statusText.setVisibility(View.GONE);
		view.dateSpinner.setVisibility(View.VISIBLE);
		
		int total_count = view.dateSpinner.getCount();
		
		// recompute a more accurate date
		DateTime first_date_in_spinner = new DateTime(DateSpinner.convertDateInStringToLong(view.dateSpinner.getItemAtPosition(0).toString()));
		long first_date_in_millis = first_date_in_spinner.getMillis();
		
		DateTime last_date_in_spinner = new DateTime(DateSpinner.convertDateInStringToLong(view.dateSpinner.getItemAtPosition(total_count - 1).toString()));
		long last_date_in_millis = last_date_in_spinner.getMillis();
		long dateRange = last_date_in_millis - first_date_in_millis;
		
		long seekbar_date_millis =  (long)(first_date_in_millis +  ((dateRange) * ( progress / 100.0) )); 
	
		//repopulate the dates spinner and select the closest one
		int new_spinner_position = DateSpinner.populateDatesSpinner(view.dateSpinner, GribView.getGrib(view).getDb(), seekbar_date_millis);
		view.dateSpinner.setSelection(new_spinner_position);
		
		// save timestamp of last user's action
		GribView.getPrefsEditor(view).putLong("user_action_timestamp", 
				new DateTime(DateTimeZone.UTC).getMillis());
		GribView.getPrefsEditor(view).commit();
	}

}
