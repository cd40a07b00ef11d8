/*
 * Dialog button listener bound to a GribView; its onClick is empty, so the listener itself does
 * nothing.
 */
package unnamed;

import android.content.DialogInterface;

import com.jalvono.paid.GribView;

public class GribViewCancelListener implements DialogInterface.OnClickListener {

	final GribView view;

	public GribViewCancelListener(GribView grb)
	{
		view = grb;
	}
	
	public void onClick(DialogInterface dialog, int which) {
	}
}
