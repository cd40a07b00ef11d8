/*
 * Handler that drives a GribView's progress dialog from messages whose data bundle carries an
 * "act" key. An init message sets the maximum from "max", resets the bar to zero, shows the dialog
 * and labels it with "fileName". Any other message moves the bar to "total". When total reaches
 * the maximum, the load counts as finished: the dialog closes, the date spinner is refilled and
 * controls are re-enabled. The spinner and the tide overlay are then set either to now or to the
 * first loaded date.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jalvono.paid.DateSpinner;
import com.jalvono.paid.GribView;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.MutableDateTime;

public class ProgressHandler extends Handler {

	final GribView view;


	public ProgressHandler(GribView grb) {

		view = grb;

	}

	public void handleMessage(Message msg) {
		// process incoming messages here
		// this will run in the thread, which instantiates it

		String action = msg.getData().getString("act");

		// An exception in either branch is only logged under the jalvono tag, so a failed step
		// leaves the dialog as it was.
		try{

			if (action == "init") {

				int max = msg.getData().getInt("max");

				if ( GribView.getProgressDialog(view) != null ) {
					GribView.getProgressDialog(view).setMax(max);
					GribView.getProgressDialog(view).setProgress(0);
					GribView.getProgressDialog(view).show();
					String fileName = msg.getData().getString("fileName");
					GribView.getProgressDialog(view).setMessage(fileName);
				} 

			} 
			else {

				int total = msg.getData().getInt("total"); 

				// A total of zero or less is ignored, so a progress message can never reset the
				// bar.
				if (total > 0) {

					if ( GribView.getProgressDialog(view) != null ) {

						GribView.getProgressDialog(view).setProgress(total);

						if( total >= GribView.getProgressDialog(view).getMax() ) {

							GribView.getProgressDialog(view).dismiss();

							if (GribView.getGribLoader(view) != null) {
								GribView.getGribLoader(view).update(0);
							}

							long NOW = new DateTime().getMillis();

							// Populate Date Spinner
							int lastUpdate = DateSpinner.populateDatesSpinner(view.dateSpinner, GribView.getGrib(view).getDb(), NOW);

							//Control can be used now
							GribView.applyControlsEnabled(view, true);
							GribView.setLoading(view, true);

							// set_time_to_now counts as true when the preference has never been
							// stored.
							boolean setTimeToNow = GribView.getPrefs(view).getBoolean("set_time_to_now",true);

							long DATE_SPINNER_FIRST_ITEM = new DateTime(DateSpinner.convertDateInStringToLong(view.dateSpinner
									.getItemAtPosition(0).toString())).getMillis();

							// Uses the same clamping as JumpToNowClickListener: a time before the
							// first entry selects index 0, a time after the last entry selects the
							// last index, and otherwise the index returned by populateDatesSpinner
							// is selected.
							if(setTimeToNow) {

								int SPINNER_LAST_ITEM = view.dateSpinner.getCount() - 1;
								long DATE_SPINNER_LAST_ITEM = new DateTime(DateSpinner.convertDateInStringToLong(view.dateSpinner
										.getItemAtPosition(SPINNER_LAST_ITEM).toString())).getMillis();

								if (NOW > DATE_SPINNER_FIRST_ITEM
										&& NOW < DATE_SPINNER_LAST_ITEM) {
									view.dateSpinner.setSelection(lastUpdate);

								} else if (NOW <= DATE_SPINNER_FIRST_ITEM) {

									view.dateSpinner.setSelection(0);

								} else if (NOW >= (DATE_SPINNER_LAST_ITEM)) {

									view.dateSpinner.setSelection(SPINNER_LAST_ITEM);
								}

								if (GribView.isShowTides(view)) {

									
									MutableDateTime timeOfTides = new MutableDateTime(NOW, DateTimeZone.UTC);

									GribView.getTidesOverlay(view).updateTidesOverlay(timeOfTides, GribView.getOwner(view));

								}

							} else { // Use first date found in the grib

								// The spinner selection is not changed on this path; only the tide
								// overlay is moved, to the first spinner date.
								if (GribView.isShowTides(view)) {

									MutableDateTime timeOfTides = new MutableDateTime(DATE_SPINNER_FIRST_ITEM, DateTimeZone.UTC);

									GribView.getTidesOverlay(view).updateTidesOverlay(timeOfTides, GribView.getOwner(view));
								}

							}

						}

					}
				}

			}

		} catch (Exception e) {
			Log.e("jalvono", e.toString());
		}
	}
}
