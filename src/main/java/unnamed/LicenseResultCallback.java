/*
 * Receives license check results for a GribView and records them in shared preferences under
 * license_status: 1 when allowed, -1 for refusal reason 561, and 0 for any other refusal. Each
 * refusal also shows the dialog with the id 561 or 291. Each branch first replaces the view's
 * preferences editor with a fresh one, then writes and commits through it. Nothing happens while
 * the view is finishing, so no preference is written and no dialog is shown on a closing activity.
 */
package unnamed;

import android.util.Log;

import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.jalvono.paid.GribView;
import com.jalvono.paid.R;

public class LicenseResultCallback implements LicenseCheckerCallback {

	final GribView view;

	private LicenseResultCallback(GribView grb)
	{
		view = grb;
	}
	
	public void allow(int reason) {
		if (view.isFinishing())
		{
			
		}
		else
		{
			GribView.setPrefsEditor(view, GribView.getPrefs(view).edit());
			GribView.getPrefsEditor(view).putInt("license_status",1);
			GribView.getPrefsEditor(view).commit();
			Log.i(GribView.getLogTag(),"license check : " + view.getString(R.string.app_name));

		}
	}

	public void dontAllow(int reason) {

		if (view.isFinishing()) {
			
		} else {

			if (reason == 561) {
				GribView.setPrefsEditor(view, GribView.getPrefs(view).edit());
				GribView.getPrefsEditor(view).putInt("license_status",-1);
				GribView.getPrefsEditor(view).commit();
				view.showDialog(561);
				Log.i(GribView.getLogTag(),"license check : " + view.getString(R.string.app_name));
			} else {
				GribView.setPrefsEditor(view, GribView.getPrefs(view).edit());
				GribView.getPrefsEditor(view).putInt("license_status",0);
				GribView.getPrefsEditor(view).commit();
				view.showDialog(291);
				Log.i(GribView.getLogTag(),"license check : " + view.getString(R.string.app_name));
			}
		}
	}
	public void applicationError(int errorCode) {
	}		 

	/**
	 * The listener argument is not kept; only the view is stored.
	 */
	public LicenseResultCallback(GribView grb, TidesMapListener tidesMapListener)
	{
		this(grb);
	}
}
