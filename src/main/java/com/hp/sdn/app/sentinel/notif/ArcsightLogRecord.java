/*
 * Describes a loggable record by signature id, name and a severity whose constants carry numeric
 * weights.
 */
package com.hp.sdn.app.sentinel.notif;

public interface ArcsightLogRecord {
	public enum SEVERITY {
		DEBUG(0),
		INFO(4),
		DEV_ERROR(7),
		ERROR(10);
		private final int severity;

		SEVERITY(int newSeverity) {
			severity = newSeverity;
		}

		public int getSeverity() {
			return severity;
		}
	}

	int signatureId();
	String name();
	SEVERITY severity();
}
