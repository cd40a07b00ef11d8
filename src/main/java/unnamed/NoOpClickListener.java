/*
 * Handles the No button of the Wi-Fi prompt by doing nothing; AlertDialog then dismisses itself.
 */
package unnamed;

import android.content.DialogInterface;

class NoOpClickListener implements
    android.content.DialogInterface.OnClickListener {
	final GribDownloadTask task;
	NoOpClickListener(GribDownloadTask task) {
		this.task = task;
	}

	public void onClick(final DialogInterface dialog, final int id) {

    }
}
