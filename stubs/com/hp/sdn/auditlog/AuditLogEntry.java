/* Stand-in for the SDN controller's API: the controller loads this application and serves this type; it is not rebuilt here. */
package com.hp.sdn.auditlog;

/** One audit log entry: the four posted strings and the time it was made. */
public final class AuditLogEntry {
    private final String user;
    private final String origin;
    private final String activity;
    private final String description;
    private final long time = System.currentTimeMillis();

    public AuditLogEntry(String user, String origin, String activity, String description) {
        this.user = user;
        this.origin = origin;
        this.activity = activity;
        this.description = description;
    }

    public String user() {
        return user;
    }

    public String origin() {
        return origin;
    }

    public String activity() {
        return activity;
    }

    public String description() {
        return description;
    }

    public long time() {
        return time;
    }
}
