/*
 * Starts an ACTION_VIEW intent for the site URL the login activity provides, so whichever app
 * handles that URL opens the page.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.jalvono.paid.GreatCircle_LoginActivity;

/**
*
* Opens the Great Circle site in a browser from the login screen.
*/
public class SiteLinkListener implements View.OnClickListener {
	final GreatCircle_LoginActivity activity;

	public SiteLinkListener(GreatCircle_LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(GreatCircle_LoginActivity.getSiteUrl(activity))));
	}
}
