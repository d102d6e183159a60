/*
 * Defines the message catalogue that Logger prints. Each SENTINEL_LOG_MSGS constant ties a numeric
 * signature id to display text and to a severity that picks the SLF4J level. The text may hold
 * SLF4J {} placeholders, which are filled from the arguments passed to Logger.log.
 */
package com.hp.sdn.app.sentinel.notif.usertext;

import com.hp.sdn.app.sentinel.notif.ArcsightLogRecord;

public class UserMessages {
    /**
     * getSeverity returns the int given here, so DEV_ERROR yields 7 and DEBUG yields 0.
     */
    public static enum SEVERITY {DEBUG(0), INFO(4), DEV_ERROR(7), ERROR(10);
                                 private int severity = 0;
                                 private SEVERITY(int newSeverity) { severity = newSeverity; }
                                 public int getSeverity() { return severity; }} ;

    // SEVERITY here resolves to ArcsightLogRecord.SEVERITY, inherited from the interface
    public static enum SENTINEL_LOG_MSGS implements ArcsightLogRecord {
        /**
         * Logger prints each id as a "#id" prefix, for example "#56 DNS query dropped".
         */
        SLM_DNS_QUERY_NOTIFICATION(55, "DNS query notification", SEVERITY.INFO),
        SLM_DNS_QUERY_DROP(56, "DNS query dropped", SEVERITY.INFO),
        SLM_THRESHOLD_EXCEEDED(57, "Threshold exceeded", SEVERITY.INFO),
        SLM_THRESHOLD_ACTION_EXPIRED(58, "Threshold remediation action expired", SEVERITY.INFO),
        SLM_DNS_ENABLED(59, "Network Protector DNS filtering enabled", SEVERITY.INFO),
        SLM_DNS_DISABLED(60, "Network Protector DNS filtering disabled", SEVERITY.INFO),
        SLM_MODEL_CHANGE_EVENT(61, "Network Protector model change event", SEVERITY.INFO),
        SLM_WHITELIST_CHANGED(62, "Whitelist changed", SEVERITY.INFO),
        SLM_CUSTOM_BLACKLIST_CHANGED(63, "Custom blacklist changed", SEVERITY.INFO),
        SLM_CUSTOM_GRAYLIST_CHANGED(64, "Custom graylist changed", SEVERITY.INFO),
        SLM_IP_PACKET_NOTIFICATION(70, "IP packet notification", SEVERITY.INFO),
        SLM_IP_PACKET_DROP(71, "IP packet dropped", SEVERITY.INFO),
        SLM_SI_TUNNEL_DOWN(72, "SI TUNNEL DOWN", SEVERITY.INFO),
        SLM_SI_TUNNEL_UP(73, "SI TUNNEL UP", SEVERITY.INFO),
        
        SLM_CRITICAL_ERROR(1000, "Critical error", SEVERITY.ERROR),
        SLM_INVALID_ACTION(1001, "Invalid action: {}. Process packet normally.", SEVERITY.ERROR),
        /**
         * The {} takes the first log argument. With 500 the line reads "#1002 Cannot send
         * notification: notification queue size is at maximum (500).", and because the severity is
         * DEV_ERROR it goes out at warn level.
         */
        SLM_NOTIFICATION_QUEUE_SIZE(1002, "Cannot send notification: notification queue size is at maximum ({}).", SEVERITY.DEV_ERROR),
        SLM_NOTIFICATION_SERVICE_STARTED(1003, "Notification service is started.", SEVERITY.INFO),
        SLM_NOTIFICATION_SERVICE_CRASHED(1004, "Notification service crashed.", SEVERITY.ERROR),
        SLM_NOTIFICATION_SERVICE_STOPPED(1005, "Notification service is stopped.", SEVERITY.INFO),
        SLM_NOTIFICATION_SERVICE_NOT_STOPPED(1006, "Notification service has not been properly stopped.", SEVERITY.DEV_ERROR);

        /**
         * Logger reads these public final fields directly; the methods below expose the same
         * values through the ArcsightLogRecord interface.
         */
        public final int signatureId;
        /**
         * Holds the display text, which is separate from the inherited name() that returns the
         * constant's identifier.
         */
        public final String name;
        public final SEVERITY severity;

        private SENTINEL_LOG_MSGS(int signatureId, String name,  SEVERITY sev) {
            this.signatureId = signatureId;
            this.name = name;
            this.severity = sev;
        }

        @Override
        public int signatureId() {
            return signatureId;
        }

        @Override
        public SEVERITY severity() {
            return severity;
        }
    }
}
