/*
 * Tests the ArcSight forwarding of a started node end to end. Each test points the notification
 * service at a loopback socket that the test owns, logs user messages, and checks the CEF text
 * that arrives over UDP or TCP. Other tests check the warning and restore alerts when no TCP
 * receiver listens, the config stored in the properties file, and a committed property change
 * being applied. The JSON codec's decoding, encoding and rejection of bad fields are also covered.
 */
package com.hp.sdn.app.sentinel.notif;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.hp.sdn.Severity;
import com.hp.sdn.adm.alert.AlertService;
import com.hp.sdn.app.sentinel.arcsight.base.CefExtensions;
import com.hp.sdn.app.sentinel.config.ConfigProperties;
import com.hp.sdn.app.sentinel.exceptions.CompletionException;
import com.hp.sdn.app.sentinel.notif.arcsight.ArcsightCodec;
import com.hp.sdn.app.sentinel.notif.arcsight.ArcsightConfig;
import com.hp.sdn.app.sentinel.notif.arcsight.ArcsightConfig.ReceiverTypes;
import com.hp.sdn.app.sentinel.notif.arcsight.CEFMessage;
import com.hp.sdn.app.sentinel.notif.impl.ArcsightLogManager;
import com.hp.sdn.app.sentinel.notif.impl.ComponentContainer;
import com.hp.sdn.app.sentinel.notif.usertext.UserMessages.SENTINEL_LOG_MSGS;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ArcsightTest extends NodeTestBase {
    /**
     * Reads the private product constant of CEFMessage by reflection, so the expected header
     * follows that value without copying it.
     */
    private static final String PRODUCT = deviceProduct();
    /**
     * The full header of SLM_DNS_QUERY_DROP. A message logged without extensions arrives as
     * exactly this text, ending at the last pipe.
     */
    private static final String HEADER = "CEF:0|hp|" + PRODUCT + "|2.0.2|56|SLM_DNS_QUERY_DROP|4|";
    private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

    /**
     * Instance fields, so each test gets its own started node, service and receiver socket.
     */
    private final ComponentContainer node = start();
    private final NotificationService service = node.notificationService();
    private final DatagramSocket receiver = udpReceiver();

    private static String deviceProduct() {
        try {
            Field field = CEFMessage.class.getDeclaredField("DEVICE_PRODUCT");
            field.setAccessible(true);
            return (String) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static DatagramSocket udpReceiver() {
        try {
            // Port 0 lets the system choose a free port, and binding to loopback keeps the
            // datagrams on this host.
            DatagramSocket socket = new DatagramSocket(new InetSocketAddress(LOOPBACK, 0));
            // A 10 second timeout makes a datagram that never arrives fail the test instead of
            // blocking it.
            socket.setSoTimeout(10_000);
            return socket;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @AfterEach
    void closeReceiver() {
        receiver.close();
    }

    private String receive(DatagramSocket socket) throws Exception {
        DatagramPacket packet = new DatagramPacket(new byte[4096], 4096);
        // Blocks until one datagram arrives or the socket timeout throws SocketTimeoutException.
        socket.receive(packet);
        // Decodes only the bytes received, not the whole 4096 byte buffer.
        return new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
    }

    private void assertNothingReceived() throws Exception {
        // Shortens the timeout so that 500 ms of silence, ending in SocketTimeoutException, proves
        // nothing was sent.
        receiver.setSoTimeout(500);
        assertThrows(SocketTimeoutException.class, () -> receive(receiver));
    }

    private static CefExtensions ext(String key, String value) {
        return CefExtensions.builder().add(key, value).build();
    }

    @Test
    void udpSendsOneCefDatagramPerCall() throws Exception {
        // Enabled UDP forwarding to the receiver's chosen port.
        service.setConfig(new ArcsightConfig(true, LOOPBACK, ReceiverTypes.UDP, receiver.getLocalPort()));

        service.log(SENTINEL_LOG_MSGS.SLM_DNS_QUERY_DROP);
        // One log call gives one datagram.
        assertEquals(HEADER, receive(receiver));
        service.log(SENTINEL_LOG_MSGS.SLM_DNS_QUERY_DROP, ext("src", "10.0.0.1"), null, ext("act", "drop"));
        assertEquals(HEADER + "src=10.0.0.1 act=drop ", receive(receiver));
        service.log(SENTINEL_LOG_MSGS.SLM_DNS_QUERY_DROP, () -> ext("src", "10.0.0.1"), () -> ext("src", "10.0.0.2"));
        assertEquals(HEADER + "src=10.0.0.2 ", receive(receiver));
    }

    @Test
    void extensionValuesAreCefEscaped() throws Exception {
        service.setConfig(new ArcsightConfig(true, LOOPBACK, ReceiverTypes.UDP, receiver.getLocalPort()));

        // The value is a=b, a backslash, c, CR, LF, d.
        service.log(SENTINEL_LOG_MSGS.SLM_CRITICAL_ERROR, ext("msg", "a=b\\c\r\nd"));

        // Trace: '=' becomes \=, the backslash becomes \\, and CR and LF become the two-character
        // texts \r and \n, giving a\=b\\c\r\nd. A different message gives its own header fields.
        assertEquals("CEF:0|hp|" + PRODUCT + "|2.0.2|1000|SLM_CRITICAL_ERROR|10|msg=a\\=b\\\\c\\r\\nd ", receive(receiver));
    }

    @Test
    void tcpSendsCefTextOnTheConnection() throws Exception {
        // Port 0 with a backlog of one. The connection from the sender waits in the backlog until
        // accept is called.
        try (ServerSocket server = new ServerSocket(0, 1, LOOPBACK)) {
            server.setSoTimeout(10_000);
            service.setConfig(new ArcsightConfig(true, LOOPBACK, ReceiverTypes.TCP, server.getLocalPort()));

            // Both messages are logged before accept, so the sender may connect and write before
            // the test reads anything.
            service.log(SENTINEL_LOG_MSGS.SLM_DNS_QUERY_DROP, ext("act", "drop"));
            service.log(SENTINEL_LOG_MSGS.SLM_DNS_QUERY_DROP);

            try (Socket connection = server.accept()) {
                connection.setSoTimeout(10_000);
                // TCP keeps no message boundaries, so the two CEF texts arrive back to back: the
                // first with its extension and trailing space, then the bare header.
                String expected = HEADER + "act=drop " + HEADER;
                byte[] text = new byte[expected.length()];
                InputStream in = connection.getInputStream();
                // A single read may return only part of the text, so the loop reads until the
                // expected length has arrived.
                for (int read = 0; read < text.length; ) {
                    read += in.read(text, read, text.length - read);
                }
                assertEquals(expected, new String(text, StandardCharsets.UTF_8));
            }
        }
    }

    /** The sender tries to reconnect once a minute, so the restore takes that long. */
    @Test
    void tcpWithoutReceiverAlertsOnceAndAgainWhenTheConnectionIsRestored() throws Exception {
        int port;
        // Binds and closes a socket to get a free port with no listener, so the sender's
        // connection attempts are refused.
        try (ServerSocket closed = new ServerSocket(0, 1, LOOPBACK)) {
            port = closed.getLocalPort();
        }
        service.setConfig(new ArcsightConfig(true, LOOPBACK, ReceiverTypes.TCP, port));
        List<AlertService.Alert> alerts = node.alertService.alerts();

        service.log(SENTINEL_LOG_MSGS.SLM_DNS_QUERY_DROP);
        // The first failed send raises exactly one alert, of severity WARNING.
        await(() -> alerts.size() == 1);
        assertEquals(Severity.WARNING, alerts.get(0).severity);
        service.log(SENTINEL_LOG_MSGS.SLM_DNS_QUERY_DROP);
        // Waits half a second after a second failed log to show that it adds no alert.
        Thread.sleep(500);
        assertEquals(1, alerts.size(), "no second failure alert and no restore while still unconnected");

        try (ServerSocket server = new ServerSocket()) {
            // Lets the new socket bind the port again right after the earlier socket was closed on
            // it.
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(LOOPBACK, port));
            // Keeps logging once a second for up to 75 seconds, longer than the once-a-minute
            // reconnect attempt, until the restore alert appears.
            long end = System.currentTimeMillis() + 75_000;
            while (alerts.size() < 2 && System.currentTimeMillis() < end) {
                service.log(SENTINEL_LOG_MSGS.SLM_DNS_QUERY_DROP);
                Thread.sleep(1000);
            }
        }
        assertEquals(2, alerts.size());
        // The second alert reports the restored connection with severity INFO.
        assertEquals(Severity.INFO, alerts.get(1).severity);
        assertTrue(alerts.get(1).message.contains("restored"));
    }

    @Test
    void configIsStoredAndACommittedChangeIsApplied() throws Exception {
        ArcsightConfig config = new ArcsightConfig(true, LOOPBACK, ReceiverTypes.UDP, 9);
        service.setConfig(config);
        // setConfig keeps the given object rather than a copy.
        assertSame(config, service.getConfig());
        // Read as ISO-8859-1, the encoding that Properties.store writes in.
        String stored = new String(Files.readAllBytes(CONFIG_FILE), StandardCharsets.ISO_8859_1);
        assertTrue(stored.contains("arcsight.receiverPort=9"));
        assertTrue(stored.contains("arcsight.serverIp=127.0.0.1"));

        ConfigProperties properties = node.appCtx.config();
        properties.setProperty("unrelated", "x");
        // This commit posts a PropertyChangeEvent although no ArcSight key changed.
        properties.commit();
        // Because the ArcSight values are unchanged, the service keeps the very same config
        // object.
        assertSame(config, service.getConfig(), "an unchanged config is not applied again");

        properties.setProperty(ArcsightLogManager.RECEIVER_PORT_PARAM, receiver.getLocalPort());
        // After a commit that changes the port, the service rebuilds its config from the
        // properties and sends to the new port.
        properties.commit();
        assertEquals(receiver.getLocalPort(), service.getConfig().getReceiverPort());
        service.log(SENTINEL_LOG_MSGS.SLM_DNS_QUERY_DROP);
        assertEquals(HEADER, receive(receiver));

        // A disabled config stops forwarding, so the following log sends nothing.
        service.setConfig(new ArcsightConfig(false, LOOPBACK, ReceiverTypes.UDP, receiver.getLocalPort()));
        service.log(SENTINEL_LOG_MSGS.SLM_DNS_QUERY_DROP);
        assertNothingReceived();
    }

    @Test
    void codecEncodesAndDecodesTheConfigJson() throws Exception {
        ArcsightCodec codec = new ArcsightCodec();
        // The JSON names are server, port, connectionType and active.
        ObjectNode json = (ObjectNode) new ObjectMapper().readTree(
            "{\"server\":\"127.0.0.1\",\"port\":514,\"connectionType\":\"TCP\",\"active\":true}");

        ArcsightConfig config = codec.decode(json);

        assertEquals(new ArcsightConfig(true, LOOPBACK, ReceiverTypes.TCP, 514), config);
        ObjectNode encoded = codec.encode(config);
        assertEquals(514, encoded.get("port").asInt());
        assertEquals("TCP", encoded.get("connectionType").asText());
        assertTrue(encoded.get("active").asBoolean());
        // Encoding and then decoding gives back an equal config.
        assertEquals(config, codec.decode(encoded));
        json.remove("active");
        // active is optional, and leaving it out gives a disabled config.
        assertFalse(codec.decode(json).isEnabled());
    }

    @Test
    void codecRejectsBadFields() throws Exception {
        ArcsightCodec codec = new ArcsightCodec();
        ObjectMapper mapper = new ObjectMapper();
        // An octet of 300, a port above 65535, port 0 and a missing port each fail with INVALID.
        for (String bad : new String[] {
            "{\"server\":\"300.1.1.1\",\"port\":514,\"connectionType\":\"UDP\"}",
            "{\"server\":\"127.0.0.1\",\"port\":70000,\"connectionType\":\"UDP\"}",
            "{\"server\":\"127.0.0.1\",\"port\":0,\"connectionType\":\"UDP\"}",
            "{\"server\":\"127.0.0.1\",\"connectionType\":\"UDP\"}"}) {
            CompletionException e = assertThrows(CompletionException.class, () -> codec.decode((ObjectNode) mapper.readTree(bad)), bad);
            assertEquals(CompletionException.FailureReason.INVALID, e.getReason());
        }
        CompletionException missing = assertThrows(CompletionException.class,
            () -> codec.decode((ObjectNode) mapper.readTree("{\"server\":\"127.0.0.1\",\"port\":514}")));
        // The error message names the missing field.
        assertTrue(missing.getMessage().contains("connectionType"));
        // connectionType must match the upper-case name. Lower-case tcp fails with
        // IllegalArgumentException, not CompletionException.
        assertThrows(IllegalArgumentException.class,
            () -> codec.decode((ObjectNode) mapper.readTree("{\"server\":\"127.0.0.1\",\"port\":514,\"connectionType\":\"tcp\"}")));
        // A host name is accepted as the server, not only an address literal.
        assertNotEquals(null, codec.decode((ObjectNode) mapper.readTree("{\"server\":\"localhost\",\"port\":514,\"connectionType\":\"UDP\"}")));
    }
}
