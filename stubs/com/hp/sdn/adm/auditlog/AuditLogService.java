/* Stand-in for the SDN controller's API: the controller loads this application and serves this type; it is not rebuilt here. */
package com.hp.sdn.adm.auditlog;

import com.hp.sdn.auditlog.AuditLogEntry;
import com.hp.sdn.auditlog.AuditLogFilter;
import com.hp.sdn.auditlog.AuditLogSortAttribute;
import com.hp.util.Page;
import com.hp.util.PageRequest;
import com.hp.util.SortSpecification;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/** The controller's audit log, kept in memory. */
public class AuditLogService {
    private final List<AuditLogEntry> entries = new CopyOnWriteArrayList<>();
    private final Map<String, File> csvFiles = new ConcurrentHashMap<>();

    public AuditLogEntry post(String user, String origin, String activity, String description) {
        AuditLogEntry entry = new AuditLogEntry(user, origin, activity, description);
        entries.add(entry);
        return entry;
    }

    public void importAuditLogEntry(AuditLogEntry entry) {
        entries.add(entry);
    }

    public long entryCount() {
        return entries.size();
    }

    public List<AuditLogEntry> find(AuditLogFilter filter, SortSpecification<AuditLogSortAttribute> sort) {
        Stream<AuditLogEntry> found = entries.stream().filter(e -> filter == null || filter.matches(e));
        if (sort != null) {
            Comparator<AuditLogEntry> order = sort.attribute().order;
            found = found.sorted(sort.ascending() ? order : order.reversed());
        }
        return found.collect(Collectors.toList());
    }

    public Page<AuditLogEntry> find(AuditLogFilter filter, SortSpecification<AuditLogSortAttribute> sort,
                                    PageRequest pageRequest) {
        List<AuditLogEntry> all = find(filter, sort);
        int from = Math.min(pageRequest.offset(), all.size());
        int to = Math.min(from + pageRequest.size(), all.size());
        return new Page<>(new ArrayList<>(all.subList(from, to)), all.size());
    }

    /** Writes the matching entries to a temporary CSV file at once and returns its id. */
    public String requestCSV(AuditLogFilter filter) throws IOException {
        File file = File.createTempFile("auditlog", ".csv");
        file.deleteOnExit();
        try (PrintWriter out = new PrintWriter(file, StandardCharsets.UTF_8.name())) {
            out.println("time,user,origin,activity,description");
            for (AuditLogEntry e : find(filter, new SortSpecification<>(AuditLogSortAttribute.TIME, true))) {
                out.println(e.time() + "," + csv(e.user()) + "," + csv(e.origin()) + "," + csv(e.activity())
                    + "," + csv(e.description()));
            }
        }
        String id = UUID.randomUUID().toString();
        csvFiles.put(id, file);
        return id;
    }

    public File retrieveCSVFile(String id) {
        return csvFiles.get(id);
    }

    private static String csv(String value) {
        return value == null ? "" : '"' + value.replace("\"", "\"\"") + '"';
    }
}
