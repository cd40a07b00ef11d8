/*
 * Handles a click that first records the account setup through the parameters activity, then opens
 * a subscription web page in whichever app handles ACTION_VIEW for that URL.
 */
package unnamed;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import com.jalvono.paid.SetGribParametersActivity;

public class AccountSetupClickListener implements View.OnClickListener {
    final SetGribParametersActivity activity;
    final SharedPreferences prefs;

    public AccountSetupClickListener(SetGribParametersActivity activity, SharedPreferences prefs) {
        this.activity = activity;
        this.prefs = prefs;
    }


    @Override
    public void onClick(View v) {
      // Recording runs before the URL is looked up or any activity is started.
      SetGribParametersActivity.recordAccountSetup(activity);

      // The stored preference takes precedence; the literal is used only when the key is absent.
      String url = prefs.getString("great_circle_url_account_setup", "http://www.squid-sailing.com/en/content/6-subscriptions?idaff=YOUR_AFFILIATE_ID");

      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      activity.startActivity(intent);
    }
}
