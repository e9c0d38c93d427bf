/*
 * Builds and sends one multipart email over SMTP, using server settings read from SmtpSettings at
 * construction. Callers fill the message through setFrom, addRecipient, setSubject, setBody and
 * attachFile, then call send, which sets the collected parts as content and transmits.
 * describeError turns a failure from that sequence into text for the user.
 */
package com.galtanix.mail;

import android.content.Context;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.AuthenticationFailedException;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

public class MailSender {

	private MimeMessage message;
	private MimeMultipart multipart;
	private Session session;

	public MailSender(final Context context) {
		final String port = SmtpSettings.getSmtpPort(context);
		String security = SmtpSettings.getSmtpSecurity(context);

		Properties mailProps = new Properties();
		// Connect and read timeouts in milliseconds, 30 seconds each.
		mailProps.put("mail.smtp.connectiontimeout", "30000");
		mailProps.put("mail.smtp.timeout", "30000");
		mailProps.put("mail.smtp.host", SmtpSettings.getSmtpHost(context));
		mailProps.put("mail.smtp.port", port);

		// "ssl" opens the connection through MailSSLSocketFactory from the start, with fallback
		// off so that a failure to build that socket is not retried as a plain socket; "tls"
		// upgrades a plain connection with STARTTLS; any other value connects without encryption.
		if ("ssl".equals(security)) {
			mailProps.put("mail.smtp.socketFactory.class", "com.galtanix.mail.MailSSLSocketFactory");
			mailProps.put("mail.smtp.socketFactory.fallback", "false");
			mailProps.put("mail.smtp.socketFactory.port", port);
		} else if ("tls".equals(security)) {
			mailProps.put("mail.smtp.starttls.enable", "true");
		}

		Authenticator authenticator = null;
		if (SmtpSettings.isSmtpAuthEnabled(context)) {
			mailProps.put("mail.smtp.auth", "true");
			authenticator = new Authenticator() {
				// Called by the mail library when it needs credentials, so the username and
				// password are read at send time, not at construction.
				public PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(SmtpSettings.getSmtpUsername(context), SmtpSettings.getSmtpPassword(context));
				}
			};
		}

		session = Session.getInstance(mailProps, authenticator);
		message = new MimeMessage(session);
		multipart = new MimeMultipart();
	}

	public void attachFile(File file) throws UnsupportedEncodingException, MessagingException {
		// A name with non-ASCII characters becomes a UTF-8 "Q" encoded word; plain ASCII names are
		// left unchanged.
		String filename = MimeUtility.encodeText(file.getName(), "UTF-8", "Q");

		MimeBodyPart messageBodyPart = new MimeBodyPart();
		DataSource source = new FileDataSource(file);
		messageBodyPart.setDataHandler(new DataHandler(source));
		messageBodyPart.setHeader("Content-Type", MimeTypeHelper.getMimeType(file) + "; name=\"" + filename + "\"");
		messageBodyPart.setHeader("Content-Disposition", "attachment; filename=\"" + filename + "\"");
		messageBodyPart.setHeader("Content-Transfer-Encoding", "base64");
		multipart.addBodyPart(messageBodyPart);
	}

	/**
	 * Each call appends a new text part, and parts keep call order, so calling this before
	 * attachFile puts the text first.
	 */
	public void setBody(CharSequence body) throws MessagingException {
		MimeBodyPart bodyPart = new MimeBodyPart();
		bodyPart.setText(body.toString(), "UTF-8");
		multipart.addBodyPart(bodyPart);
	}

	public void addRecipient(String toEmail) throws MessagingException {
		// Strict parsing makes a malformed address throw AddressException here rather than at send
		// time.
		message.addRecipient(Message.RecipientType.TO, new InternetAddress(toEmail, true));
	}

	public void setSubject(CharSequence subject) throws MessagingException {
		message.setSubject(subject.toString(), "UTF-8");
	}

	public void setFrom(String fromEmail) throws AddressException, MessagingException {
		message.setFrom(new InternetAddress(fromEmail, true));
	}

	public void send() throws MessagingException {
		// The multipart is set as content only now, so every part added before send is included.
		message.setContent(multipart);
		message.setSentDate(new Date());
		Transport.send(message);
	}

	public static String describeError(Context context, Throwable e) {
		// find root cause of exception
		while (e.getCause() != null) {
			e = e.getCause();
		}

		if (e instanceof AuthenticationFailedException) {
			return context.getString(Resources.Strings.mail_incorrect_auth);
		} else if (e instanceof SocketTimeoutException) {
			return context.getString(Resources.Strings.mail_conn_timeout);
		} else {
			return e.toString();
		}
	}
}
