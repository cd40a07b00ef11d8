/*
 * osmdroid map listener that redraws a GribView's tide overlay after every zoom or scroll while
 * tides are shown. Both handlers do the same work and always return true, whether or not anything
 * was redrawn.
 */
package unnamed;

import com.jalvono.paid.DateSpinner;
import com.jalvono.paid.GribView;

import org.joda.time.DateTimeZone;
import org.joda.time.MutableDateTime;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;

public class TidesMapListener implements MapListener {

	final GribView view;

	public TidesMapListener(
			GribView gribView) {
		view = gribView;
	}

	@Override
	public boolean onZoom(ZoomEvent event) {

		if(GribView.isShowTides(view)) {
			
			// With no grib loaded, the overlay uses the current UTC time. With a grib loaded, it
			// uses the date selected in the spinner, so the tides stay in step with the displayed
			// forecast.
			MutableDateTime timeOfTides = new MutableDateTime(DateTimeZone.UTC);
			
			if (GribView.getGrib(view) != null) {

				String displayedDate = view.dateSpinner
						.getItemAtPosition(
								view.dateSpinner.getSelectedItemPosition())
						.toString();

				timeOfTides = new MutableDateTime(DateSpinner.convertDateInStringToLong(displayedDate), DateTimeZone.UTC);
			}

			GribView.getTidesOverlay(view).updateTidesOverlay(timeOfTides, GribView.getOwner(view));
		}
		return true;
	}

	@Override
	public boolean onScroll(ScrollEvent event) {
		if(GribView.isShowTides(view)) {

			MutableDateTime timeOfTides = new MutableDateTime(DateTimeZone.UTC);

			if (GribView.getGrib(view) != null) {

				String displayedDate = view.dateSpinner
						.getItemAtPosition(
								view.dateSpinner.getSelectedItemPosition())
						.toString();

				timeOfTides = new MutableDateTime(DateSpinner.convertDateInStringToLong(displayedDate), DateTimeZone.UTC);
			}

			GribView.getTidesOverlay(view).updateTidesOverlay(timeOfTides, GribView.getOwner(view));
		}
		return true;

	}

}
