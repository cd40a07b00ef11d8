/*
 * Handles the Yes button of the Wi-Fi prompt by opening the system Wi-Fi settings screen from the
 * activity of the task's request.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

import com.jalvono.paid.JalvoNo_GribRequestGet;

class WifiSettingsClickListener implements
    android.content.DialogInterface.OnClickListener {
	final GribDownloadTask task;
	WifiSettingsClickListener(GribDownloadTask task) {
		this.task = task;
	}

	public void onClick(final DialogInterface dialog, final int id) {
	    JalvoNo_GribRequestGet.getActivity(task.request).startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
	}
}
