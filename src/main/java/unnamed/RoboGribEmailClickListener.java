/*
 * Dialog button handler that sends a request to a fixed recipient address by one of three routes
 * chosen from shared preferences. With neither xgate nor axcess_point set, it opens a mail app
 * chooser with the subject and body. With xgate set, which is checked first and so wins when both
 * are set, it runs a background task through a local relay on port 8025. With axcess_point set, it
 * runs a different task on port 9025. An empty sender address for the chosen route shows an error
 * toast.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.jalvono.paid.GribRequest;
import com.jalvono.paid.Mail;
import com.jalvono.paid.R;

public final class RoboGribEmailClickListener implements  DialogInterface.OnClickListener	{


	final SharedPreferences preferences;
	final String subject;
	final String body;

	public RoboGribEmailClickListener(SharedPreferences preferences,
			String subject, String body) {

		this.preferences = preferences;
		this.subject = subject;
		this.body = body;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		Boolean xgate = preferences.getBoolean("xgate", false);
		Boolean axcess_point = preferences.getBoolean("axcess_point", false);

		if(!xgate && !axcess_point) {
			final Intent intent = new Intent(android.content.Intent.ACTION_SEND);

			intent.setType("plain/text");
			// The recipient is fixed here, unlike in EmailSendClickListener, which takes it from
			// the caller.
			intent.putExtra(android.content.Intent.EXTRA_EMAIL,
					new String[] { "robogrib@globalmarinenet.com" });
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			intent.putExtra(android.content.Intent.EXTRA_TEXT, body);
			GribRequest.getActivity().startActivity(Intent.createChooser(intent, "email ..."));

		}  else if (xgate){



			String xgate_email_address = preferences.getString("xgate_email_address", "");

			if (! xgate_email_address.equals("")) {

				Mail m = new Mail("usr", "pwd", "127.0.0.1", "8025");

				SendEmailToRoboGribTask task = new SendEmailToRoboGribTask(this,m,
						xgate_email_address);
				task.execute();

			} else {
				/* Show error toast */
				Toast.makeText(GribRequest.getContext(),	GribRequest.getAppResources().getString(R.string.NoXgateEmail), Toast.LENGTH_LONG).show();
			}

		} else if (axcess_point) {
			String axcess_point_email_address = preferences.getString("axcess_point_email_address", "");

			if (! axcess_point_email_address.equals("")) {

				
				Mail m = new Mail("usr", "pwd", "127.0.0.1", "9025");

				// The access-point route uses the task that sends with an empty body.
				SendBlankEmailToRoboGribTask task = new SendBlankEmailToRoboGribTask(this,m,
						axcess_point_email_address);
				task.execute();

			} else {
				/* Show error toast */
				Toast.makeText(GribRequest.getContext(),	GribRequest.getAppResources().getString(R.string.NoAxcessPointEmail), Toast.LENGTH_LONG).show();
			}
		}

	}

}
