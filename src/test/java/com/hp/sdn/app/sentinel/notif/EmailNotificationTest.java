/*
 * Runs a node against an in-process GreenMail SMTP server and checks the mail side of the
 * notification service. The account is stored encrypted and reloaded on restart, plain mails reach
 * the active recipients, an inactive account sends nothing, repeated throttled notifications are
 * counted and mailed later as one, differing ones are each mailed at once, and a zero-sized outbox
 * refuses. The server starts before the node so each account can carry its port. Delivery happens
 * on other threads, so tests first wait for mails and then check that no extra ones follow.
 */
package com.hp.sdn.app.sentinel.notif;

import com.hp.sdn.app.sentinel.messages.EmailConfigEvent;
import com.hp.sdn.app.sentinel.model.SmtpAccount;
import com.hp.sdn.app.sentinel.notif.impl.ComponentContainer;
import com.hp.sdn.app.sentinel.notif.impl.EmailConfigSerializer;
import com.hp.util.ip.IpAddress;
import com.hp.util.ip.MacAddress;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class EmailNotificationTest extends NodeTestBase {
    /**
     * Port 0 with dynamicPort lets the server take a free port, which is read back after start.
     */
    private final GreenMail smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
    private ComponentContainer node;
    private int port;

    @BeforeEach
    void startServerAndNode() {
        smtp.start();
        port = smtp.getSmtp().getPort();
        node = start();
    }

    @AfterEach
    void stopServer() {
        smtp.stop();
    }

    private void awaitMails(int count) throws InterruptedException {
        await(() -> smtp.getReceivedMessages().length >= count);
    }

    /** Gives the mail threads half a second, then checks what arrived. */
    private void assertNoMoreMailsThan(int count) throws InterruptedException {
        // Mails that arrive later than this half second go unnoticed, so an exact count proves
        // only "no more so far".
        Thread.sleep(500);
        assertEquals(count, smtp.getReceivedMessages().length);
    }

    /** The recipients of each delivered mail with that subject, sorted. */
    private List<String> recipientsOf(String subject) throws Exception {
        List<String> to = new ArrayList<>();
        for (MimeMessage mail : smtp.getReceivedMessages()) {
            if (mail.getSubject().equals(subject)) {
                // GreenMail keeps one copy of a message for each recipient, so one mail to ops and
                // sec shows up twice, each time with both addresses.
                to.add(Arrays.toString(mail.getAllRecipients()));
            }
        }
        // Natural string order, so the result does not depend on delivery order.
        to.sort(null);
        return to;
    }

    private static Notification notification(String title, String ip) {
        Notification n = new Notification();
        n.addAttribute(title, Notification.AttributeId.title);
        n.addAttribute(new AttributeEndPoint(IpAddress.valueOf(ip), MacAddress.valueOf("00:11:22:33:44:55")),
            Notification.AttributeId.endPoint);
        // This attribute has no id and differs in every notification; the throttling tests show
        // that such notifications still count as repeats and that this text is left out of the
        // repeat mail.
        n.addAttribute("details " + System.nanoTime(), null);
        return n;
    }

    @Test
    void accountIsStoredEncryptedPostedToTheTeamAndLoadedAgainOnRestart() throws Exception {
        List<EmailConfigEvent> posted = new ArrayList<>();
        // Collects the config events the node posts, to count what goes to the team.
        node.appCtx.addHandler(EmailConfigEvent.class, posted::add);

        assertTrue(node.notificationConfig().setEmailConfig(account(true, port, 10, 60)));

        String stored = new String(Files.readAllBytes(EMAIL_FILE), StandardCharsets.UTF_8);
        // The from address must not appear as plain text in the file, yet the serializer reads it
        // back.
        assertFalse(stored.contains("np@example.com"));
        try (InputStream in = Files.newInputStream(EMAIL_FILE)) {
            assertEquals("np@example.com", new EmailConfigSerializer().deserialize(in).getFromAddress());
        }
        assertEquals(1, posted.size());

        stop(node);
        // Stop leaves the file in place, so the new node on the same team loads the account from
        // it.
        SmtpAccount loaded = start().notificationConfig().getEmailConfig();
        assertTrue(loaded.isActive());
        assertEquals(port, loaded.getPort());
        assertEquals("sec@example.com", loaded.getAddress("sec").getAddress());
    }

    @Test
    void mailGoesToEachActiveRecipientFromTheAccountsAddress() throws Exception {
        node.notificationConfig().setEmailConfig(account(true, port, 10, 60));

        assertTrue(node.notificationService().sendMail("Alarm", "Something happened"));

        // Only ops and sec are active and well formed; bad has a malformed address and old is
        // inactive.
        awaitMails(2);
        assertNoMoreMailsThan(2);
        // One mail to both recipients, stored twice by GreenMail.
        String both = "[ops@example.com, sec@example.com]";
        assertEquals(Arrays.asList(both, both), recipientsOf("Alarm"));
        MimeMessage mail = smtp.getReceivedMessages()[0];
        assertEquals("np@example.com", mail.getFrom()[0].toString());
        assertEquals("Something happened", ((String) mail.getContent()).trim());
    }

    @Test
    void mailToOneRecipientGoesToThatIdOnly() throws Exception {
        node.notificationConfig().setEmailConfig(account(true, port, 10, 60));

        // An unknown id is still answered with true, but only the mail to sec arrives.
        assertTrue(node.notificationService().sendMail("missing", "Lost", "text"));
        assertTrue(node.notificationService().sendMail("sec", "For security", "text"));

        awaitMails(1);
        assertNoMoreMailsThan(1);
        assertEquals(Arrays.asList("[sec@example.com]"), recipientsOf("For security"));
    }

    @Test
    void inactiveAccountAnswersWithoutSending() throws Exception {
        node.notificationConfig().setEmailConfig(account(false, port, 10, 60));
        NotificationService service = node.notificationService();

        // An inactive account answers true to plain mails without sending, but false to a
        // throttled notification.
        assertTrue(service.sendMail("Alarm", "text"));
        assertTrue(service.sendMail("ops", "Alarm", "text"));
        assertFalse(service.sendThrottled(notification("Throttled", "10.0.0.1")));
        assertNoMoreMailsThan(0);
    }

    @Test
    void throttledRepeatsAreCountedAndMailedOnceAfterTheCountTime() throws Exception {
        // A count time of one second lets the test wait for the repeat mail.
        node.notificationConfig().setEmailConfig(account(true, port, 10, 1));
        NotificationService service = node.notificationService();

        assertTrue(service.sendThrottled(notification("Attack", "10.0.0.1")));
        // The first notification is mailed at once, two copies; the next two match it and are only
        // counted.
        awaitMails(2);
        assertTrue(service.sendThrottled(notification("Attack", "10.0.0.1")));
        assertTrue(service.sendThrottled(notification("Attack", "10.0.0.1")));

        // After about a second the two repeats go out as one mail, two more copies, four in all.
        awaitMails(4);
        List<String> subjects = Arrays.stream(smtp.getReceivedMessages()).map(m -> {
            try {
                return m.getSubject();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }).distinct().collect(Collectors.toList());
        assertEquals(Arrays.asList("Attack", "Attack [repeated 2 time(s)]"), subjects);
        // Index 3 is the second copy of the repeat mail, as copies are stored in arrival order.
        String text = (String) smtp.getReceivedMessages()[3].getContent();
        assertTrue(text.contains("Repeated 2 time(s)."));
        assertTrue(text.contains("10.0.0.1"));
        assertFalse(text.contains("details"), "only the matched attributes are repeated");
    }

    @Test
    void notificationsThatDoNotMatchAreEachMailedAtOnce() throws Exception {
        node.notificationConfig().setEmailConfig(account(true, port, 10, 60));
        NotificationService service = node.notificationService();

        // Another IP or another title makes each of the three a new notification, so 3 mails times
        // 2 copies give 6: four Attack and two Scan.
        service.sendThrottled(notification("Attack", "10.0.0.1"));
        service.sendThrottled(notification("Attack", "10.0.0.2"));
        service.sendThrottled(notification("Scan", "10.0.0.1"));

        awaitMails(6);
        assertNoMoreMailsThan(6);
        assertEquals(4, recipientsOf("Attack").size());
        assertEquals(2, recipientsOf("Scan").size());
    }

    @Test
    void fullOutboxRefusesNotifications() throws Exception {
        // An outbox size of 0 makes even the first notification be refused.
        node.notificationConfig().setEmailConfig(account(true, port, 0, 60));

        assertFalse(node.notificationService().sendThrottled(notification("Attack", "10.0.0.1")));
        assertNoMoreMailsThan(0);
    }
}
