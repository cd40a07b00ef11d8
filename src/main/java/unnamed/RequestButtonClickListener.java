/*
 * Hides the load button and submits a grib request through GribRequest for the view's activity. It
 * then records the click time as the user's last action.
 */
package unnamed;

import android.view.View;
import android.widget.ImageButton;

import com.jalvono.paid.GribRequest;
import com.jalvono.paid.GribView;
import com.jalvono.paid.R;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class RequestButtonClickListener implements View.OnClickListener {

	final GribView view;

	public RequestButtonClickListener(GribView grb)
	{
		view = grb;
	}
	
	public void onClick(View v) {
		// The button is looked up again and stored in the view's loadButton field before it is
		// hidden.
		view.loadButton = (ImageButton) view.findViewById(R.id.loadButton);
		view.loadButton.setVisibility(View.GONE);
		GribRequest.submitRequest(GribView.getActivity(view));

		// save timestamp of last user's action
		GribView.getPrefsEditor(view).putLong("user_action_timestamp", 
				new DateTime(DateTimeZone.UTC).getMillis());
		GribView.getPrefsEditor(view).commit();
	}
}
