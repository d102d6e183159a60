/*
 * An event object that carries one alert's message, severity and topic. The message and severity
 * are fixed when it is built, while the topic can still be changed.
 */
package com.hp.sdn.app.sentinel.notif.impl;

import com.hp.sdn.Severity;
import com.hp.sdn.adm.alert.AlertTopic;
import com.hp.util.event.Event;

/**
 * Class representing a SentinelAlert
 *
 */
class SentinelAlert implements Event {
    final String msg;
    final Severity severity;
    AlertTopic topic;
    
    SentinelAlert(String msg, Severity severity, AlertTopic topic) {
        this.msg = msg;
        this.severity = severity;
        this.topic = topic;
    }
}
