package com.hp.sdn.app.sentinel.svcs.app;

import com.hp.sdn.app.sentinel.config.ConfigProperties;
import com.hp.sdn.app.sentinel.msg.Message;
import com.hp.sdn.app.sentinel.msg.MessageHandler;

/**
 * The application's context on this node: its configuration properties and its messages to and
 * from the team.
 */
public interface ApplicationContext {
    ConfigProperties config();

    /**
     * Adds a handler for the messages of the given class that any node of the team posts.
     */
    <T extends Message> void addHandler(Class<T> messageClass, MessageHandler<T> handler);

    /**
     * Removes a handler that {@link #addHandler} added.
     */
    <T extends Message> void removeHandler(Class<T> messageClass, MessageHandler<T> handler);

    /**
     * Sends the message to every node of the team, this one included.
     */
    void post(Message msg);

    boolean isTeamLeader();
}
