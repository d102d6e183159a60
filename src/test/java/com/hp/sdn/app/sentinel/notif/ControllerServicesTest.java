/*
 * Checks that the notification service, started through ComponentContainer, hands alerts, topic
 * lookups, audit-log calls and CSV exports to the node's own host services. It also checks that
 * stopping the node ends its mail threads and timer and detaches it from the alert service. Each
 * test gets a fresh node from the field initializers, which run after NodeTestBase's constructor
 * has deleted leftover config files; NodeTestBase stops the node after each test.
 */
package com.hp.sdn.app.sentinel.notif;

import com.hp.sdn.Severity;
import com.hp.sdn.adm.alert.AlertService;
import com.hp.sdn.adm.alert.AlertTopic;
import com.hp.sdn.app.sentinel.notif.impl.ComponentContainer;
import com.hp.sdn.app.sentinel.notif.impl.EmailNotificationServiceImpl;
import com.hp.sdn.app.sentinel.notif.impl.MailService;
import com.hp.sdn.auditlog.AuditLogEntry;
import com.hp.sdn.auditlog.AuditLogFilter;
import com.hp.sdn.auditlog.AuditLogSortAttribute;
import com.hp.util.Page;
import com.hp.util.PageRequest;
import com.hp.util.SortSpecification;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ControllerServicesTest extends NodeTestBase {
    /**
     * JUnit Jupiter creates a new instance for each test method by default, so every test starts
     * its own node with empty alert and audit logs.
     */
    private final ComponentContainer node = start();
    private final NotificationService service = node.notificationService();

    @Test
    void alertIsPostedUnderTheApplicationsTopic() {
        service.alertLog("Blacklist updated", Severity.WARNING);

        // Index 0 relies on this alert being the first one posted on the fresh node.
        AlertService.Alert alert = node.alertService.alerts().get(0);
        assertEquals("network_protector_service", alert.topic.key());
        assertEquals(Severity.WARNING, alert.severity);
        assertEquals("Blacklist updated", alert.message);
    }

    @Test
    void registeredTopicIsFoundAndTakesAlerts() {
        AlertTopic topic = service.registerTopic("np_dns", "DNS alerts");

        assertSame(topic, service.getTopic("np_dns"));
        // A key that was never registered gives null, not a new topic.
        assertNull(service.getTopic("unknown"));
        service.alertLog(topic, "Query dropped", Severity.INFO);
        assertSame(topic, node.alertService.alerts().get(0).topic);
    }

    @Test
    void auditLogIsAnsweredByTheControllersLog() {
        service.post("alice", "np", "login", "first");
        // An imported entry counts alongside posted ones, so both the service and the node's log
        // must report all three.
        service.importAuditLogEntry(new AuditLogEntry("bob", "np", "export", "second"));
        service.post("alice", "np", "logout", "third");

        assertEquals(3, service.entryCount());
        assertEquals(3, node.auditLogService.entryCount());
        SortSpecification<AuditLogSortAttribute> byUser = new SortSpecification<>(AuditLogSortAttribute.USER, true);
        List<AuditLogEntry> alice = service.find(new AuditLogFilter("alice"), byUser);
        assertEquals(2, alice.size());
        // Both entries share the user, and a sorted ordered stream keeps equal elements in posting
        // order, so "first" comes before "third".
        assertEquals("first", alice.get(0).description());
        // Sorted by user, the three entries are alice, alice, bob, so the single item at position
        // 2 is bob, while the total still counts all three.
        Page<AuditLogEntry> page = service.find(null, byUser, new PageRequest(2, 1));
        assertEquals(3, page.total());
        assertEquals("bob", page.items().get(0).user());
    }

    @Test
    void csvExportHoldsTheMatchingEntries() throws Exception {
        service.post("alice", "np", "login", "said \"hi\"");
        service.post("bob", "np", "login", "other");

        String id = service.requestCSV(new AuditLogFilter("alice"));

        List<String> lines = Files.readAllLines(service.retrieveCSVFile(id).toPath(), StandardCharsets.UTF_8);
        assertEquals(2, lines.size());
        // One header line plus the one entry by alice gives two lines; each quote inside a field
        // is doubled, so said "hi" is written as "said ""hi""".
        assertTrue(lines.get(1).endsWith(",\"alice\",\"np\",\"login\",\"said \"\"hi\"\"\""));
        assertNull(service.retrieveCSVFile("no such id"));
    }

    /**
     * Matches the thread's exact runtime class; a java.util.Timer runs on a thread of class
     * java.util.TimerThread.
     */
    private static List<Thread> threadsOf(String className) {
        return Thread.getAllStackTraces().keySet().stream()
            .filter(t -> t.getClass().getName().equals(className))
            .collect(Collectors.toList());
    }

    @Test
    void stopEndsTheEmailThreadsAndTimersAndRemovesTheAlertSink() throws Exception {
        // No SMTP server is started here; the test only needs the threads and the timer that a
        // throttled send starts.
        node.notificationConfig().setEmailConfig(account(true, 9, 10, 60));
        Notification notification = new Notification();
        notification.addAttribute("Attack", Notification.AttributeId.title);
        assertTrue(service.sendThrottled(notification));
        await(() -> !threadsOf("java.util.TimerThread").isEmpty());

        stop(node);

        // The service's own threads must be gone as soon as stop returns, while the mail and timer
        // threads may end a little later and are awaited.
        assertTrue(threadsOf(EmailNotificationServiceImpl.class.getName()).isEmpty());
        await(() -> threadsOf(MailService.class.getName()).isEmpty());
        await(() -> threadsOf("java.util.TimerThread").isEmpty());
        // After stop, an alert must no longer reach the node's alert service.
        service.alertLog("after stop", Severity.INFO);
        assertFalse(node.alertService.alerts().stream().anyMatch(a -> a.message.equals("after stop")));
    }
}
