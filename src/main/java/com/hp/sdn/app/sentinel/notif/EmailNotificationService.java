package com.hp.sdn.app.sentinel.notif;

public interface EmailNotificationService {
	/**
	 * Send mail formed from the given parameters.
	 * @param subject Message subject.
	 * @param text Message text.
	 * @return success status
	 */
	boolean sendMail(String subject, String text);

	
	/**
	 * Send mail formed from the given parameters.
	 * @param notificationId - address associated with this id
	 * @param subject Message subject.
	 * @param text Message text.
	 * @return success status
	 */
	boolean sendMail(String notificationId, String subject, String text);
	
	/**
	 * Tries to send the notification, unless it is throttled.
	 * @param notif notification to be sent
	 * @return true if notification has been sent against false if notification has been throttled for now.
	 */
	boolean sendThrottled(Notification notif);
}
