/*
 * Sends plain-text mail over SMTP with the account settings returned by a NotificationConfig. Each
 * public send reloads that account into a shared field; the two convenience overloads resolve
 * recipients and then delegate to the list-based send, which checks settings and input before
 * building a session. The private helpers read that field, so they run only after a send has
 * loaded it, and every method is synchronized so another call cannot swap the account mid-send.
 * Failures are logged and end in a false result rather than an exception.
 */
package com.hp.sdn.app.sentinel.notif;

import com.hp.sdn.app.sentinel.model.SmtpAccount;
import com.hp.sdn.app.sentinel.model.ToAddress;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * Class to send e-mail messages. The server and other settings are taken
 * from the notification configuration.
 */
public class EmailSender {
    private SmtpAccount account;
    private final NotificationConfig notifConf;
    private static final Logger log = LoggerFactory.getLogger(EmailSender.class);

    public EmailSender(NotificationConfig notifConf) {
        this.notifConf = notifConf;
    }
    
    
    /**
	 * Send mail formed from the given parameters.
	 * @param to Message recipients.
	 * @param subject Message subject.
	 * @param message Message text.
	 * @return success status
	 */
    public synchronized boolean send(List<InternetAddress> to, String subject, String message) {
    	// Reading the config on each call lets changed settings apply without a new sender; an
    	// inactive account returns false with no log entry.
    	account = notifConf.getEmailConfig();
    	if(!account.isActive())
    		return false;

    	// Each check below fails fast with a warning and false, so no session is opened for
    	// incomplete settings or input.
    	if (account.getServer() == null || account.getServer().trim().isEmpty()) {
    		log.warn("Cannot send mail: mail server is not specified.");
    		return false;
    	}

    	if (account.getFromAddress() == null || account.getFromAddress().isEmpty()) {
    		log.warn("Cannot send mail: sender's address is not specified. from: {}",account.getFromAddress());
    		return false;
    	}

    	if (to == null || to.isEmpty()) {
    		log.warn("Cannot send mail: recipients are not specified.");
    		return false;
    	}
    	if (message == null) {
    		log.warn("Cannot send mail: message is not specified.");
    		return false;
    	}
    	try {
    		// A new Session per send uses the properties built from the account just loaded.
    		Session session = Session.getInstance(buildMailProperties());
    		MimeMessage email = new MimeMessage(session);
    		
    		final InternetAddress fromAddress = new InternetAddress(account.getFromAddress()); // string return from account will not be null from above checks.
    		email.setFrom(fromAddress);
    		for (InternetAddress address: to)
    			email.addRecipient(Message.RecipientType.TO, address);

    		email.setSubject(subject);
    		email.setText(message);
    		// saveChanges updates the message headers before it reaches the transport.
    		email.saveChanges();
    		sendEmail(session, email);
    		return true;
    	} catch (AddressException ex) {
    		log.info("Exception {}", ex);
    		log.warn("Cannot send mail from {}.", account.getFromAddress(), ex);
    	} catch (MessagingException | GeneralSecurityException ex) {
    		log.info("Exception {}", ex);
    		log.warn("Cannot send mail from {}.", account.getFromAddress(), ex);
    	}
    	return false;
    }
    
    /**
	 * Send mail formed from the given parameters.
	 * @param subject Message subject.
	 * @param message Message text.
	 * @return success status
	 */
    public synchronized boolean send(String subject, String message) {
		account = notifConf.getEmailConfig();
		// Recipients come from the configured list; entries that fail to parse are dropped, and a
		// null or empty result makes the delegate return false.
		List<InternetAddress> to = toInternetAddresses(account.getToAddressList());
	  	return send(to, subject, message);
    }
    
    
    /**
	 * Send mail formed from the given parameters.
	 * @param id - address associated with this id
	 * @param subject Message subject.
	 * @param message Message text.
	 * @return success status
	 */
    public synchronized boolean send(String id,String subject, String message) {

    	InternetAddress addr;
		try {
			account = notifConf.getEmailConfig();
			// A malformed stored address returns false here, before any account check runs.
			addr = new InternetAddress(account.getAddress(id).getAddress());
		} catch (AddressException e) {
			log.info("Exception {}", e);
			return false;
		}
		List<InternetAddress> to = Arrays.asList(addr);
		log.info("EMailsender sending message 2");  	
	  	return send(to, subject, message);
    }
    
    
    private synchronized void sendEmail(Session session, MimeMessage email) throws MessagingException, GeneralSecurityException {
    	Thread currentThread = Thread.currentThread();
    	ClassLoader origCL = currentThread.getContextClassLoader();
    	// The context class loader points at the mail library's own loader while the transport
    	// runs; the finally block restores the caller's loader even if sending throws.
    	currentThread.setContextClassLoader(Session.class.getClassLoader());
    	try (Transport transport = session.getTransport("smtp")) {
    		// The login name falls back to the sender address when no user name is configured.
    		final String name = account.getUserName() != null && !account.getUserName().isEmpty() ? account.getUserName() : account.getFromAddress();
    		transport.connect(account.getServer(), name, account.getPassword());
    		transport.sendMessage(email, email.getAllRecipients());
    	} finally {
    		currentThread.setContextClassLoader(origCL);
    	}
    }

    private synchronized Properties buildMailProperties() {
    	final Properties props = new Properties();
    	props.put("mail.debug", String.valueOf(account.getDebug()));
    	// A non-positive port leaves mail.smtp.port unset, so the library's default SMTP port
    	// applies.
    	if (account.getPort() > 0)
    		props.put("mail.smtp.port", String.valueOf(account.getPort()));
    	else
    		props.remove("mail.smtp.port");

    	// With SSL required the connection uses SSL from the start; otherwise STARTTLS is enabled
    	// to upgrade a plain connection.
    	props.put("mail.smtp.ssl.enable", String.valueOf(account.getSslRequired()));
    	props.put("mail.smtp.starttls.enable",String.valueOf(!account.getSslRequired()));
    	props.put("mail.smtp.starttls.required",String.valueOf(account.getSslRequired() && !account.getSslRequired()));
    	props.put("mail.smtp.ssl.checkserveridentity",String.valueOf(true));


    	final String pwd = account.getPassword();
    	// Authentication is requested only when a non-empty password is set.
    	props.put("mail.smtp.auth", String.valueOf(pwd != null && !pwd.isEmpty()));

    	return props;
    }
    

  
    /**
     * Returns null instead of throwing for an address that cannot be parsed, leaving the caller to
     * filter it.
     */
    private static InternetAddress asInternetAddress(ToAddress address) {
    	InternetAddress to = null;
    	try {
    		to =  new InternetAddress(address.getAddress());
    	}catch (Exception ex) {
    		log.info("Exception {}", ex);
    	}
		return to;
	}
    
    
    private static List<InternetAddress> toInternetAddresses(List<ToAddress> list) {
		if (list == null)
			return null;
		// Each entry is converted and failures are then removed, so three entries with one
		// malformed address give a list of two.
		final List<InternetAddress> res = new ArrayList<>(list.size());
		for (ToAddress addr: list)
			res.add(asInternetAddress(addr));
		res.removeIf(Objects::isNull);
		return res;
	}
}
