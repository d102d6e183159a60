/*
 * Sends queued CEF messages as UDP datagrams to the ArcSight receiver through one connected
 * DatagramSocket, which is created on first use and then reused. If the socket cannot be created,
 * one alert is raised per outage and the message is skipped. A send failure closes the socket so
 * the next message creates a new one. Unlike the TCP sender, there is no delay between attempts to
 * create the socket.
 */
package com.hp.sdn.app.sentinel.notif.impl;

import com.hp.sdn.Severity;
import com.hp.sdn.app.sentinel.notif.arcsight.ArcsightConfig;
import com.hp.sdn.app.sentinel.notif.arcsight.CEFMessage;
import com.hp.sdn.app.sentinel.utils.IOUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Messages sent via a UDP port.
 */
public class UdpSender extends AbstractQueuedSender {

    private static final Logger LOG = LoggerFactory.getLogger(UdpSender.class);
    private final SocketAddress sockAddr;
    private DatagramSocket socket;
    private boolean connectionLost = false;
    private AlertLogManager alert;

    private static String MESSAGE_ERROR_SENDING = "Unable to send CEF message to ArcSight UDP receiver.";
    private static String MESSAGE_CONNECTION_RESTORED = "Connection restored to ArcSight UDP server";
    private static String MESSAGE_CONNECTION_FAILED = "Error creating UDP connection to ArcSight server.";
    
    public UdpSender(ArcsightConfig config,AlertLogManager alert) {
        super();
        // InetSocketAddress resolves the host name here, once. A new server address takes effect
        // only with a new sender.
        sockAddr = new InetSocketAddress(config.getServerIp(), config.getReceiverPort());
        this.alert = alert;
    }

    @Override
    final protected void sendMessage(CEFMessage msg) {
        DatagramSocket sock = null;
        try {
            sock = getSocket();
            // Any later successful getSocket clears the flag and raises the recovery alert, which
            // here has WARNING severity.
            if (connectionLost) {
                alert.alertLog(MESSAGE_CONNECTION_RESTORED,Severity.WARNING);
                connectionLost = false;
            }
        } catch (IOException e) {
            if (!connectionLost) {
                alert.alertLog(MESSAGE_CONNECTION_FAILED,Severity.WARNING);
                connectionLost = true;
            }
            LOG.error(MESSAGE_CONNECTION_FAILED + ", {}", e);
            closeSocket();
        }

        try {
            byte[] data = msg.getBytes();
            // The packet carries no destination. It relies on the connect call in getSocket to
            // supply the receiver address.
            DatagramPacket packet = new DatagramPacket(data, data.length);
            if (sock!=null) {
                socket.send(packet);
            }
        } catch (IOException e) {
            LOG.error(MESSAGE_ERROR_SENDING + ", {}", e);
            // A send failure closes the socket but does not set connectionLost or raise an alert.
            closeSocket();
        }
    }

    private DatagramSocket getSocket() throws IOException {
        if (socket == null) {
            socket = new DatagramSocket();
            // UDP connect only fixes the peer address and exchanges no packets, so an unreachable
            // receiver usually does not fail here.
            socket.connect(sockAddr);
        }

        return socket;
    }

    private void closeSocket() {
        IOUtils.closeQuietly(socket);
        socket = null;
    }
    
    @Override
    protected void onStop() {
        closeSocket();
    }

}
