/*
 * Checks that the usertext logger writes cataloged messages to standard error with their number,
 * level and arguments, and that MailAddress converts to an InternetAddress or null.
 */
package com.hp.sdn.app.sentinel.notif;

import com.hp.sdn.app.sentinel.notif.usertext.Logger;
import com.hp.sdn.app.sentinel.notif.usertext.LoggerFactory;
import com.hp.sdn.app.sentinel.notif.usertext.UserMessages.SENTINEL_LOG_MSGS;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import javax.mail.internet.InternetAddress;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class UserTextTest {

    /** What the logger prints to standard error while the action runs. */
    private static String logged(Runnable action) {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush makes each printed line reach the buffer; the finally block restores standard
        // error even if the action throws.
        System.setErr(new PrintStream(out, true));
        try {
            action.run();
        } finally {
            System.setErr(err);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    @Test
    void catalogedMessagesArePrintedWithTheirIdAtTheirSeverityLevel() {
        Logger log = LoggerFactory.getLogger(UserTextTest.class);

        String text = logged(() -> {
            log.log(SENTINEL_LOG_MSGS.SLM_NOTIFICATION_QUEUE_SIZE, 500);
            // The expected text shows only "reroute", so arguments beyond the message's
            // placeholders are dropped.
            log.log(SENTINEL_LOG_MSGS.SLM_INVALID_ACTION, "reroute", "extra", "args");
            log.log(SENTINEL_LOG_MSGS.SLM_DNS_QUERY_NOTIFICATION);
            // A throwable argument is printed on the line after the message, with its class and
            // message.
            log.log(SENTINEL_LOG_MSGS.SLM_CRITICAL_ERROR, new IllegalStateException("boom"));
        });

        assertTrue(text.contains("WARN " + UserTextTest.class.getName()
            + " - #1002 Cannot send notification: notification queue size is at maximum (500)."), text);
        assertTrue(text.contains("ERROR " + UserTextTest.class.getName() + " - #1001 Invalid action: reroute. Process packet normally."), text);
        assertTrue(text.contains("INFO " + UserTextTest.class.getName() + " - #55 DNS query notification"), text);
        assertTrue(text.contains("#1000 Critical error\njava.lang.IllegalStateException: boom"), text);
    }

    @Test
    void mailAddressGivesTheInternetAddressOrNull() throws Exception {
        MailAddress ops = new MailAddress("Ops Team", "ops@example.com");

        assertEquals(new InternetAddress("ops@example.com", "Ops Team"), ops.asInternetAddress());
        assertEquals("Ops Team <ops@example.com>", ops.toString());
        // With no address, the conversion gives null and toString gives "null" instead of the
        // name.
        assertNull(new MailAddress("Nobody", null).asInternetAddress());
        assertEquals("null", new MailAddress("Nobody", null).toString());
    }
}
