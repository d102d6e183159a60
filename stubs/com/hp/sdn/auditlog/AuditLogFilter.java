/* Stand-in for the SDN controller's API: the controller loads this application and serves this type; it is not rebuilt here. */
package com.hp.sdn.auditlog;

/** Matches the entries of one user; a null user matches all. */
public final class AuditLogFilter {
    private final String user;

    public AuditLogFilter(String user) {
        this.user = user;
    }

    public boolean matches(AuditLogEntry entry) {
        return user == null || user.equals(entry.user());
    }
}
