/*
 * Click handler that moves a GribView's date spinner to the entry nearest the present moment and,
 * when tides are shown, redraws the tide overlay for the current UTC time. A time before the first
 * spinner date selects the first entry, and a time after the last date selects the last one.
 */
package unnamed;

import android.view.View;

import com.jalvono.paid.DateSpinner;
import com.jalvono.paid.GribView;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.MutableDateTime;

public class JumpToNowClickListener implements View.OnClickListener {

	final GribView view;

	public JumpToNowClickListener(
			GribView grb) {
		view = grb;
	}

	@Override
	public void onClick(View v) {

		int SPINNER_FIRST_ITEM = 0;				
		int SPINNER_LAST_ITEM = view.dateSpinner.getCount() - 1;
		long DATE_SPINNER_FIRST_ITEM = new DateTime(DateSpinner.convertDateInStringToLong(view.dateSpinner
				.getItemAtPosition(SPINNER_FIRST_ITEM).toString())).getMillis();
		long DATE_SPINNER_LAST_ITEM = new DateTime(DateSpinner.convertDateInStringToLong(view.dateSpinner
				.getItemAtPosition(SPINNER_LAST_ITEM).toString())).getMillis();
		long NOW = new DateTime().getMillis();

		// Only when now lies strictly inside the range is the spinner refilled around now and the
		// returned index selected. For example, with entries at 00:00, 06:00 and 12:00, a time of
		// 13:00 falls through to the last-item branch instead.
		if ( NOW > DATE_SPINNER_FIRST_ITEM
				&& NOW < DATE_SPINNER_LAST_ITEM ) {

			int lastUpdate = DateSpinner.populateDatesSpinner(
					view.dateSpinner, GribView.getGrib(view).getDb(), new DateTime().getMillis());
			view.dateSpinner.setSelection(lastUpdate);

		} else if (NOW <= DATE_SPINNER_FIRST_ITEM) {

			view.dateSpinner.setSelection(SPINNER_FIRST_ITEM);

		} else if (NOW >= (DATE_SPINNER_LAST_ITEM)) {

			view.dateSpinner.setSelection(SPINNER_LAST_ITEM);
		}

		if(GribView.isShowTides(view)){
			MutableDateTime timeOfTides = new MutableDateTime(NOW, DateTimeZone.UTC);
			GribView.getTidesOverlay(view).updateTidesOverlay(timeOfTides, GribView.getOwner(view));
		}
	}
}
