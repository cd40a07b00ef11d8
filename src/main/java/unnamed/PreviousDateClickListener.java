/*
 * Steps the date spinner one entry back, stopping at the first entry, and records the click time
 * in UTC milliseconds as the user's last action.
 */
package unnamed;

import android.view.View;

import com.jalvono.paid.GribView;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class PreviousDateClickListener implements View.OnClickListener {

	final GribView view;

	public PreviousDateClickListener(GribView grb)
	{
		view = grb;
	}
	
	public void onClick(View v) {
		int current = view.dateSpinner.getSelectedItemPosition();
		// At position 0 the selection is left unchanged.
		if (current > 0)
		{
			view.dateSpinner.setSelection(current - 1);
		}
		
		// save timestamp of last user's action
		GribView.getPrefsEditor(view).putLong("user_action_timestamp", 
				new DateTime(DateTimeZone.UTC).getMillis());
		GribView.getPrefsEditor(view).commit();
	}

}
