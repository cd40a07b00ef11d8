/*
 * On click, saves the typed e-mail and password to the default shared preferences, starts an
 * account update with the activity's partner credentials and the same values, and finishes the
 * activity.
 */
package unnamed;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.jalvono.paid.GreatCircle_LoginActivity;
import com.jalvono.paid.GreatCircle_Update_User_Acount;

/**
*
* Stores the Great Circle e-mail and password typed on the login screen, refreshes the account with
* them and closes the screen.
*/
public class LoginButtonListener implements View.OnClickListener {
	final GreatCircle_LoginActivity activity;
	final EditText email;
	final EditText password;

	public LoginButtonListener(GreatCircle_LoginActivity activity, EditText email, EditText password) {
		this.activity = activity;
		this.email = email;
		this.password = password;
	}

	@Override
	public void onClick(View v) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
		editor.putString("great_circle_email", email.getText().toString());
		editor.putString("great_circle_password", password.getText().toString());
		// commit writes synchronously, so both values are stored before the account update is
		// created and the screen closes.
		editor.commit();
		// The update object is not kept; it gets the application context, which outlives the
		// activity finished on the next line.
		new GreatCircle_Update_User_Acount(activity.getApplicationContext(),
				GreatCircle_LoginActivity.getPartnerUser(activity),
				GreatCircle_LoginActivity.getPartnerPassword(activity),
				email.getText().toString(),
				password.getText().toString(),
				"yes", // download_latest_account_file
				"gc_user_account.xml"); // filename_saved
		activity.finish();
	}
}
