/* Stand-in for the SDN controller's API: the controller loads this application and serves this type; it is not rebuilt here. */
package com.hp.sdn.auditlog;

import java.util.Comparator;

public enum AuditLogSortAttribute {
    TIME(Comparator.comparingLong(AuditLogEntry::time)),
    USER(Comparator.comparing(AuditLogEntry::user));

    public final Comparator<AuditLogEntry> order;

    AuditLogSortAttribute(Comparator<AuditLogEntry> order) {
        this.order = order;
    }
}
