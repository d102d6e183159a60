package com.hp.sdn.app.sentinel.messages;

import com.hp.sdn.app.sentinel.msg.Message;
import com.hp.util.ip.IpAddress;

/**
 * Carries the encrypted email account to the other nodes. On failback it is meant for the node
 * at the destination address only.
 */
public class EmailConfigEvent extends Message {
    private static final long serialVersionUID = 1L;

    public enum Type { EMAIL_CONFIG_CHANGED }

    private boolean onFailback = false;
    private IpAddress destNodeIP;

    public EmailConfigEvent(Type type, String payload) {
        super(type, payload);
    }

    public boolean isOnFailback() {
        return onFailback;
    }

    public void setOnFailback(boolean onFailback) {
        this.onFailback = onFailback;
    }

    public IpAddress getDestNodeIP() {
        return destNodeIP;
    }

    public void setDestNodeIP(IpAddress destNodeIP) {
        this.destNodeIP = destNodeIP;
    }
}
