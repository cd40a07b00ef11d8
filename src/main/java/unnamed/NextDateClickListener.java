/*
 * Steps the date spinner one entry forward, stopping at the last entry, and records the click time
 * in UTC milliseconds as the user's last action.
 */
package unnamed;

import android.view.View;

import com.jalvono.paid.GribView;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class NextDateClickListener implements View.OnClickListener {

	final GribView view;

	public NextDateClickListener(GribView grb)
	{
		view = grb;
	}
	
	public void onClick(View v) 
	{
		int max = view.dateSpinner.getCount();
		int current = view.dateSpinner.getSelectedItemPosition();
		// With 5 entries and entry 4 selected, 4 is not below 4, so the selection stays.
		if (current < (max-1))
		{
			view.dateSpinner.setSelection(current + 1);
		}
		
		// save timestamp of last user's action
		GribView.getPrefsEditor(view).putLong("user_action_timestamp", 
				new DateTime(DateTimeZone.UTC).getMillis());
		GribView.getPrefsEditor(view).commit();
	}
}
