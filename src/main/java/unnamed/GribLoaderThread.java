package unnamed;

import android.os.Handler;
import android.util.Log;
import android.widget.Spinner;
import android.widget.Toast;

import com.jalvono.paid.Grib;
import com.jalvono.paid.GribView;
import com.jalvono.paid.R;
import com.jalvono.paid.JalvoNoApp;

public class GribLoaderThread extends Thread {
	final GribView view;
	Handler handler;
	
	public GribLoaderThread(GribView grb, Handler h)
	{
		super();
		view = grb;
		handler = h;
	}
	@Override
	public void run ()
	{
		try
		{
			// The grib is built and loaded on this background thread; the handler goes to Grib.
			GribView.setGrib(view, new Grib(GribView.getGribFilePath(),GribView.getContext(view), handler));
			GribView.getGrib(view).loadGrib((Spinner)view.findViewById(R.id.dateSpinner));
			JalvoNoApp.setGrib(GribView.getGrib(view));
		} catch (Exception e)
		{
			// Failures are logged and shown; the failed Grib leaves the view and the app, so the map
			// works on without a file.
			Log.d("jalvono",e.toString());
			GribView.setGrib(view, null);
			JalvoNoApp.setGrib(null);
			view.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(view, R.string.grib_not_supported_d, Toast.LENGTH_LONG).show();
				}
			});
		}
	}
	public void update(int connectionState)
	{
		
	}
}
