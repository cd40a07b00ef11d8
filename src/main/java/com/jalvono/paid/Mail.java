/*
 * Builds and sends one plain-text message over SMTP with JavaMail. The constructor sets host, port
 * and authentication, the setters fill in the message fields, and send builds a fresh session that
 * uses this object as its Authenticator.
 */
package com.jalvono.paid;

import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
*
* A plain text e-mail sent by SMTP (JavaMail), used to hand GRIB requests to the satellite
* e-mail gateway apps (XGate, AxcessPoint) that listen on the phone itself.
*/
public class Mail extends javax.mail.Authenticator {

	private final String user;
	private final String password;
	private final Properties props = new Properties();
	private String[] to;
	private String from;
	private String subject;
	private String body;

	/**
	 * port is stored as a string property. Setting auth to true makes JavaMail call
	 * getPasswordAuthentication when it connects.
	 */
	public Mail(String user, String password, String host, String port) {
		this.user = user;
		this.password = password;
		props.put("mail.smtp.host", host);
		props.put("mail.smtp.port", port);
		props.put("mail.smtp.auth", "true");
	}

	public void setTo(String[] to) {
		this.to = to;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setBody(String body) {
		this.body = body;
	}

	/**
	 * Called by JavaMail during SMTP authentication with the credentials given to the constructor.
	 */
	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(user, password);
	}

	// false when there is no sender or no recipient to send to
	public boolean send() throws Exception {
		// Checked before any network work. subject and body may still be null.
		if (from == null || to == null || to.length == 0) {
			return false;
		}
		// A new Session is created for each send from the current props, with this object as the
		// authenticator.
		MimeMessage message = new MimeMessage(Session.getInstance(props, this));
		message.setFrom(new InternetAddress(from));
		InternetAddress[] addresses = new InternetAddress[to.length];
		for (int i = 0; i < to.length; i++) {
			// InternetAddress throws an AddressException for a malformed address, and the
			// exception propagates out of send.
			addresses[i] = new InternetAddress(to[i]);
		}
		message.setRecipients(Message.RecipientType.TO, addresses);
		message.setSubject(subject);
		message.setText(body);
		message.setSentDate(new Date());
		// Transport.send opens the connection described by props and throws a MessagingException
		// on failure; true is returned only after it succeeds.
		Transport.send(message);
		return true;
	}
}
