package com.hp.sdn.app.sentinel.notif;

import com.hp.sdn.auditlog.AuditLogEntry;
import com.hp.sdn.auditlog.AuditLogFilter;
import com.hp.sdn.auditlog.AuditLogSortAttribute;
import com.hp.util.Page;
import com.hp.util.PageRequest;
import com.hp.util.SortSpecification;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Defines transport interface for audit log service.
 */
public interface AuditLogService {
	AuditLogEntry post(String source, String category, String username, String description);
	
	void importAuditLogEntry(AuditLogEntry entry);
	
	/**
	 * 
	 * @return total count of entries in the audit log.
	 */
	long entryCount();
	
	/**
	 * Find entries satisfying the provided audit log filter and sorted according to the given sort specification. 
	 * @param filter
	 * @param sortAttrs
	 * @return Unlimited list of found audit log entries.
	 */
	List<AuditLogEntry> find(AuditLogFilter filter, SortSpecification<AuditLogSortAttribute> sortAttrs);
	
	/**
	 * Get (a) Page(s) of result for query given by filter, order and page request 
	 * @param filter the filter
	 * @param sortAttrs the sort specification used to sort the result
	 * @param pageRequest the page request
	 * @return A page with a sub list of result set in this query. 
	 */
	Page<AuditLogEntry> find(AuditLogFilter filter, SortSpecification<AuditLogSortAttribute> sortAttrs, PageRequest pageRequest);
	
	/**
	 * Schedule CSV generation of filter query result.
	 * @param filter defines scope of exported data. If null than whole audit log will be exported.
	 * @return assigned file id that can be used for looking up the status of that request and for retrieving file content.
	 * @throws IOException thrown by creating temporary file before it is scheduled for background processing.
	 */
	String requestCSV(AuditLogFilter filter) throws IOException;
	
	/**
	 * Retrieve temporary CSV file with generated audit log entry according to filter supplied during scheduling that request.
	 * The file may not exist if ID is wrong or request failed.
	 * @param id The ID assigned to that request during scheduling.
	 * @return temporary file resource with requested content or null if result is not (yet) available.
	 */
	File retrieveCSVFile(String id);
}
