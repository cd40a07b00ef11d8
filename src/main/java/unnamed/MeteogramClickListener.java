/*
 * Opens a meteogram for the point at the map center, and does so only when a grib is loaded. It
 * formats the center's coordinates in the unit chosen in preferences and shows a non-cancelable
 * loading dialog with that position and the grib file name. It then sets preparing_meteogram in
 * preferences and starts MeteogramActivity with the file name and the raw coordinates. The dialog
 * is stored in the view's preparingDialog field, so it stays reachable after this method returns.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.jalvono.meteogram.MeteogramActivity;
import com.jalvono.paid.GeoMath;
import com.jalvono.paid.GribView;
import com.jalvono.paid.R;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.osmdroid.util.GeoPoint;

public class MeteogramClickListener implements View.OnClickListener {

	final GribView view;

	public MeteogramClickListener(GribView grb)
	{
		view = grb;
	}
	
	public void onClick(View v) {

		if (GribView.getGrib(view) != null)
		{
			// Get the point under the map center
			GeoPoint gp= (GeoPoint) view.mapView.getMapCenter();
			double latitude = gp.getLatitude();
			double longitude = gp.getLongitude();
			String coordinates_format = GribView.getPrefs(view).getString("unit_coordinates", "ddm");

			// Degrees with decimal minutes is the default; only dd and dms replace it, and any
			// other stored setting also falls back to degrees-minutes.
			String latitude_string;
			latitude_string = GeoMath.convertLatitudeDectoDegMin(latitude);
			if (coordinates_format.equals("dd")) latitude_string = GeoMath.convertLatitudeDectoDec(latitude);
			else if (coordinates_format.equals("dms")) latitude_string = GeoMath.convertLatitudeDectoDegMinSec(latitude);

			String longitude_string;
			longitude_string = GeoMath.convertLongitudeDectoDegMin(longitude);
			if (coordinates_format.equals("dd")) longitude_string = GeoMath.convertLongitudeDectoDec(longitude);
			else if (coordinates_format.equals("dms")) longitude_string = GeoMath.convertLongitudeDectoDegMinSec(longitude);

			AlertDialog.Builder preparing_dialog_builder = new AlertDialog.Builder(GribView.getContext(view));
			preparing_dialog_builder.setTitle(view.getString(R.string.meteogram_loading_title));
			// The file name shown is the text after the last slash of the stored path, e.g.
			// /sdcard/a.grb shows a.grb; with no slash, lastIndexOf gives -1 and the whole string
			// is used.
			preparing_dialog_builder
			.setMessage(view.getString(R.string.meteogram_loading_position) + latitude_string + " / " + longitude_string + "\n" + view.getString(R.string.meteogram_loading_file) +  GribView.getPrefs(view).getString("wind_gribfile_name","").substring(GribView.getPrefs(view).getString("wind_gribfile_name","").lastIndexOf("/")+1))
			.setCancelable(false);
			view.preparingDialog = preparing_dialog_builder.create();
			view.preparingDialog.show();

			GribView.getPrefsEditor(view).putBoolean("preparing_meteogram", true); // notify that app is preparing meteogram
			GribView.getPrefsEditor(view).commit();
			Intent startMeteogramActivity = new Intent(view, MeteogramActivity.class);
			// The activity gets the unformatted decimal coordinates, not the display strings built
			// above.
			startMeteogramActivity.putExtra("mGribFileName", GribView.getPrefs(view).getString("wind_gribfile_name",""));
			startMeteogramActivity.putExtra("mLatitude", latitude);
			startMeteogramActivity.putExtra("mLongitude", longitude);
			view.startActivity(startMeteogramActivity);

			// save timestamp of last user's action
			GribView.getPrefsEditor(view).putLong("user_action_timestamp", 
					new DateTime(DateTimeZone.UTC).getMillis());
			GribView.getPrefsEditor(view).commit();
		}
	}

}
