/*
 * Sends queued CEF messages to an ArcSight receiver over one reused TCP SocketChannel, with
 * AbstractQueuedSender calling sendMessage and onStop. A failed connect or write closes the socket
 * so that a later message reconnects. Connect attempts are limited to one per minute, and a
 * message that arrives while no socket exists is not written. The connectionLost flag makes each
 * outage and each recovery raise a single alert, while every failure is still logged.
 */
package com.hp.sdn.app.sentinel.notif.impl;

import com.hp.sdn.Severity;
import com.hp.sdn.app.sentinel.notif.arcsight.ArcsightConfig;
import com.hp.sdn.app.sentinel.notif.arcsight.CEFMessage;
import com.hp.sdn.app.sentinel.utils.IOUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Messages sent via a TCP connection.
 */
public final class TcpSender extends AbstractQueuedSender {

    private static final Logger LOG = LoggerFactory.getLogger(TcpSender.class);
    /**
     * 60 × 1000 = 60000 ms, so reconnects are attempted at most once a minute.
     */
    private static final long ATTEMPT_DELAY = 60 * 1000L;
        
    private final InetSocketAddress inetAddr;
    /**
     * Starting at 0 lets the very first call pass the delay check, since the current time minus 0
     * is far above 60000.
     */
    private long lastConnectAttempt = 0;
    private boolean connectionLost = false;
    private SocketChannel socket;
    private AlertLogManager alert;
    
    private static String MESSAGE_ERROR_SENDING = "Unable to send CEF message to ArcSight TCP receiver.";
    private static String MESSAGE_CONNECTION_RESTORED  = "Connection restored to ArcSight TCP server";
    private static String MESSAGE_CONNECTION_FAILED = "Error creating TCP connection to ArcSight server."; 

    public TcpSender(ArcsightConfig config, AlertLogManager alert) {
        super();
        inetAddr = new InetSocketAddress(config.getServerIp(), config.getReceiverPort());
        this.alert=alert;
    }

    @Override
    protected void sendMessage(CEFMessage msg) {
        SocketChannel sock = null;
        //Get a socket  
        try {
           sock = getSocket();
           // getSocket returns null inside the delay window, so recovery is reported only once a
           // real socket exists.
           if (connectionLost && sock != null) {
                alert.alertLog(MESSAGE_CONNECTION_RESTORED,Severity.INFO);
                connectionLost = false;
           }
        } catch (IOException e) {
            // The alert is raised once per outage, but the error is logged on every failed
            // attempt.
            if (!connectionLost) {
                alert.alertLog(MESSAGE_CONNECTION_FAILED,Severity.WARNING);
                connectionLost = true;
            }
            LOG.error(MESSAGE_CONNECTION_FAILED + ", {}", e);
            closeSocket();
        }

    //Write message to socket
        try {
           if (sock!=null) {
               // When sock is null the message is dropped, not kept for later.
               sock.write(ByteBuffer.wrap(msg.getBytes()));
           }
        } catch (IOException e) {
            LOG.error(MESSAGE_ERROR_SENDING + ", {}", e);
            // A write failure drops the socket so the next message reconnects, subject to the
            // delay. It does not set connectionLost.
            closeSocket();
        }
    }
    
    private SocketChannel getSocket() throws IOException {
        // only attempt a new connection at most once a minute.
        if (socket == null && System.currentTimeMillis() - lastConnectAttempt > ATTEMPT_DELAY) {
            lastConnectAttempt = System.currentTimeMillis();
            socket = SocketChannel.open(inetAddr);
        }
        // NOTE: this may return null!
        return socket;
    }
    
    private void closeSocket() {
        IOUtils.closeQuietly(socket);
        socket = null;
    }
    
    @Override
    protected void onStop() {
        // Closes the channel when the sender stops. A later sendMessage would open a new one.
        closeSocket();
    }
}
