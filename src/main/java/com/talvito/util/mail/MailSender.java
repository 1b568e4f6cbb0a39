/*
 * Builds a JavaMail session from a MailBean's server settings, fills a MIME message with its
 * addresses, subject and text, and sends it. Any MessagingException is logged and turned into a
 * false result.
 */
package com.talvito.util.mail;

import com.talvito.util.Log;

import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class MailSender {

	private static final String TAG = "MailSender";

	/**
	 * Sends the bean's content as plain text through its SMTP server, logging in when validate is
	 * set. Returns true when the server took the mail.
	 */
	public boolean sendTextMail(final MailBean bean) {
		Properties p = new Properties();
		p.put("mail.smtp.host", bean.getMailServerHost());
		p.put("mail.smtp.port", bean.getMailServerPort());
		// Authentication is switched on exactly when an Authenticator is made; with validate
		// false, the session gets null and does not log in.
		p.put("mail.smtp.auth", bean.isValidate() ? "true" : "false");
		Authenticator authenticator = null;
		if (bean.isValidate()) {
			authenticator = new Authenticator() {
				@Override
				protected PasswordAuthentication getPasswordAuthentication() {
					// The credentials are read from the bean when the server asks for them, not
					// when the authenticator is built.
					return new PasswordAuthentication(bean.getUserName(), bean.getPassword());
				}
			};
		}
		try {
			// getInstance makes a new session on each call, so each bean's host and port apply.
			Message message = new MimeMessage(Session.getInstance(p, authenticator));
			message.setFrom(new InternetAddress(bean.getFromAddress()));
			message.setRecipient(Message.RecipientType.TO, new InternetAddress(bean.getToAddress()));
			message.setSubject(bean.getSubject());
			message.setSentDate(new Date());
			message.setText(bean.getContent());
			Transport.send(message);
			return true;
		} catch (MessagingException e) {
			Log.e(TAG, "sendTextMail", e);
			return false;
		}
	}
}
