/*
 * Sends a plain-text UTF-8 message over authenticated SMTP with the JavaMail API. The constructor
 * builds a private Session and registers the sender itself as its Authenticator, so the session
 * calls getPasswordAuthentication for the stored user and password when Transport.send connects.
 * System properties are merged after the defaults, so mail.smtp.host, port or ssl set before
 * construction redirect the sender. sendMail builds a fresh MimeMessage each call and is
 * synchronized on the instance.
 */
package com.fensarex.diary.util;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/** Sends a plain text mail through Gmail's SMTP server. */
public class GmailSender extends Authenticator {
	private static final String MAIL_HOST = "smtp.gmail.com";

	private final String user;
	private final String password;
	private final Session session;

	public GmailSender(String user, String password) {
		this.user = user;
		this.password = password;
		Properties props = new Properties();
		props.setProperty("mail.transport.protocol", "smtp");
		props.setProperty("mail.smtp.host", MAIL_HOST);
		props.setProperty("mail.smtp.port", "465");
		props.setProperty("mail.smtp.ssl.enable", "true");
		props.setProperty("mail.smtp.auth", "true");
		// mail.smtp.* system properties (port, ssl) take precedence over the defaults above
		props.putAll(System.getProperties());
		// Passing this works because user and password are already assigned when the session may
		// ask for them.
		session = Session.getInstance(props, this);
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(user, password);
	}

	/** recipients: one address or several separated by commas. */
	public synchronized void sendMail(String subject, String body, String sender, String recipients)
			throws Exception {
		MimeMessage message = new MimeMessage(session);
		message.setFrom(new InternetAddress(sender));
		// InternetAddress.parse splits the comma list, and a malformed address throws before
		// anything is sent.
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
		message.setSubject(subject, "UTF-8");
		message.setText(body, "UTF-8");
		// Connects, authenticates, sends and closes in one call; any MessagingException propagates
		// to the caller.
		Transport.send(message);
	}
}
