/*
 * Combines email, alert log, audit log and ArcSight logging into one service.
 */
package com.hp.sdn.app.sentinel.notif;

public interface NotificationService extends EmailNotificationService, AlertLogService, AuditLogService, ArcsightLogService {
}
