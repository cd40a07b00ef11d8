/*
 * Background task that sends the listener's recipient, subject and body through the given Mail,
 * with the configured access-point address as sender, then reports the outcome as a toast.
 * sendMail runs off the UI thread and returns 1 when send() succeeds, -1 when it returns false and
 * -2 on any exception. onPostExecute then shows the matching toast on the UI thread.
 */
package unnamed;

import android.os.AsyncTask;
import android.widget.Toast;

import com.jalvono.paid.GribRequest;
import com.jalvono.paid.Mail;
import com.jalvono.paid.R;

class SendEmailToAccessPointTask extends
AsyncTask<Void, Integer, Integer> {

	final EmailSendClickListener parent;
	final Mail mail;
	final String sender;

	SendEmailToAccessPointTask(EmailSendClickListener parent, Mail mail, String sender) {
		this.parent = parent;
		this.mail = mail;
		this.sender = sender;

	}

	@Override
	public Integer doInBackground(Void... params) {
		return sendMail(params);	
	}

	@Override
	protected void onPostExecute(Integer result) {
		showSendResult(result);
	}

	/**
	 * Use the AxcessPoint for sending an email 
	 */
	public Integer sendMail(Void ...  params) {

		Integer success;

		try {

			String[] to = {parent.recipient};

			mail.setTo(to);
			mail.setFrom(sender);
			mail.setSubject(parent.subject);
			mail.setBody(parent.body);

			if (mail.send()) { 
				success = 1;

			} else {
				success = -1;

			}	
		} catch (Exception e) {
			success = -2;
		}

		return success;
	}

	protected void showSendResult(Integer result) {

		// The default case covers -2 and any other code, so every result shows some toast.
		switch (result) {
		case 1:
			/* Show success toast */
			Toast.makeText(GribRequest.getContext(),	GribRequest.getAppResources().getString(R.string.send_ok_2), Toast.LENGTH_LONG).show();
			
			break;
		case -1:
			/* Show failure toast */
			Toast.makeText(GribRequest.getContext(),	GribRequest.getAppResources().getString(R.string.send_failed_2), Toast.LENGTH_LONG).show();
			break;
		default:
			/* Show error toast */
			Toast.makeText(GribRequest.getContext(),	GribRequest.getAppResources().getString(R.string.send_exception_2), Toast.LENGTH_LONG).show();
			break;
		}
	}
}
