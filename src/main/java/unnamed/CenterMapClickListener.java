/*
 * Button handler that recenters the held GribView on the current location each time the view is
 * clicked.
 */
package unnamed;

import android.view.View;

import com.jalvono.paid.GribView;

public class CenterMapClickListener implements View.OnClickListener	{

	final GribView view;
	

	public CenterMapClickListener(GribView grb) {
	
		view = grb;
	}

	@Override
	public void onClick(View v) {

		view.centerMapToCurrentLocation();
	}
}
