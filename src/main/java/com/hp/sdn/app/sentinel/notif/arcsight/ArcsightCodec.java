/*
 * Converts between an ArcsightConfig and its JSON form with the fields server, port,
 * connectionType and active. Encoding writes the host name, port, enabled flag and receiver type
 * name. Decoding requires server, port and connectionType and treats a missing active as false. It
 * then checks the server text and port, resolves the server to an InetAddress and rejects any
 * result that is not complete. Failures surface as a CompletionException with reason INVALID,
 * except an unknown connectionType, which makes the enum lookup throw IllegalArgumentException.
 */
package com.hp.sdn.app.sentinel.notif.arcsight;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.hp.sdn.app.sentinel.exceptions.CompletionException;
import com.hp.sdn.app.sentinel.json.codec.BaseCodec;
import com.hp.sdn.app.sentinel.model.ValidateUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class ArcsightCodec extends BaseCodec<ArcsightConfig> {
    private static final String E_INVALID = "Invalid Server IP or Port format";
    private static final String SERVER = "server";
    private static final String PORT = "port";
    private static final String CONNECTION_TYPE = "connectionType";
    private static final String ACTIVE = "active";

    /**
     * Default constructor for ArcsightCodec object.
     */
    public ArcsightCodec() {
        super("", "");
    }

    @Override
    public ObjectNode encode(final ArcsightConfig config) {
        ObjectNode node = objectNode();
        // A null server IP is written as an empty string; getHostName may do a reverse lookup when
        // the address was built from a literal IP.
        node.put(SERVER, (config.getServerIp() == null) ? "" : config.getServerIp().getHostName());
        node.put(PORT, config.getReceiverPort());
        node.put(ACTIVE, config.isEnabled());
        node.put(CONNECTION_TYPE, config.getReceiverType().toString());
        return node;
    }

    @Override
    public ArcsightConfig decode(final ObjectNode node) {
        checkMandatoryFields(node, SERVER, PORT, CONNECTION_TYPE);
        String server = node.path(SERVER).asText();
        int port = node.path(PORT).asInt();
        String connType = node.path(CONNECTION_TYPE).asText();
        boolean active = (isMissingContent(node, ACTIVE)) ? false : node.path(ACTIVE).asBoolean();
        validateAllFields(server, port);

        InetAddress serverIp = null;
        try {
            // Resolution runs only after validateAllFields, so text that is neither an IP, a
            // domain name nor localhost never reaches the name lookup.
            serverIp = InetAddress.getByName(server);
        } catch (UnknownHostException ex) {
            throw new CompletionException(CompletionException.FailureReason.INVALID, "Invalid Server IP");
        }

        ArcsightConfig.ReceiverTypes rcvType = ArcsightConfig.ReceiverTypes.valueOf(connType);

        ArcsightConfig arcCfg = new ArcsightConfig(active, serverIp, rcvType, port);
        if (arcCfg.isConfigComplete()) {
            return arcCfg;
        } else {
            throw new CompletionException(CompletionException.FailureReason.INVALID, "Invalid configuration provided");
        }
    }

    private void validateAllFields(final String ip, final int port) {
        if (!(ValidateUtils.validIp(ip)) && !(ValidateUtils.validateDomainName(ip)) && !(ip.equals("localhost"))) {
            throw new CompletionException(CompletionException.FailureReason.INVALID, E_INVALID);
        }
        if (!ValidateUtils.validPort(port)) {
            throw new CompletionException(CompletionException.FailureReason.INVALID, E_INVALID);
        }
    }
}
