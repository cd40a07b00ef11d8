/*
 * Answers the JVM's password challenges for HTTP connections with the email and password of the
 * account held by the given UpdateAccountTask, which installs it as the default authenticator.
 */
package unnamed;

import com.jalvono.paid.GreatCircle_Update_User_Acount;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

class CredentialsAuthenticator extends Authenticator {

	final UpdateAccountTask task;

	CredentialsAuthenticator(UpdateAccountTask task) {
		this.task = task;

	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {

		return new PasswordAuthentication(
				GreatCircle_Update_User_Acount.getUserEmail(task.account),
				GreatCircle_Update_User_Acount.getUserPassword(task.account).toCharArray());
	}

}
