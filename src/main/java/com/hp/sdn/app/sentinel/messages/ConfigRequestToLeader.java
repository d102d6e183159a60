/*
 * A team message of type CONFIG_REQUESTED carrying a text payload, used to ask the leader for its
 * configuration.
 */
package com.hp.sdn.app.sentinel.messages;

import com.hp.sdn.app.sentinel.msg.Message;

/**
 * Asks the team leader for its configuration.
 */
public class ConfigRequestToLeader extends Message {
    private static final long serialVersionUID = 1L;

    public enum Type { CONFIG_REQUESTED }

    public ConfigRequestToLeader(Type type, String payload) {
        super(type, payload);
    }
}
