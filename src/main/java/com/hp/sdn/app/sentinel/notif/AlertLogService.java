package com.hp.sdn.app.sentinel.notif;

import com.hp.sdn.Severity;
import com.hp.sdn.adm.alert.AlertTopic;

public interface AlertLogService {
	/**
	 * Register alert topic.
	 * @param key Alert topic Key
	 * @param title Alert topic title.
	 * @return The registered topic positively. Or null for any failure.
	 */
	AlertTopic registerTopic(String key, String title);
	/**
	 * Retrieve a topic by topic key.
	 * @param key Alert topic key
	 * @return Registered Topic. Or null if the topic is not found or any failure exists.
	 */
	AlertTopic getTopic(String key);
	
	void alertLog(String message, Severity severity);
	
	void alertLog(AlertTopic topic, String message, Severity severity);
}
