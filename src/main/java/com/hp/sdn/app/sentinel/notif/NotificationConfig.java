/*
 * Gets the SMTP account settings and replaces them, reporting success as a boolean.
 */
package com.hp.sdn.app.sentinel.notif;

import com.hp.sdn.app.sentinel.model.SmtpAccount;

public interface NotificationConfig {
	SmtpAccount getEmailConfig();
	boolean setEmailConfig(SmtpAccount config);
}
