/*
 * Dialog button handler that, for any button, shows the message_about_config_changes string as a
 * long toast using the context supplied by GribRequest.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.Toast;

import com.jalvono.paid.GribRequest;
import com.jalvono.paid.R;

public final class InfoToastClickListener implements  DialogInterface.OnClickListener	{


	@Override
	public void onClick(DialogInterface dialog, int which) {


		/* launch a toast */
		Toast.makeText(GribRequest.getContext(), GribRequest.getContext().getString(R.string.message_about_config_changes), Toast.LENGTH_LONG).show();

	}

}
