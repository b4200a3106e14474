package com.lanlero.shared.sendemail;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends e-mail over SMTP with JavaMail, logging in with the account given to the constructor.
 * The server comes from the system properties hp.smtp.host and hp.smtp.port (default
 * smtp.gmail.com:465); hp.smtp.ssl=false talks plain SMTP instead of SMTP over SSL.
 */
public final class GMailSender extends Authenticator {
    private final String user;
    private final String password;
    private final Session session;
    private final List<MimeBodyPart> attachments = new ArrayList<>();

    public GMailSender(String user, String password) {
        this.user = user;
        this.password = password;
        Properties props = new Properties();
        props.setProperty("mail.transport.protocol", "smtp");
        props.setProperty("mail.smtp.host", System.getProperty("hp.smtp.host", "smtp.gmail.com"));
        props.setProperty("mail.smtp.port", System.getProperty("hp.smtp.port", "465"));
        props.setProperty("mail.smtp.auth", "true");
        props.setProperty("mail.smtp.ssl.enable", System.getProperty("hp.smtp.ssl", "true"));
        session = Session.getInstance(props, this);
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(user, password);
    }

    /**
     * Attaches the file at filename under the given name to every mail this sender sends.
     */
    public void addAttachment(String filename, String name) throws MessagingException {
        MimeBodyPart part = new MimeBodyPart();
        part.setDataHandler(new DataHandler(new FileDataSource(filename)));
        part.setFileName(name);
        attachments.add(part);
    }

    /**
     * Sends body as plain text, followed by the attachments, to the comma-separated recipients.
     * Throws when the mail cannot be built or the server refuses it.
     */
    public synchronized void sendMail(String subject, String body, String sender, String recipients) throws Exception {
        MimeMessage message = new MimeMessage(session);
        message.setSender(new InternetAddress(sender));
        message.setFrom(new InternetAddress(sender));
        message.setSubject(subject);
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
        Multipart multipart = new MimeMultipart();
        MimeBodyPart text = new MimeBodyPart();
        text.setText(body);
        multipart.addBodyPart(text);
        for (MimeBodyPart attachment : attachments) {
            multipart.addBodyPart(attachment);
        }
        message.setContent(multipart);
        Transport.send(message);
    }
}
