/*
 * Click listener bound to a GribView whose onClick does nothing, so a click on its view has no
 * effect.
 */
package unnamed;

import android.view.View;

import com.jalvono.paid.GribView;

public class EmptyViewClickListener implements View.OnClickListener {

	final GribView view;

	public EmptyViewClickListener(GribView grb)
	{
		view = grb;
	}

	public void onClick(View v) {
	}

}
