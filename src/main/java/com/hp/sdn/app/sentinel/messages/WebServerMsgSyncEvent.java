package com.hp.sdn.app.sentinel.messages;

import com.hp.sdn.app.sentinel.msg.Message;

/**
 * Carries the web server page to the other nodes.
 */
public class WebServerMsgSyncEvent extends Message {
    private static final long serialVersionUID = 1L;

    public enum Type { WEBSERVER_MSG_SYNC }

    public WebServerMsgSyncEvent(Type type, String payload) {
        super(type, payload);
    }
}
