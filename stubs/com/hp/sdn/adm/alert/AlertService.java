/* Stand-in for the SDN controller's API: the controller loads this application and serves this type; it is not rebuilt here. */
package com.hp.sdn.adm.alert;

import com.hp.sdn.Severity;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Keeps the registered topics and the posted alerts in memory, and logs each alert. */
public class AlertService {
    private static final Logger LOG = LoggerFactory.getLogger(AlertService.class);

    /** One posted alert. */
    public static final class Alert {
        public final Severity severity;
        public final AlertTopic topic;
        public final String origin;
        public final String message;

        Alert(Severity severity, AlertTopic topic, String origin, String message) {
            this.severity = severity;
            this.topic = topic;
            this.origin = origin;
            this.message = message;
        }
    }

    private final Map<String, AlertTopic> topics = new ConcurrentHashMap<>();
    private final List<Alert> alerts = new CopyOnWriteArrayList<>();

    public AlertTopic registerTopic(String key, String origin, String description) {
        return topics.computeIfAbsent(key, k -> new AlertTopic(k, origin, description));
    }

    public AlertTopic getTopic(String key) {
        return topics.get(key);
    }

    public void post(Severity severity, AlertTopic topic, String origin, String message) {
        LOG.info("Alert {} [{}] from {}: {}", severity, topic == null ? null : topic.key(), origin, message);
        alerts.add(new Alert(severity, topic, origin, message));
    }

    /** The alerts posted so far, oldest first. */
    public List<Alert> alerts() {
        return alerts;
    }
}
