package com.hp.sdn.app.sentinel.msg;

import com.hp.util.dcord.Node;

import java.io.Serializable;

/**
 * Base of the messages sent to the nodes of the team. The type and payload travel; the node they
 * came from is set by the receiving side.
 */
public abstract class Message implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Enum<?> type;
    private final Object payload;
    private transient Node node;

    protected Message(Enum<?> type, Object payload) {
        this.type = type;
        this.payload = payload;
    }

    public Enum<?> type() {
        return type;
    }

    public Object payload() {
        return payload;
    }

    /**
     * @return the node that sent this message
     */
    public Node getNode() {
        return node;
    }

    public void setNode(Node node) {
        this.node = node;
    }
}
