/*
 * A payload-free team message that ConfigProperties.commit posts after writing the file, so that
 * handlers can re-read their settings.
 */
package com.hp.sdn.app.sentinel.messages;

import com.hp.sdn.app.sentinel.msg.Message;

/**
 * Tells that the configuration properties were committed.
 */
public class PropertyChangeEvent extends Message {
    private static final long serialVersionUID = 1L;

    public enum Type { PROPERTIES_COMMITTED }

    public PropertyChangeEvent() {
        super(Type.PROPERTIES_COMMITTED, null);
    }
}
