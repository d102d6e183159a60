package com.hp.sdn.app.sentinel.notif.impl;

import com.hp.sdn.app.sentinel.notif.arcsight.CEFMessage;

/**
 * Provides an interface to log messages registered in the ArcSight configuration system.
 */
public interface ArcsightSender {

    /**
     * Synchronously (or asynchronously) logs the given message
     *
     * @param msg the message to log
     */
    public void log(CEFMessage msg);

    /**
     * Finishes processing messages and stops any internal tasks
     */
    public void stop();
}
