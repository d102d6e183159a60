package com.hp.sdn.app.sentinel.msg;

/**
 * Handles the messages of one class that the application context receives from the team.
 */
public interface MessageHandler<T extends Message> {
    void handle(T msg);
}
