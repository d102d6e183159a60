/*
 * Forwards application alerts to the platform alert service through the event dispatcher rather
 * than posting them directly. activate registers the application's default topic and installs a
 * sink for SentinelAlert events. alertLog posts such events, and the sink later hands each one to
 * the alert service, falling back to the default topic when the event carries none. activate must
 * run before alerts are sent, or the default topic stays null. deactivate removes the sink, so
 * events posted afterwards are no longer turned into alerts by this class.
 */
package com.hp.sdn.app.sentinel.notif.impl;

import com.hp.sdn.Severity;
import com.hp.sdn.adm.alert.AlertService;
import com.hp.sdn.adm.alert.AlertTopic;
import com.hp.sdn.app.sentinel.notif.AlertLogService;
import com.hp.util.event.Event;
import com.hp.util.event.EventDispatchService;
import com.hp.util.event.EventSink;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of {@link AlertLogService} based on the {@link AlertService}.
 */
public class AlertLogManager implements AlertLogService {
    
    private static final Logger log = LoggerFactory.getLogger(AlertLogService.class);
    //Alert details
    private static final String ALERT_TOPIC = "network_protector_service";

    private static final String ALERT_TOPIC_ORIGIN = "Network Protector SDN Application";
    private static final String ALERT_TOPIC_DESC = "Alerts associated with Network Protector SDN Application";
    private static final String APPNAME = "Network Protector SDN Application";
    
    private final AlertService alertService;
    private final EventDispatchService dispatcher;
    
    private AlertTopic topic;
    private final SentinelAlertSink sentAlertSink = new SentinelAlertSink();
    
    private static final String MSG_ACTIVATE = "AlertLogService activated";
    private static final String MSG_DEACTIVATE = "AlertLogService deactivated";
    
    public AlertLogManager(final AlertService alertService, final EventDispatchService dispatcher) {
        this.alertService = alertService;
        this.dispatcher = dispatcher;
    }

    void activate(final Map<String, Object> properties) {
        log.info(MSG_ACTIVATE);
        topic = alertService.registerTopic(ALERT_TOPIC, ALERT_TOPIC_ORIGIN, ALERT_TOPIC_DESC);
        dispatcher.addSink(SentinelAlert.class, sentAlertSink);
    }

    void deactivate() {
        log.info(MSG_DEACTIVATE);
        if (dispatcher != null) dispatcher.removeSink(SentinelAlert.class);
    }
    
    @Override
    public void alertLog(String msg, Severity severity) {
        if ((dispatcher != null) && (alertService != null)) {
            // The stored default topic is captured in the event at post time; it is still null if
            // activate has not run.
            dispatcher.post(new SentinelAlert(msg, severity, topic));
        }
    }
    
    @Override
    public void alertLog(AlertTopic topic, String msg, Severity severity) {
        if ((dispatcher != null) && (alertService != null)) {
            dispatcher.post(new SentinelAlert(msg, severity, topic));
        }
    }
    
    @Override
    public AlertTopic getTopic(String id) {
        // Any exception from the lookup is turned into a null result, the same answer given when
        // there is no alert service.
        try {
            if (alertService == null) return null;
            return alertService.getTopic(id);
        } catch (Exception e) {
            return null;
        }
    }
    
    @Override
    public AlertTopic registerTopic(String alertTopic, String alertDesc) {
        if (alertService != null) {
            return alertService.registerTopic(alertTopic, APPNAME, alertDesc);
        } else {
            return null;
        }
    }
        
    /**
     * Runs when the dispatcher delivers an event; the cast relies on the sink being registered
     * only for SentinelAlert events in activate.
     */
    private class SentinelAlertSink implements EventSink {
        @Override
        public void dispatch(Event event) {
            if (alertService == null) return;
            SentinelAlert la = (SentinelAlert) event;
            if (la.topic == null) {
                alertService.post(la.severity, topic, APPNAME, la.msg);
            } else {
                alertService.post(la.severity, la.topic, APPNAME, la.msg);
            }
        }
    }
}
